/*
 * Tests GoApkThemeInstaller with a small Go theme zip. The zip holds description.json,
 * resources.json and a PNG background, and is passed to the service's onHandleWork through
 * package, zip-path and theme-id extras. Afterwards the test checks that the entries are unpacked
 * under files/themes_go/<package>. It also checks that the theme with that id becomes current and
 * is saved in default preferences. The work runs on its own thread and the main looper is idled
 * afterwards, because the installer waits for a theme reload on the main thread.
 */
package com.dramerio.redrawkeyboard.themes.go;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.RedrawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GoApkThemeInstallerTest {

    @Test
    public void installsZipAndAppliesTheme() throws Exception {
        // The id inside the description JSON and the id extra are both 555, so the applied theme
        // can be matched to this install.
        install("com.example.gotheme", "{\"name\":\"Go test\",\"id\":555,\"preview\":\"bg.png\"}", 555);

        File themesGo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "themes_go");
        String[] files = new File(themesGo, "com.example.gotheme").list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"bg.png", "description.json", "resources.json"}, files);
        assertEquals(555, ThemeManager.getInstance().getCurrentThemeDescription().id);
    }

    /** The preview is optional for a Go folder theme: one without it is applied and remembered too. */
    @Test
    public void appliesAndSavesAThemeWithoutPreview() throws Exception {
        install("com.example.nopreview", "{\"name\":\"No preview\",\"id\":556}", 556);

        // The current theme is stored as a serialized object string under pref_key_current_theme;
        // stringToObject turns it back into the description.
        InstalledThemeDescription saved = (InstalledThemeDescription) RedrawUtils.stringToObject(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(
                        RuntimeEnvironment.getApplication().getString(R.string.pref_key_current_theme), null));
        assertEquals(556, saved.id);
        // The description has no preview entry, so the saved theme has no thumbnail URI.
        assertNull(saved.getThumbnailUri());
    }

    /**
     * The Go theme zip that MainActivity hands over is unzipped where the Go loader looks, and the
     * theme with the given id is applied.
     */
    private static void install(String packageName, String description, int id) throws Exception {
        // Every call writes the same go.zip in the cache dir, replacing the one from an earlier
        // call.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "go.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        put(out, "description.json", description);
        put(out, "resources.json", "[{\"id\":\"background\",\"value\":\"bg.png\"}]");
        out.putNextEntry(new ZipEntry("bg.png"));
        // A real bitmap is encoded as PNG straight into the open zip entry, so bg.png holds a
        // decodable image rather than text.
        Bitmap background = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        background.eraseColor(0xff336699);
        background.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.closeEntry();
        // Closing writes the zip's central directory at the end of the file, without which the
        // installer could not read the entries.
        out.close();

        // The install waits until any running installed-themes scan has finished, so it starts
        // from a settled theme list.
        Host.waitFor(() -> !ThemeManager.getInstance().isInstalledThemesAsyncRunning());
        final GoApkThemeInstaller service = Robolectric.buildService(GoApkThemeInstaller.class).create().get();
        final Intent intent = new Intent()
                .putExtra("package-name", packageName)
                .putExtra("go_res_zip_path", zip.getPath())
                .putExtra("go_theme_id", id);
        // the work runs on a worker thread and waits for the theme reload on the main thread
        Thread worker = new Thread(() -> service.onHandleWork(intent));
        worker.start();
        Host.waitFor(() -> !worker.isAlive());
        // Idling runs whatever the worker posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        // Entry text is written as UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
        out.closeEntry();
    }
}
