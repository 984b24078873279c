/*
 * Holds one Bookmark in a public, mutable field, which the constructor sets to the reference it is
 * given.
 */
package net.mirilio.katalozi.util.Events;

import net.mirilio.katalozi.Databases.Bookmark;

public class ShowBookmarkDialogEvent {
    public Bookmark bookmark;


    public ShowBookmarkDialogEvent(Bookmark bookmark) {
        this.bookmark = bookmark;
    }
}
