/*
 * Shows GDPRDataPrivacyDialog over a bare AppCompatActivity and taps its two actions against
 * Host.server. Download ends with a success toast and a single file in the public Downloads folder
 * holding the advertising id, which a TmeAdvertisingId listener captures. Delete clears the
 * consent preference, finishes the activity and starts GdprActivity. The before and after methods
 * swap OkHttp's platform for the test and put the previous one back.
 */
package com.dramerio.redrawkeyboard.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.setup.GdprActivity;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.tmelib.TmeAdvertisingId;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import okhttp3.internal.platform.Jdk9Platform;
import okhttp3.internal.platform.Platform;

/** The drawer's data privacy dialog: download and delete reach the server with the advertising id; delete withdraws consent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GDPRDataPrivacyDialogTest {
    /**
     * The platform found before the test, kept so it can be restored afterwards.
     */
    private Platform mPlatform;

    /** OkHttp keeps the TLS platform it found first; this test runs on the JVM's TLS, not Conscrypt. */
    @Before
    public void jvmTls() {
        mPlatform = Platform.Companion.get();
        Platform.Companion.resetForTests(Jdk9Platform.Companion.buildIfSupported());
    }

    @After
    public void restoreTls() {
        // Puts back the earlier platform so later tests in the same JVM do not inherit the JDK
        // one.
        Platform.Companion.resetForTests(mPlatform);
    }

    @Test
    public void downloadSavesTheUsersDataThenDeleteWithdrawsConsent() throws Exception {
        Host.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Consent starts as given, so delete has something to withdraw.
        RedrawPreferences.getInstance().setDataLibsInit(true);
        final String[] adId = new String[1];
        // The listener stores the id in a one-element array, because a lambda cannot assign a
        // local variable.
        TmeAdvertisingId.getInstance(RuntimeEnvironment.getApplication()).addListener(id -> adId[0] = id);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GDPRDataPrivacyDialog dialog = new GDPRDataPrivacyDialog(activity);
        dialog.show();
        // Idling lets the dialog finish showing before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.findViewById(R.id.download_data).performClick();
        String saved = activity.getString(R.string.gdpr_download_data_success);
        Host.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file is expected, and its text must carry the captured id after user_hash: .
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("user_hash: " + adId[0]));

        dialog.findViewById(R.id.delete_private_data).performClick();
        // Delete finishes asynchronously; the activity finishing marks its end.
        Host.waitFor(() -> activity.isFinishing());
        assertFalse(RedrawPreferences.getInstance().getDataLibsInit());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), next.getComponent().getClassName());
    }
}
