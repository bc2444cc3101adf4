/*
 * Builds a flat zip archive from a list of file paths. Entries are named by file name only, so
 * directory parts are dropped, and a set of names already used keeps out duplicate entries. Every
 * file is copied through one shared buffer. Any I/O error ends the work and returns false.
 */
package com.veltarix.onelink.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each under its own file name, for sending the support logs.
 */
public class Zipper {

    private static final String LOG_TAG = Zipper.class.getSimpleName();
    private static final int BUFFER_SIZE = 8192;

    /**
     * Writes every readable file of files into a new archive at zipFilePath, replacing any file
     * already there. Files that do not exist are skipped; two files with the same name keep only
     * the first. An empty list gives an archive with no entries.
     *
     * @return true when the archive was written, false when writing it failed
     */
    public static boolean zip(String[] files, String zipFilePath) {
        byte[] buffer = new byte[BUFFER_SIZE];
        Set<String> names = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            if (files != null) {
                for (String path : files) {
                    File file = new File(path);
                    // Directories and missing paths fail isFile; for /a/log.txt and /b/log.txt,
                    // Set.add returns false for the second path, so only the first is written.
                    if (!file.isFile() || !names.add(file.getName())) {
                        Log.d(LOG_TAG, "skipping " + path);
                        continue;
                    }
                    try (InputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE)) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        int count;
                        // read returns -1 at end of file; each block of up to 8192 bytes is
                        // written as it arrives, so a file is never held whole in memory.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        out.closeEntry();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "could not write " + zipFilePath, e);
            return false;
        }
    }
}
