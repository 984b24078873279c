/*
 * Empty marker type whose instances carry no data; only the type itself conveys meaning.
 */
package net.mirilio.katalozi.util.Events;

public class ReloadEvent {
}
