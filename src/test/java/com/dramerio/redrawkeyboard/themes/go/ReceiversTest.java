/*
 * Checks that the app's receivers react to their alarms and broadcasts. Before each test the
 * data-library consent flag is set and the application's libraries are initialised. One test fires
 * the scheduled alarm for Analytics.DailyAlarmReceiver and looks in the FirebaseAnalytics log for
 * a keyboardUsedToday event that carries the swipe setting. The other sends a package-added
 * broadcast for a theme package and expects job 1987 to be pending. It then sends a
 * PrometheusThemeReceiver broadcast and expects the theme-to-load and theme-applied preferences to
 * be written.
 */
package com.dramerio.redrawkeyboard.themes.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.themes.PrometheusThemeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The app's receivers react to their broadcasts and alarms. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * The application that Robolectric creates for each test; setup casts it to RedrawApplication
     * to call initLibs.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void consented() {
        RedrawPreferences.getInstance().setDataLibsInit(true);
        ((RedrawApplication) mApp).initLibs();
    }

    @Test
    public void dailyAlarmSendsTheKeyboardUsageWithTheSwipeSetting() throws Exception {
        // Swipe is set opposite to the sound setting, so the two flags differ and the report's
        // swipeEnabled value cannot come from the sound flag.
        RedrawPreferences.getInstance().setSwipeEnabled(!RedrawPreferences.getInstance().isSoundEnabled());
        Analytics.getInstance().logKeyboardOpened("com.example.notes");
        // Clearing the log leaves only the lines written after this point for the search below.
        ShadowLog.clear();
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = null;
        // Keeps the scheduled alarm whose saved intent targets DailyAlarmReceiver; an intent with
        // no component compares as null and never matches, and if none match, operation stays null
        // and send() throws.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && Analytics.DailyAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent() == null
                    ? null : shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                operation = alarm.operation;
            }
        }
        // Sending the PendingIntent delivers the broadcast, and idling the main looper runs the
        // receiver's onReceive.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        String report = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // If several keyboardUsedToday lines were logged, the last one is kept.
            if (item.msg.startsWith("keyboardUsedToday")) report = item.msg;
        }
        assertNotNull(report);
        // The report is passed as the assertion message, so a failure shows the whole logged line.
        assertTrue(report, report.contains("swipeEnabled=" + RedrawPreferences.getInstance().isSwipeEnabled()));
    }

    @Test
    public void themeBroadcastsStartTheInstallerOrSelectTheGoTheme() {
        // Naming the receiver class makes the broadcast reach RedrawApkThemeInstallReceiver
        // directly; the package URI names the added theme package.
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.redraw.keyboard.theme.neon"))
                .setClass(mApp, com.dramerio.redrawkeyboard.themes.redraw.RedrawApkThemeInstallReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1987));

        // Consent is turned off before the Prometheus broadcast, so the assertions below show the
        // theme is stored even without it.
        RedrawPreferences.getInstance().setDataLibsInit(false);
        mApp.sendBroadcast(new Intent().setClass(mApp, PrometheusThemeReceiver.class)
                .putExtra(PrometheusThemeReceiver.EXTRA_PACKAGE_NAME, "com.jb.gokeyboard.theme.neon"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver stores the package under THEME_TO_LOAD and sets THEME_APPLIED; the defaults
        // passed here make a missing write fail the asserts.
        assertEquals("com.jb.gokeyboard.theme.neon",
                PreferenceManager.getDefaultSharedPreferences(mApp).getString("com.redrawkeyboard.THEME_TO_LOAD", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("com.redrawkeyboard.THEME_APPLIED", false));
    }
}
