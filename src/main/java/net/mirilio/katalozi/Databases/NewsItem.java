/*
 * A serializable news entry holding a title, an address, a read flag and a creation date; it is
 * written and read back as part of a list by Java serialization.
 */
package net.mirilio.katalozi.Databases;

import java.io.Serializable;
import java.util.Date;

/**
 * One news entry; NewsManager keeps the list in news.tmp by Java serialization.
 */
public class NewsItem implements Serializable {
    /**
     * Fixed, so that saved lists stay readable after changes to this class that keep its fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String newsUrl;
    /**
     * A Boolean object, so an entry that was never marked holds null rather than false.
     */
    private Boolean read;
    private Date createDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * The date has a setter only; nothing here reads it back.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
