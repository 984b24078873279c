/*
 * Describes one catalog page image, filled from JSON through the SerializedName keys. The local
 * file location is derived from the image URL: the last path segment is the file name and the
 * segment before it names the catalog directory. For example, a URL ending in /123/p1.jpg maps to
 * the file p1.jpg under the app-private catalogs directory, in the subdirectory 123, which is
 * created on demand.
 */
package net.mirilio.katalozi.Databases;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

import net.mirilio.katalozi.util.VolleySingleton;

public class Page implements Serializable {
    @SerializedName("img_url")
    private String img_url;

    @SerializedName("hash")
    private String hash;

    public Page(String img_url) {
        this.img_url = img_url;
    }

    public File getLocalPage() {
        return new File(getCatlalogDir(), getFileName());
    }

    /**
     * Each call makes sure the catalog's subdirectory exists, so getLocalPage always points into
     * an existing directory.
     */
    public File getCatlalogDir() {

        File mainDir = VolleySingleton.getmCtx().getDir("catalogs", Context.MODE_PRIVATE);
        String dirName = "/" + getCatId() + "/";
        File catalogDir = new File(mainDir, dirName);
        if (!catalogDir.exists()) {
            catalogDir.mkdirs();
        }
        return catalogDir;
    }


    public String getFileName() {
        String[] split = img_url.split("/");
        return split[split.length-1];
    }

    /**
     * Needs at least two path segments in img_url; with fewer, the index lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getCatId() {
        String[] split = img_url.split("/");
        return split[split.length -2];
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    @Override
    public String toString() {
        return "Pages{" +
                "img_url='" + img_url + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }
}
