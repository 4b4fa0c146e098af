/*
 * Theme variant of the downloader: it extracts into the themes folder, resets the ThemeManager's
 * installed themes after the download attempt, selects the new theme on success, and posts a
 * big-picture notification when the details screen is hidden. Instances register in the static
 * sDownloadTasks list when they are created and leave it through removeTask, which lets
 * getDownloader hand a running task back to a recreated screen.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.RemoteBigPictureNotificationService;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileAsyncThemes extends DownloadFileAsync {

    public final static String TAG = DownloadFileAsyncThemes.class.getName();

    /**
     * Holds each task from construction until removeTask; getDownloader returns the first task
     * whose item id matches, or null.
     */
    public static List<DownloadFileAsyncThemes> sDownloadTasks = new ArrayList<>();

    public DownloadFileAsyncThemes(DetailsActivity activity, StoreItemInfo item) {
        super(activity, item);
        sDownloadTasks.add(this);
    }

    public static DownloadFileAsyncThemes getDownloader(StoreItemInfo item)
    {
        for(DownloadFileAsyncThemes downloader : sDownloadTasks)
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
        // Unlike the sticker variant, the reset and wait below run whether the download succeeded
        // or not, and the original result is returned afterwards.
        Boolean result = super.doInBackground(aurl);

        List<InstalledThemeDescription> installedThemes = ThemeManager.getInstance().getInstalledThemes();
        // The monitor of the installed list is held across the reset and the check; wait releases
        // it until another thread notifies, and the running flag is rechecked after each wake-up
        // or interrupt.
        synchronized (installedThemes) {
            Log.d(TAG, "will reset from " + Thread.currentThread());
            ThemeManager.getInstance().resetThemes();
            while (ThemeManager.getInstance().isInstalledThemesAsyncRunning()) {
                try {
                    Log.d(TAG, "waiting from " + Thread.currentThread());
                    installedThemes.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        Log.d(TAG, "done waiting from " + Thread.currentThread());

        return result;
    }

    @Override
    protected void showNotification() {
        // Notifies only when the screen is hidden; a visible screen shows completion itself
        // through finishDownload.
        if (mActivityVisible) {
            return;
        }

        // Tapping the notification opens MainActivity with the theme id and a finish-download
        // flag.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("extra_theme", getItem().id);
        intent.putExtra("extra_finish_download", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras, so the most recently finished theme id wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The fixed notification id 101 means a later completion replaces an earlier notification
        // instead of stacking a new one.
        RemoteBigPictureNotificationService.enqueueWork(
                mContext,
                new RemoteBigPictureNotificationService.IntentBuilder(mContext)
                        .setNotificationId(101)
                        .setTitle(getItem().name)
                        .setBody(mContext.getString(R.string.theme_download_successful_notification))
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setPendingIntent(pendingIntent)
                        .setBigPictureUrl(getItem().imagePreview.toString())
                        .setBigLargeIconUrl(getItem().imagePreview.toString())
                        .setSmallIconRes(R.drawable.ic_setup_done)
                        .build()
        );
    }

    @Override
    protected void removeTask() {
        sDownloadTasks.remove(this);
    }

    @Override
    protected void finishWithSuccess() {
        // Makes the newly installed theme the selected one; this runs after onPostExecute has
        // removed the task from the registry.
        ThemeManager.getInstance().selectThemeById(getItem().id);
    }

    @Override
    protected String getDownloadFolder() {
        return "themes";
    }
}
