/*
 * Runs as a JobIntentService, so onHandleWork executes on a background thread, one intent at a
 * time. The files are extracted first. The ThemeManager reload is then awaited on the monitor of
 * the installed-theme list, and only then is selection handed to the main thread.
 */
package com.dramerio.redrawkeyboard.themes.go;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.FileUtils;

import java.io.FileInputStream;
import java.util.List;

/**
 * Installs a Go theme zip left on the device by a Go theme app: the zip is unzipped to the
 * `themes_go` folder under the app files dir, where {@link GoThemeLoader} finds it, and the theme
 * with the given id is selected once the theme list has been reloaded.
 */
public class GoApkThemeInstaller extends JobIntentService {

    private static final String TAG = "GoApkThemeInstaller";

    public static final String EXTRA_PACKAGE_NAME = "package-name";
    public static final String EXTRA_RES_ZIP_PATH = "go_res_zip_path";
    public static final String EXTRA_THEME_ID = "go_theme_id";

    /**
     * A unique job id for this class.
     */
    protected static final int JOB_ID = 1988;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GoApkThemeInstaller.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String zipPath = intent.getStringExtra(EXTRA_RES_ZIP_PATH);
        // -1 when no id was sent; it is still passed on to selectThemeById.
        int themeId = intent.getIntExtra(EXTRA_THEME_ID, -1);
        // Without a package or a path there is nothing to extract, so the intent is dropped
        // without a log.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(zipPath)) {
            return;
        }
        try {
            // one folder per theme app, so a newer zip of the same app replaces the old files
            FileUtils.unzip(new FileInputStream(zipPath), getFilesDir() + "/themes_go/" + packageName + "/");
            resetThemesAndApply(themeId);
        } catch (Exception exc) {
            // Any failure, a missing zip included, is only logged, and no theme is selected.
            Log.e(TAG, "Could not install theme " + packageName, exc);
        }
    }

    /**
     * Reloads the installed themes and selects the one with the given id.
     */
    private void resetThemesAndApply(final int id) {
        List<InstalledThemeDescription> descriptions = ThemeManager.getInstance().getInstalledThemes();
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (descriptions) {
            ThemeManager.getInstance().resetThemes();
            while (ThemeManager.getInstance().isInstalledThemesAsyncRunning()) {
                try {
                    //noinspection SynchronizationOnLocalVariableOrMethodParameter
                    descriptions.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        // Selection runs on the main thread, after the reload has ended.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().selectThemeById(id);
            }
        });
    }
}
