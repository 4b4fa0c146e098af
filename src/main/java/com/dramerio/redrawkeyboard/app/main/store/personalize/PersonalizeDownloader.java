/*
 * Downloads a store item's file from the URL in its path into app storage and then applies it. The
 * two static entry points build the target as filesDir/<item.type>/<last path segment>. If that
 * file already exists they apply it at once; otherwise they create its folder and start this task.
 * doInBackground streams the bytes to the file off the main thread, then onPostExecute refreshes
 * and selects the font or sound. Both paths choose what to do from the parent folder name, so that
 * name must equal item.type ("font", "sound" or "wallpaper").
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The task takes no parameters and yields no result; all of its inputs are fixed in the
 * constructor.
 */
public class PersonalizeDownloader extends AsyncTask<Void, Void, Void> {

    public static final String TAG = PersonalizeDownloader.class.getName();
    private Context mContext;
    private StoreItemInfo mItem;
    private File mFile;
    /**
     * Only decides whether a success toast is shown after a fresh download; checkAndDownload
     * always passes true.
     */
    boolean mForceRefresh;

    public PersonalizeDownloader(Context context, StoreItemInfo item, File file, boolean forceRefresh) {
        this.mContext = context;
        this.mItem = item;
        this.mFile = file;
        this.mForceRefresh = forceRefresh;
    }

    /**
     * Does nothing when the item or its path is null. For example, a path ending in "/x.ttf" with
     * type "font" maps to filesDir/font/x.ttf.
     */
    public static void checkAndDownload(Activity context, StoreItemInfo item) {
        if (item != null && item.path != null) {
            String[] split = item.path.split("/");
            String fileName = split[split.length - 1];
            File output = new File(context.getFilesDir() + "/" + item.type + "/" + fileName);
            if (!output.exists()) {
                // The folder must exist before the task opens a FileOutputStream on the file, or
                // opening it fails.
                if (!output.getParentFile().exists()) {
                    output.getParentFile().mkdirs();
                }
                PersonalizeDownloader downloadTask = new PersonalizeDownloader(context, item, output, true);
                downloadTask.execute();
            } else {
                // An already-downloaded file skips the network; unlike downloadItem, a wallpaper
                // opens WallpaperActivity with the item as an extra.
                if ("font".equals(output.getParentFile().getName())) {
                    FontManager.getInstance().selectFont(output, item.id);
                } else if ("sound".equals(output.getParentFile().getName())) {
                    SoundManager.getInstance().selectSound(output, item.id);
                } else if ("wallpaper".equals(output.getParentFile().getName())) {
                    Intent intent = new Intent(context, WallpaperActivity.class);
                    intent.putExtra("wallpaper_item_extra", item);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Same target path as checkAndDownload but without the null checks, so the item and its path
     * must be non-null. When the file already exists, only fonts and sounds are handled.
     */
    public static void downloadItem(Context context, StoreItemInfo item, boolean forceRefresh) {
        String[] split = item.path.split("/");
        String fileName = split[split.length - 1];
        File output = new File(context.getFilesDir() + "/" + item.type + "/" + fileName);
        if (!output.exists()) {
            if (!output.getParentFile().exists()) {
                output.getParentFile().mkdirs();
            }
            PersonalizeDownloader downloadTask = new PersonalizeDownloader(context, item, output, forceRefresh);
            downloadTask.execute();
        } else {
            if ("font".equals(output.getParentFile().getName())) {
                FontManager.getInstance().selectFont(output, item.id);
            } else if ("sound".equals(output.getParentFile().getName())) {
                SoundManager.getInstance().selectSound(output, item.id);
            }
        }
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Override
    protected Void doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        URL url;
        // A malformed path ends the task with no file written; onPostExecute still runs but finds
        // no file and selects nothing.
        try {
            url = new URL(mItem.path);
        } catch (MalformedURLException e) {
            Log.w(TAG, "download archive error", e);
            return (null);
        }
        try {
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(mFile);
            byte data[] = new byte[1024];
            int total = 0;
            int count;

            // read returns -1 at end of stream; a read of 0 bytes writes nothing but still loops.
            while ((count = input.read(data, 0, data.length)) != -1) {
                if (isCancelled()) {
                    // streams are closed in finally, without the final flush
                    return (null);
                }

                Log.d("TAG", "size: 1024 is " + count);
                total += count;
                Log.d("TAG", "total is " + total);
                if (count > 0) {
                    output.write(data, 0, count);
                    // Flushing each chunk pushes every 1024-byte block through to the file as it
                    // arrives.
                    output.flush();
                }
            }
            Log.d("TAG", "total is final " + total);
            output.flush();
        } catch (IOException e) {
            // On an IO error the partial file is removed, so a later call downloads it again.
            Log.w(TAG, "download archive error", e);
            mFile.delete();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "output close error", e);
            }

            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "input close error", e);
            }
        }

        return (null);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A missing file here means the URL was malformed or an IO error deleted the partial file.
        if (!mFile.exists()) {
            return;
        }

        // The list is refreshed before selecting so the new file is known to the manager; a
        // downloaded wallpaper is only stored.
        if ("font".equals(mFile.getParentFile().getName())) {
            FontManager.getInstance().refreshFontsList();
            FontManager.getInstance().selectFont(mFile, mItem.id);
            if (mForceRefresh) {
                Toast.makeText(mContext, R.string.personalize_font_applied_successfully, Toast.LENGTH_LONG).show();
            }
        } else if ("sound".equals(mFile.getParentFile().getName())) {
            SoundManager.getInstance().refreshSoundsList();
            SoundManager.getInstance().selectSound(mFile, mItem.id);
            if (mForceRefresh) {
                Toast.makeText(mContext, R.string.personalize_sound_applied_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }
}
