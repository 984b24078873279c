package net.mirilio.katalozi.util.Interfaces;

import net.mirilio.katalozi.util.InfoItem;

/**
 * Neither callback returns a value, so each implementer decides what follows a click.
 */
public interface SlidingListPanel {
    /**
     * Closes the sliding panel.
     */
    void onCloseSlidingListPanel();

    /**
     * Handles a click on an item of the sliding panel.
     */
    void onItemClick(InfoItem item);
}
