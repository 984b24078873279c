/*
 * A plain holder of a page number, a catalogue and a note; only the note can change after
 * construction.
 */
package net.mirilio.katalozi.Databases;

/**
 * A note on one page of a catalogue; BookmarkManager stores the list as JSON.
 */
public class Bookmark {
    /**
     * Page number within the catalogue; no range is checked here.
     */
    private int page;
    private Catalog cat;
    private String note;

    public Bookmark(int page, Catalog cat, String note) {
        this.page = page;
        this.cat = cat;
        this.note = note;
    }

    public int getPage() {
        return page;
    }

    public Catalog getCat() {
        return cat;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
