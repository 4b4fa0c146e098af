/*
 * Loads a GIF from a URL off the main thread and shows it in an ImageView, with at most one
 * registered load per view. load cancels the view's registered task, starts a new one and records
 * it in a shared identity map; the background step tries a shared byte cache before downloading,
 * decoding and caching; the main-thread step sets the drawable and its bytes as the view's tag,
 * unregisters the task if it is still current and notifies the listener.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class AsyncLoadGif extends AsyncTask<String, Void, AsyncLoadGif.GifDrawableAndBytesPair> {

    /**
     * A second call for the same view cancels the earlier load, so only the latest URL reaches the
     * view; the lock covers lookup, start and registration together.
     */
    public static void load(String url, ImageView imageView, Listener listener) {
        if (imageView == null) {
            return;
        }

        synchronized (sRunningTasks) {
            AsyncLoadGif task = sRunningTasks.get(imageView);
            if (task != null) {
                task.cancel(true);
            }

            task = new AsyncLoadGif(imageView, listener);
            task.execute(url);

            sRunningTasks.put(imageView, task);
        }
    }

    public static void cancelTaskForImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        synchronized (sRunningTasks) {
            AsyncLoadGif task = sRunningTasks.get(imageView);
            if (task != null) {
                task.cancel(true);

                sRunningTasks.remove(imageView);
            }
        }
    }

    public interface Listener {
        void onSuccess();
        void onFailure();
    }

    static class GifDrawableAndBytesPair {
        public GifDrawable drawable;
        public byte[] bytes;
    }

    /**
     * Keyed by object identity rather than equals; each entry holds its view strongly until the
     * task finishes or is cancelled.
     */
    private static final Map<ImageView, AsyncLoadGif> sRunningTasks = new IdentityHashMap<ImageView, AsyncLoadGif>();
    /**
     * With the default LruCache sizing each entry counts as one, so this keeps the bytes of up to
     * 30 URLs; shared by all tasks and guarded by locking on itself.
     */
    private static final LruCache<String, byte[]> sCache = new LruCache<String, byte[]>(30);

    private final WeakReference<ImageView> mImageViewReference;
    /**
     * Held weakly, so a listener referenced only by this task can be collected and its callback
     * skipped.
     */
    private final WeakReference<Listener> mListenerReference;
    private boolean mDownloadSuccessful;

    private AsyncLoadGif(ImageView imageView, Listener listener) {
        mImageViewReference = new WeakReference<>(imageView);
        mListenerReference = new WeakReference<>(listener);
    }

    @Override
    protected GifDrawableAndBytesPair doInBackground(String... params) {
        GifDrawableAndBytesPair result = new GifDrawableAndBytesPair();
        String url = params[0];
        synchronized (sCache) {
            result.bytes = sCache.get(url);
            if (result.bytes != null) {
                try {
                    result.drawable = new GifDrawable(result.bytes);
                } catch (IOException eIO) {
                    // cached bytes are not a valid gif, drop them and download again
                    sCache.remove(url);
                    result.drawable = null;
                    result.bytes = null;
                }
            }
        }

        // Reached on a cache miss and after cached bytes failed to decode, since both leave the
        // fields null.
        if (result.drawable == null || result.bytes == null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();

                ByteArrayOutputStream bytesOS = new ByteArrayOutputStream();
                byte[] buf = new byte[4095];
                int retval;

                // Reading stops early on cancellation; the partial bytes are still decoded but are
                // kept out of the cache by the check below.
                while (((retval = connection.getInputStream().read(buf)) != -1) && !isCancelled())
                {
                    bytesOS.write(buf, 0, retval);
                }
                bytesOS.flush();
                result.bytes = bytesOS.toByteArray();
                result.drawable = new GifDrawable(result.bytes);
                if (!isCancelled()) {
                    synchronized (sCache) {
                        sCache.put(url, result.bytes);
                    }
                }
            } catch (IOException e) {
                result.drawable = null;
                result.bytes = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Success needs both a drawable and its bytes; onPostExecute reads this to choose the
        // listener callback.
        mDownloadSuccessful = result.drawable != null && result.bytes != null;
        return result;
    }

    @Override
    protected void onPreExecute() {
        mDownloadSuccessful = false;
    }

    @Override
    protected void onPostExecute(GifDrawableAndBytesPair gifDrawableAndBytesPair) {
        if (isCancelled()) {
            // drop data as we got cancelled
            gifDrawableAndBytesPair.drawable = null;
            gifDrawableAndBytesPair.bytes = null;
        }

        ImageView imageView = mImageViewReference.get();
        if (imageView != null) {
            // On failure or cancellation both values are null, so the view is cleared and its tag
            // reset.
            imageView.setImageDrawable(gifDrawableAndBytesPair.drawable);

            imageView.setTag(gifDrawableAndBytesPair.bytes); // save loaded image bytes if user wants to share

            synchronized (sRunningTasks) {
                // A newer load may already be registered for this view, so the entry is removed
                // only if it is still this task.
                if (sRunningTasks.get(imageView) == this) {
                    sRunningTasks.remove(imageView);
                }
            }

            // A cancelled task still updates the view but never calls the listener.
            if (!isCancelled()) {
                Listener listener = mListenerReference.get();
                if (listener != null) {
                    if (mDownloadSuccessful) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            }
        }
    }

    @Override
    protected void onCancelled(GifDrawableAndBytesPair gifDrawableAndBytesPair) {
        // Clearing both references first means the forwarded onPostExecute finds no view, so it
        // leaves the view, the task map and the listener untouched.
        mImageViewReference.clear();
        mListenerReference.clear();
        onPostExecute(new GifDrawableAndBytesPair());
    }
}
