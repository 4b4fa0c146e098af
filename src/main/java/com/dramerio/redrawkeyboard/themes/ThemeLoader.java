/*
 * Base for loaders that list, load and remove keyboard themes, with shared helpers that read theme
 * files through an InputStreamProvider rooted at a theme's location. Images are looked up in
 * density folders from ldpi to xxxhdpi, in an order fixed at construction: the device's own
 * bucket, then denser buckets nearest first, then less dense ones. A theme value can be a color or
 * an image path. Images are decoded at the density of the folder they came from. JSON files are
 * read whole and parsed, and registered listeners are told when a subclass reports that the theme
 * list changed.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dramerio.redrawkeyboard.utils.PriorityExecutor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public abstract class ThemeLoader {

    /**
     * Dots per inch of the standard Android density buckets; densityToFolderName maps each one to
     * its folder name.
     */
    private static final int DENSITY_LOW = 120;
    private static final int DENSITY_MEDIUM = 160;
    private static final int DENSITY_HIGH = 240;
    private static final int DENSITY_XHIGH = 320;
    private static final int DENSITY_XXHIGH = 480;
    private static final int DENSITY_XXXHIGH = 640;

    public interface Listener {
        void onThemeListChanged();
    }

    /**
     * Paths are relative to getRoot; subclasses decide how those paths are checked, opened and
     * turned into URIs.
     */
    public static abstract class InputStreamProvider {
        private final String mRoot;

        public InputStreamProvider(String root) {
            mRoot = root;
        }

        public String getRoot() {
            return mRoot;
        }

        public abstract boolean exists(String relativePath);

        public abstract InputStream openInputStream(String relativePath) throws IOException;

        public abstract Uri getUri(String relativePath);
    }

    public static class FileInputStreamProvider extends InputStreamProvider {
        public FileInputStreamProvider(String root) {
            super(root);
        }

        @Override
        public boolean exists(String relativePath) {
            return new File(getRoot(), relativePath).exists();
        }

        @Override
        public InputStream openInputStream(String relativePath) throws IOException {
            return new FileInputStream(new File(getRoot(), relativePath));
        }

        @Override
        public Uri getUri(String relativePath) {
            // Both parts are appended as already encoded, without escaping; a URI is built even
            // for a missing file, which the loader uses in error messages.
            return Uri.parse("file://").buildUpon().appendEncodedPath(getRoot())
                    .appendEncodedPath(relativePath).build();
        }
    }

    /**
     * List of known dpis to try.
     */
    protected final List<Integer> mOrderedDensities;
    /**
     * Application context,
     */
    protected final Context mContext;
    private final List<Listener> mListeners = new ArrayList<>();

    public ThemeLoader(Context context) {
        // Holding the application context rather than the one passed in avoids keeping an Activity
        // alive with the loader.
        mContext = context.getApplicationContext();
        mOrderedDensities = generateOrderedDensitiesList();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void getInstalledThemesAsync(final GetCallback callback) {
        // getInstalledThemes runs on ThemeManager's executor at normal priority, and the callback
        // is called on the thread that runs that job, not on the caller's thread.
        ThemeManager.getExecutor().addJob(new Runnable() {
            @Override
            public void run() {
                List<InstalledThemeDescription> installedThemes = getInstalledThemes();
                callback.onResponse(installedThemes);
            }
        }, PriorityExecutor.PRIORITY_NORMAL);
    }

    /**
     * Returns the list of installed themes.
     */
    public abstract List<InstalledThemeDescription> getInstalledThemes();

    /**
     * Loads and parses a theme.
     */
    public abstract KeyboardThemeResources loadThemeResources(
            InstalledThemeDescription themeDescription);

    public abstract void removeTheme(InstalledThemeDescription themeDescription);

    protected void notifiyThemeListUpdated() {
        for (Listener l : mListeners) {
            l.onThemeListChanged();
        }
    }

    private List<Integer> generateOrderedDensitiesList() {
        List<Integer> dpis = new ArrayList<>(Arrays.asList(
                DENSITY_LOW, DENSITY_MEDIUM, DENSITY_HIGH,
                DENSITY_XHIGH, DENSITY_XXHIGH, DENSITY_XXXHIGH
        ));

        // DensitiesComparator decides the order; see compare for a worked example.
        Collections.sort(dpis, new DensitiesComparator(mContext));

        return dpis;
    }

    private String densityToFolderName(int densityDpi) {
        switch (densityDpi) {
            case DENSITY_LOW:
                return "ldpi";
            case DENSITY_MEDIUM:
                return "mdpi";
            case DENSITY_HIGH:
                return "hdpi";
            case DENSITY_XHIGH:
                return "xhdpi";
            case DENSITY_XXHIGH:
                return "xxhdpi";
            case DENSITY_XXXHIGH:
                return "xxxhdpi";
            default:
                // Only the six constants above reach here, because callers iterate
                // mOrderedDensities.
                throw new IllegalArgumentException();
        }
    }

    protected Uri getDrawableDensityUri(InputStreamProvider provider, String relativePath) {
        for (int density : mOrderedDensities) {
            String densityName = densityToFolderName(density);

            // For example, bg.png at 480 dpi becomes xxhdpi/bg.png.
            String densityRelativePath = new File(densityName, relativePath).getPath();

            if (provider.exists(densityRelativePath)) {
                return provider.getUri(densityRelativePath);
            }
        }

        throw new RuntimeException("Missing " + provider.getUri(relativePath));
    }

    protected Drawable loadThemeDrawable(InputStreamProvider provider,
                                         String pathOrColor) throws IOException {
        // A string that Color.parseColor accepts becomes a solid color drawable; anything else
        // makes it throw IllegalArgumentException and is read as an image path instead.
        try {
            return new ColorDrawable(Color.parseColor(pathOrColor));
        } catch (IllegalArgumentException e) {
            // ignored
        }

        return readDrawable(provider, pathOrColor);
    }

    protected Drawable readDrawableFromPath(InputStreamProvider provider, String path) {
        try {
            // Reads the path as given, outside any density folder, and decodes the image as if it
            // were hdpi (240 dpi); an IOException becomes an unchecked failure.
            return readScaledDrawable(provider, path, DENSITY_HIGH);
        } catch (IOException e) {
            throw new RuntimeException("Missing " + provider.getUri(path));
        }
    }

    protected byte[] readGifDrawable(InputStreamProvider provider, String relativePath) {
        for (int density : mOrderedDensities) {
            try {
                // Returns the bytes from the first density folder whose file opens. Only open
                // failures move the loop on, because readGifScaledDrawable absorbs read errors.
                return readGifScaledDrawable(provider, new File(densityToFolderName(density), relativePath).getPath());
            } catch (IOException e) {
                // ignore
            }
        }

        throw new RuntimeException("Missing " + provider.getUri(relativePath));
    }

    protected Drawable readDrawable(InputStreamProvider provider, String relativePath) {
        for (int density : mOrderedDensities) {
            try {
                // The folder's density is passed along so the image is scaled from that bucket to
                // the screen; an mdpi (160) image on a 480 dpi screen comes out three times
                // larger.
                return readScaledDrawable(provider, new File(densityToFolderName(density),
                        relativePath).getPath(), density);
            } catch (IOException e) {
                // ignore
            }
        }

        throw new RuntimeException("Missing " + provider.getUri(relativePath));
    }

    private Drawable readScaledDrawable(
            InputStreamProvider provider, String relativePath, int targetDensity)
            throws IOException {
        InputStream stream = null;

        try {
            stream = provider.openInputStream(relativePath);

            // A null stream becomes an IOException so that readDrawable moves on to the next
            // density folder.
            if (stream == null) {
                throw new IOException();
            }

            TypedValue typedValue = new TypedValue();
            typedValue.density = targetDensity;

            // The GIF path opens the file a second time; if that fails with any Throwable, the
            // first stream has not been read yet and is decoded below instead.
            if (relativePath.toLowerCase().contains(".gif")) {
                try {
                    final byte[] gifByteArray = readGifScaledDrawable(provider, relativePath);
                    return new GifDrawable(gifByteArray);
                } catch (Throwable e) {
                    // fallback to stock loading mechanism if we can't load our custom gif drawable
                }
            }

            Drawable drawable = Drawable.createFromResourceStream(mContext.getResources(),
                    typedValue, stream, null);

            return drawable;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    private byte[] readGifScaledDrawable(InputStreamProvider provider, String relativePath)
            throws IOException {
        InputStream stream = null;

        try {
            stream = provider.openInputStream(relativePath);

            final BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                int b;
                // Copies one byte at a time through the buffered wrapper. A read error is printed,
                // and the bytes gathered so far are returned.
                while ((b = bufferedInputStream.read()) != -1) {
                    byteArrayOutputStream.write(b);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            final byte[] gifSource = byteArrayOutputStream.toByteArray();

            return gifSource;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    protected JSONArray readJSONArray(InputStreamProvider provider, String relativePath)
            throws JSONException {
        // A null path or an unreadable file gives null rather than an exception; only malformed
        // JSON throws.
        if (relativePath == null) {
            return null;
        }

        String jsonString = readFileContents(provider, relativePath);

        if (jsonString == null) {
            return null;
        }

        return new JSONArray(jsonString);
    }

    protected JSONObject readJSONObject(InputStreamProvider provider, String relativePath)
            throws JSONException {
        if (relativePath == null) {
            return null;
        }

        String jsonString = readFileContents(provider, relativePath);

        if (jsonString == null) {
            return null;
        }

        return new JSONObject(jsonString);
    }

    private String readFileContents(InputStreamProvider provider, String relativePath) {
        InputStream stream = null;
        byte[] buffer = null;

        try {
            stream = provider.openInputStream(relativePath);

            if (stream == null) {
                return null;
            }

            // available() is taken as the full size and filled by a single read; a short read
            // returns null. An empty file has size 0, passes this check and gives an empty string.
            int size = stream.available();
            buffer = new byte[size];
            if (stream.read(buffer) != size) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (buffer == null) {
            return null;
        }

        // Decoded with the platform default charset.
        return new String(buffer);
    }

    private static class DensitiesComparator implements Comparator<Integer> {
        private final int mDeviceDensity;

        public DensitiesComparator(Context context) {
            DisplayMetrics m = context.getResources().getDisplayMetrics();
            mDeviceDensity = m.densityDpi;
        }

        @Override
        public int compare(Integer a, Integer b) {
            // Order: the device's exact bucket first, then same-side buckets nearest first, and
            // across sides the denser one first. For a 400 dpi device this gives 480, 640, 320,
            // 240, 160, 120.
            if (a.equals(b)) {
                return 0;
            }

            int densityA = a;
            int densityB = b;

            final int diffA = densityA - mDeviceDensity;
            final int diffB = densityB - mDeviceDensity;

            if (diffA == 0) {
                return -1;
            }

            if (diffB == 0) {
                return 1;
            }

            if (Math.signum(diffA) == Math.signum(diffB)) {
                return Math.abs(diffA) < Math.abs(diffB) ? -1 : 1;
            }

            // Here the signs differ, so the bucket above the device density sorts first.
            return diffA > diffB ? -1 : 1;
        }
    }

    public interface GetCallback {
        void onResponse(List<InstalledThemeDescription> list);
    }
}
