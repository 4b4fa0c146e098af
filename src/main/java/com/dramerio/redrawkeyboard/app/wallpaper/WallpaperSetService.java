/*
 * Sets the device wallpaper from temp.png in the app's files directory, the file the cropper
 * writes, as work queued on a JobIntentService. It reads only the image bounds to suggest desired
 * wallpaper dimensions, then streams the file to WallpaperManager. A security or IO error sets
 * mFailed, which onDestroy turns into a failure toast instead of a success toast.
 */
package com.dramerio.redrawkeyboard.app.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dramerio.redrawkeyboard.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WallpaperSetService extends JobIntentService {
    /**
     * Job id under which JobIntentService queues this work.
     */
    protected static final transient int JOB_ID = 1983;
    private String tempFilePath = null;
    private boolean mFailed;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WallpaperSetService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        tempFilePath = getApplicationContext().getFilesDir().getPath() + "/temp.png";
        try {
            InputStream is = new URL("file://" + tempFilePath).openStream();
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            // Bounds come from the same file that is then streamed in.
            Props props = readWallpaperData();

            wallpaperManager.suggestDesiredDimensions(props.w, props.h);
            wallpaperManager.setStream(is);
        } catch (SecurityException e) {
            mFailed = true;
        } catch (IOException e) {
            mFailed = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Shown here, on the main thread: the work thread has no Looper for a Toast.
        Toast.makeText(this, this.getResources().getString(
                mFailed ? R.string.apply_wallpaper_failure : R.string.apply_wallpaper_success), Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }

    /**
     * Reads width and height without loading pixels; an unreadable file leaves both fields at -1.
     */
    private WallpaperSetService.Props readWallpaperData() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(tempFilePath, options);
        int h = options.outHeight;
        int w = options.outWidth;

        // The constructor takes height first, then width.
        return new WallpaperSetService.Props(h, w);
    }

    private class Props {
        public int h;
        public int w;

        public Props(int h, int w) {

            this.h = h;
            this.w = w;
        }
    }
}
