/*
 * Callback asking the implementer to move to the given page number.
 */
package net.mirilio.katalozi.util;

public interface ChangePageListener
{
    public void goToPage( int page );
}
