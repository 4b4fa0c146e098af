/*
 * Installs a theme that ships inside another package, as background work queued through
 * JobIntentService. onHandleWork reads that package's id string as an integer, copies its zip
 * asset to "<cache>/<id>.zip", unzips it into "<files>/themes/<id>/" and deletes the copy. It then
 * blocks until ThemeManager has reloaded its themes and posts selection of the new id to the main
 * thread. Optional font and sound store items from the intent are downloaded last, and any failure
 * along the way is caught and logged.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.android.inputmethod.latin.common.FileUtils;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeDownloader;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Responsible for installing a Redraw theme apk (package name starts with `com.redraw.keyboard.theme.`).
 * This is done by reading the asset named
 * `redraw_theme_resources.zip` which is unzipped to a `themes` folder under the app files dir.
 * The apk also holds a `redraw_theme_id` string resource. That value is used as the id of the InstalledThemeDescription.
 */
public class RedrawApkThemeInstaller extends JobIntentService {

    private static final String TAG = "ApkInstaller";
    /**
     * Name of a string resource looked up in the theme package, not in this app.
     */
    private static final String REDRAW_THEME_ID = "redraw_theme_id";
    private static final String REDRAW_THEME_RESOURCES = "redraw_theme_resources.zip";

    /**
     * Required extra; onHandleWork returns at once when it is missing or not a theme package name.
     */
    public static final String EXTRA_PACKAGE_NAME = "package-name";

    /**
     * Optional StoreItemInfo parcelables; each one present is handed to PersonalizeDownloader
     * after the theme is applied.
     */
    public static final String EXTRA_SELECTED_FONT = "selected-font";
    public static final String EXTRA_SELECTED_SOUND = "selected-sound";


    /**
     * A unique job id for this class.
     */
    protected static final transient int JOB_ID = 1987;

