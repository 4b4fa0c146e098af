package com.android.inputmethod.latin.common;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {
    private FileUtils() {
        // This utility class is not publicly instantiable.
    }

    /**
     * Deletes a file, or a directory with everything in it.
     * @return true if nothing is left at that path.
     */
    public static boolean deleteRecursively(final File path) {
        // Children go first because deleting a directory fails while it has entries; if listFiles
        // gives null, only the path itself is tried.
        if (path.isDirectory()) {
            final File[] files = path.listFiles();
            if (files != null) {
                for (final File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        // A path that was already gone counts as success.
        return path.delete() || !path.exists();
    }
}
