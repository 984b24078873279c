/*
 * Extracts every entry of a zip file under a target folder. Folders are created as needed, and
 * each file entry is copied through one shared buffer.
 */
package net.mirilio.katalozi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive into a folder (location ends with '/'). Errors are printed, as the caller
 * expects no exception.
 */
public class Decompress {
    private final String zipFile;
    private final String location;

    public Decompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() {
        new File(location).mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are paths relative to location.
                File target = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here so that archives listing no directory entries still
                // extract.
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    // The inner read stops at -1, which marks the end of the current entry, not of
                    // the whole archive.
                    int n;
                    while ((n = zin.read(buffer)) != -1) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // An IOException ends extraction at that point; files already written stay on disk.
            e.printStackTrace();
        }
    }
}
