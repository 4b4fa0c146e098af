package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

    /**
     * Opens a stream for a path relative to wherever the implementation reads from; the caller
     * must close it.
     */
    public interface Decoder {

        InputStream getInputStream(Context context, String path) throws IOException;
    }

    public static class AssetsDecoder implements Decoder {
        public static String getPath(String packageName, String fileName) {
            return "themes" + File.separatorChar + packageName + File.separatorChar + fileName;
        }

        @Override
        public InputStream getInputStream(Context context, String path) throws IOException {
            // The path is relative to the APK's assets folder.
            return context.getAssets().open(path);
        }
    }

    public static class FileDecoder implements Decoder {
        public static String getPath(String packageName, String fileName) {
            return "themes" + File.separatorChar + packageName + File.separatorChar + fileName;
        }

        @Override
        public InputStream getInputStream(Context context, String path) throws FileNotFoundException {
            // The path is resolved under the app's private files folder.
            return new FileInputStream(context.getFilesDir().toString() + "/" + path);
        }
    }

    /**
     * Reads exactly as FileDecoder does, but its static getPath hides the parent's and uses the
     * stickers folder; it also logs the full path it opens.
     */
    public static class StickerDecoder extends FileDecoder {

        public static String getPath(String package_id, String fileName) {
            return "stickers" + File.separatorChar + package_id + File.separatorChar + fileName;
        }

        @Override
        public InputStream getInputStream(Context context, String path) throws FileNotFoundException {
            Log.d("TAG", "sticker path " + context.getFilesDir().toString() + "/" + path);
            return new FileInputStream(context.getFilesDir().toString() + "/" + path);
        }
    }

    /**
     * A null path returns null without reading. A missing, unreadable or empty file throws
     * JSONException, and malformed text throws from the JSONObject constructor.
     */
    public static JSONObject readJSONObject(Context context, Decoder decoder, String jsonObjectPath) throws JSONException {
        if (jsonObjectPath == null) {
            return null;
        }
        String jsonString = readFileContents(context, decoder, jsonObjectPath);
        if (jsonString == null || jsonString.equals("")) {
            throw new JSONException("File is corrupt or doesn't exist, will not load pack: " +
                    jsonString);
        }
        return new JSONObject(jsonString);
    }

    public static JSONArray readJSONArray(Context context, Decoder decoder, String jsonArrayPath) throws JSONException {
        if (jsonArrayPath == null) {
            return null;
        }
        String jsonString = readFileContents(context, decoder, jsonArrayPath);
        if (jsonString == null || jsonString.equals("")) {
            throw new JSONException("File is corrupt or doesn't exist: " + jsonString);
        }
        return new JSONArray(jsonString);
    }

    /**
     * Sizes the buffer from available() and fills it with one read; if fewer bytes arrive, it
     * returns null. An empty file gives available 0 and read 0, so it returns "", which both JSON
     * readers reject. Any IOException also yields null. Bytes are decoded with the default
     * charset.
     */
    public static String readFileContents(Context context, Decoder decoder, String path) {
        InputStream is = null;
        try {
            is = decoder.getInputStream(context, path);
            int bufferSize = is.available();
            byte[] buffer = new byte[bufferSize];
            int bytesRead = is.read(buffer);
            if (bytesRead != bufferSize) {
                return null;
            }
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static Drawable readDrawable(Context context, Decoder decoder, String drawableFilePath) throws IOException {
        InputStream in = null;
        try {
            in = decoder.getInputStream(context, drawableFilePath);
            TypedValue value = new TypedValue();
            // With DENSITY_NONE, the decoded image is not rescaled for the screen's density.
            value.density = TypedValue.DENSITY_NONE;
            return Drawable.createFromResourceStream(context.getResources(), value, in, null);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }


    /**
     * Deletes depth-first because File.delete removes only empty directories. Results of delete
     * are ignored. If listFiles returns null, the children are skipped and the directory delete is
     * still attempted.
     */
    public static void recursiveDelete(File currentFile) {
        if (!currentFile.exists()) {
            return;
        }

        if (currentFile.isDirectory()) {
            final File[] files = currentFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        recursiveDelete(file);
                    } else {
                        if (file.exists())
                            file.delete();
                    }
                }
            }

            currentFile.delete();
        } else {
            if (currentFile.exists())
                currentFile.delete();
        }
    }

    public static List<ThemesAdapterOnline.OnlineStoreItem> setLockedThemes(List<ThemesAdapterOnline.OnlineStoreItem> onlineStoreItems) {
        for (ThemesAdapterOnline.OnlineStoreItem item : onlineStoreItems) {
            if (!item.getThemeInfo().isLocked) {
                break;
            }
        }

        return onlineStoreItems;
    }

    /**
     * Only exact matches get their own name; every other value, including DENSITY_XXHIGH itself
     * and in-between values such as 420 or 560 dpi, falls to "xxhdpi".
     */
    public static String getDensityString(Context context) {
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
            default:
                return "xxhdpi";
        }
    }
}
