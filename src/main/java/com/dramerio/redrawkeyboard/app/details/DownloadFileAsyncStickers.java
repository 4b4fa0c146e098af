/*
 * Sticker variant of the downloader: it extracts into the stickers folder and, after a successful
 * extraction, resets the StickerManager's items and blocks the background thread until the
 * manager's installed-sticker load has stopped. Each instance adds itself to the static
 * sDownloadTasks list on construction and removes itself through removeTask when it finishes or is
 * cancelled, so getDownloader can find a running task for an item.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.util.Log;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileAsyncStickers extends DownloadFileAsync {

    public final static String TAG = DownloadFileAsyncStickers.class.getName();

    /**
     * Holds each task from construction until removeTask; getDownloader returns the first task
     * whose item id matches, or null.
     */
    public static List<DownloadFileAsyncStickers> sDownloadTasks = new ArrayList<>();

    public DownloadFileAsyncStickers(DetailsActivity activity, StoreItemInfo item) {
        super(activity, item);
        sDownloadTasks.add(this);
    }

    public static DownloadFileAsyncStickers getDownloader(StoreItemInfo item)
    {
        for(DownloadFileAsyncStickers downloader : sDownloadTasks)
        {
            if(downloader.getId() == item.id)
            {
                return downloader;
            }
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(String... aurl) {
        Boolean result = super.doInBackground(aurl);
        // A failed download or unzip skips the reset entirely.
        if (!result) {
            return false;
        }

        List<InstalledStickerDescription> installedStickers = StickerManager.getInstance().getInstalledStickers();
        // The list's monitor is held across the reset and the check, and wait releases it until
        // another thread notifies on the same list. The loop rechecks the running flag after every
        // wake-up, and an interrupt only repeats the check.
        synchronized (installedStickers) {
            Log.d(TAG, "will reset from " + Thread.currentThread());
            StickerManager.getInstance().resetItems();
            while (StickerManager.getInstance().isInstalledStickersAsyncRunning()) {
                try {
                    Log.d(TAG, "waiting from " + Thread.currentThread());
                    installedStickers.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        Log.d(TAG, "done waiting from " + Thread.currentThread());

        return true;
    }

    @Override
    protected void showNotification() {
        // sticker downloads show no notification
    }

    @Override
    protected void removeTask() {
        sDownloadTasks.remove(this);
    }

    @Override
    protected void finishWithSuccess() {
        // Runs on the main thread, after the background thread has already reset the items once.
        StickerManager.getInstance().resetItems();
    }

    @Override
    protected String getDownloadFolder() {
        return "stickers";
    }
}
