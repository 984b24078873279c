/*
 * Measures, trims and empties the page cache. Each catalogue is a folder under one private
 * directory, and sizes are summed recursively over files. freeCache deletes the oldest folders
 * first until the total fits the limit.
 */
package net.mirilio.katalozi.util;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The cached catalogue pages: one folder per catalogue in the private "catalogs" dir.
 */
public class CacheManager {
    /**
     * freeCache removes the least recently written catalogues while the cache is above this size.
     */
    private static final long MAX_BYTES = 100L * 1024 * 1024;

    private final File cacheDir;

    public CacheManager(Context context) {
        cacheDir = context.getDir("catalogs", Context.MODE_PRIVATE);
    }

    public long getMbSize() {
        // Returns whole megabytes, rounded down by integer division: 3,145,728 bytes gives 3, and
        // anything under 1,048,576 gives 0.
        return size(cacheDir) / (1024 * 1024);
    }

    public void clearCache() {
        // Deletes every entry inside the directory but keeps the directory itself.
        for (File catalogDir : catalogDirs()) {
            delete(catalogDir);
        }
    }

    public void freeCache() {
        File[] dirs = catalogDirs();
        // Sorted by oldest last-modified time first, so those folders are deleted first.
        Arrays.sort(dirs, Comparator.comparingLong(File::lastModified));
        long total = size(cacheDir);
        // Example: at 120 MB, with the oldest folders holding 15 and 10 MB, both are deleted and
        // the loop stops at 95 MB, under the 100 MB limit.
        for (int i = 0; i < dirs.length && total > MAX_BYTES; i++) {
            total -= size(dirs[i]);
            delete(dirs[i]);
        }
    }

    private File[] catalogDirs() {
        File[] dirs = cacheDir.listFiles();
        // listFiles returns null when the directory cannot be listed; returning an empty array
        // lets callers loop without a check.
        return dirs == null ? new File[0] : dirs;
    }

    private static long size(File file) {
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) total += size(child);
        }
        return total;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first because a directory can only be deleted once it is empty.
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