    /**
     * Enqueues work for this service using an {@link Intent}. This has public access
     * so it can be accessed from other packages.
     *
     * @param context The context of the caller.
     * @param work An {@link Intent} indicating the work to be enqueued.
     */
    public static void enqueueWork(Context context, Intent work) {
        // All work for this service is enqueued under the single JOB_ID, as JobIntentService
        // expects one id per service class.
        enqueueWork(context, RedrawApkThemeInstaller.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String packageName = intent.getStringExtra(RedrawApkThemeInstaller.EXTRA_PACKAGE_NAME);
        StoreItemInfo selectedFont = intent.getParcelableExtra(RedrawApkThemeInstaller.EXTRA_SELECTED_FONT);
        StoreItemInfo selectedSound = intent.getParcelableExtra(RedrawApkThemeInstaller.EXTRA_SELECTED_SOUND);
        // Checked again because enqueueWork is public and any caller can queue an intent; a
        // missing extra gives null, which fails the check.
        if (!RedrawApkThemeInstaller.isThemePackageName(packageName)) {
            return;
        }
        try {
            PackageManager packageManager = getPackageManager();
            // Throws NameNotFoundException if the package is not installed, which the catch below
            // logs.
            Resources resources = packageManager.getResourcesForApplication(packageName);
            // getIdentifier returns 0 when no such resource exists, which leads to the else
            // branch.
            int idResId = resources.getIdentifier(REDRAW_THEME_ID, "string", packageName);
            if (idResId != 0) {
                // The string must hold a decimal integer such as "42"; anything else throws
                // NumberFormatException and the install stops in the catch.
                int id = Integer.parseInt(resources.getString(idResId));
                // Copy the apk resources zip to the cache dir
                File zipFile = copyResourcesZip(resources, id);
                // The copy is named "<id>.zip", so splitting on dots gives the folder name: id 42
                // yields "42" and a target of files/themes/42/.
                final String themeDirName = zipFile.getName().split("\\.")[0];
                // unzip the resources to the theme assets folder
                unzip(zipFile.getAbsolutePath(), getFilesDir() + "/themes/" + themeDirName + "/");
                //noinspection ResultOfMethodCallIgnored
                FileUtils.deleteRecursively(zipFile);
                // Blocks this worker thread until the theme reload finishes, then queues selection
                // of the id.
                resetThemesAndApply(id);
                // Downloads start only after a successful install; any exception above skips them.
                if (selectedFont != null) {
                    PersonalizeDownloader.downloadItem(this, selectedFont, false);
                }
                if (selectedSound != null) {
                    PersonalizeDownloader.downloadItem(this, selectedSound, false);
                }

            } else {
                // Thrown so the shared catch logs a missing id resource like any other failure.
                throw new RuntimeException("Could not find resource " + REDRAW_THEME_ID + " in package " + packageName);
            }

        } catch (Exception exc) {
            // Catches every failure, including parse and lookup errors, so onHandleWork itself
            // never throws.
            Log.e(TAG, "Could not install theme " + packageName, exc);
        }

    }


    /**
     * Is the package name for a Redraw theme apk.
     */
    public static boolean isThemePackageName(String packageName) {
        // Null or empty names return false before startsWith is reached.
        return !TextUtils.isEmpty(packageName) && packageName.startsWith("com.redraw.keyboard.theme.");
    }

    /**
     * Copy the resources zip to the cache dir.
     */
    private File copyResourcesZip(Resources resources, int id) throws Exception {
        // One cache file per theme id; a stale copy left by an earlier attempt is removed first.
        File themeZipFile = new File(getCacheDir(), id + ".zip");
        if (themeZipFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            FileUtils.deleteRecursively(themeZipFile);
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Opens the asset through the theme package's Resources, not this app's; a missing
            // asset throws and no file is returned.
            inputStream = resources.getAssets().open(REDRAW_THEME_RESOURCES);
            outputStream = new FileOutputStream(themeZipFile);

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } finally {
           // Both streams are closed even when the copy fails, and closeStreamSafely swallows
           // close errors.
           closeStreamSafely(inputStream);
           closeStreamSafely(outputStream);
        }
        return themeZipFile;

    }


    /**
     * Extracts each zip entry under outdir. Entry names are joined to outdir by plain string
     * concatenation, so outdir must end with a separator, as the caller's path does.
     */
    @SuppressWarnings("WeakerAccess")
    public void unzip(String zipPathFile, String outdir) throws IOException {
        // Creates outdir first, so even an empty zip leaves the folder in place.
        dirChecker(outdir, "");

        ZipInputStream zin = null;
        BufferedInputStream in = null;
        FileInputStream fin = null;
        FileOutputStream out = null;
        BufferedOutputStream dest = null;
        try {
            fin = new FileInputStream(zipPathFile);
            zin = new ZipInputStream(fin);
            in = new BufferedInputStream(zin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v(TAG, "Unzipping " + ze.getName());

                // skip entries that would end up outside the output dir
                if (!isInsideDir(outdir, ze.getName())) {
                    // Entries whose canonical path leaves outdir, such as "../x", are skipped
                    // instead of failing the whole unzip.
                    continue;
                }

                // Directory entries only create folders; file entries also create their parent
                // folders, since a zip need not list its directories.
                if (ze.isDirectory()) {
                    dirChecker(outdir, ze.getName());
                } else {

                    byte[] data = new byte[1024];
                    //noinspection ResultOfMethodCallIgnored
                    new File(outdir + ze.getName()).getParentFile().mkdirs();
                    // An existing file with the same name is overwritten.
                    out = new FileOutputStream(outdir + ze.getName());
                    dest = new BufferedOutputStream(out);
                    int b = 0;
                    // Reads through the buffer on top of zin, which reports end of stream at the
                    // end of the current entry, so this loop copies one entry.
                    while ((b = in.read(data)) >= 0) {
                        dest.write(data, 0, b);
                    }
                    // Closed per entry and then nulled, so the finally block only closes streams
                    // left open by a failure partway through an entry.
                    closeStreamSafely(dest);
                    closeStreamSafely(out);
                    out = null;
                    dest = null;
                    //noinspection EmptyCatchBlock
                    try {
                        // A failure closing one entry is ignored; getNextEntry moves on to the
                        // next entry either way.
                        zin.closeEntry();
                    } catch (IOException exc) {

                    }
                }

            }

        } finally {
            // Output streams are closed first, then the input chain from the outer wrapper down to
            // the file stream.
            closeStreamSafely(dest);
            closeStreamSafely(out);
            closeStreamSafely(in);
            closeStreamSafely(zin);
            closeStreamSafely(fin);
        }
    }

    private boolean isInsideDir(String dir, String entryName) throws IOException {
        // Canonical paths resolve ".." and links, and the trailing separator stops a sibling such
        // as ".../themes/42x" from matching ".../themes/42". Example: outdir ".../themes/42/" with
        // entry "../43/a" resolves to ".../themes/43/a", which fails the check.
        String base = new File(dir).getCanonicalPath() + File.separator;
        return new File(dir + entryName).getCanonicalPath().startsWith(base);
    }

    private void dirChecker(String dir, String filePath) {
        File f = new File(dir + filePath);

        // The mkdirs result is not checked; if creation fails, the later FileOutputStream throws
        // instead.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Returns false only when close throws, and null counts as success; callers in this class
     * ignore the result.
     */
    private boolean closeStreamSafely(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }


    /**
     * Reloads the installed themes and selects the one with the given id.
     */
    private void resetThemesAndApply(final int id){
        // The installed theme list doubles as a monitor: this thread waits on it while
        // ThemeManager's asynchronous reload runs, so the wait ends only when something calls
        // notify on that same list object or the thread is interrupted.
        List<InstalledThemeDescription> descriptions = ThemeManager.getInstance().getInstalledThemes();
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (descriptions) {
            Log.d(TAG, "will reset from " + Thread.currentThread());
            ThemeManager.getInstance().resetThemes();
            // Rechecks the flag after every wakeup, covering spurious wakeups and swallowed
            // interrupts.
            while (ThemeManager.getInstance().isInstalledThemesAsyncRunning()) {
                try {
                    Log.d(TAG, "waiting from " + Thread.currentThread());
                    //noinspection SynchronizationOnLocalVariableOrMethodParameter
                    descriptions.wait();
                } catch (InterruptedException ignored) {

                }
            }
        }
        // Selection is posted to the main looper, so it runs on the UI thread after this method
        // returns rather than on the worker.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().selectThemeById(id);
            }
        });
    }
}
