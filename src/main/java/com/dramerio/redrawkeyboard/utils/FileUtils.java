/*
 * Unzips a stream into a folder, either on a new worker thread that reports back through a Handler
 * or directly on the calling thread; reads a stream fully into a UTF-8 string; and deletes a file
 * with a synchronous callback. unzipFileToDestinationFolder hands off to unzip, which owns and
 * closes the stream, rejects entries that resolve outside the destination and creates folders as
 * needed.
 */
package com.dramerio.redrawkeyboard.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    public interface OnUnzipFileToDestinationListener {
        void onUnzipFileToDestination(String destinationFolderFilePath);
    }

    public interface OnDeleteFileListener {
        void onDeleteFile(boolean deleted);
    }

    /**
     * Unzips on a worker thread and reports the folder on the thread that called, which must have
     * a Looper. Nothing is reported when the zip cannot be read.
     */
    public static void unzipFileToDestinationFolder(final InputStream inputStream, final String destinationFolderPath,
                                                    final OnUnzipFileToDestinationListener listener) {
        // Created before the thread starts, so it binds to the caller's Looper; the callback is
        // later posted back to it.
        final Handler handler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    unzip(inputStream, destinationFolderPath);
                } catch (IOException e) {
                    Log.e(TAG, "Could not unzip to " + destinationFolderPath, e);
                    return;
                }
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUnzipFileToDestination(destinationFolderPath);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Unzips on the calling thread and closes the stream.
     */
    public static void unzip(InputStream inputStream, String destinationFolderPath) throws IOException {
        File destination = new File(destinationFolderPath);
        ZipInputStream zin = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[8192];
            // Canonical paths resolve '..' and links, so an entry such as '../x' lands outside the
            // folder and fails the check below.
            String destinationCanonicalPath = destination.getCanonicalPath();
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                String fileCanonicalPath = file.getCanonicalPath();
                // The separator suffix matters: with destination /data/out, an entry resolving to
                // /data/out2/a starts with /data/out but not with /data/out/, so it is rejected;
                // the IOException stops the rest of the zip, while files already written remain.
                if (!fileCanonicalPath.equals(destinationCanonicalPath)
                        && !fileCanonicalPath.startsWith(destinationCanonicalPath + File.separator)) {
                    throw new IOException("Zip entry is outside the destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file without a separate entry for its folder, so the parent is
                // created here; an existing file is overwritten.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // read returns -1 at the end of the current entry; the buffer is reused for
                    // every entry.
                    while ((len = zin.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps multi-byte characters whole, even when they are split
            // across two buffer reads.
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    public static void deleteFile(String path, OnDeleteFileListener listener) {
        // Runs on the calling thread; delete gives false when the path is missing or is a
        // non-empty directory.
        boolean deleted = new File(path).delete();
        if (listener != null) {
            listener.onDeleteFile(deleted);
        }
    }
}
