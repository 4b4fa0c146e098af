/*
 * Drives the rating dialog from the navigation drawer twice on one MainActivity. A four-star tap
 * must open this package's store details page. A two-star tap must lead, through a second dialog's
 * positive button, to a send-mail intent addressed to rate_us_email. Every tap is followed by a
 * Host idle, so the dialog's delayed reactions have run before the next dialog or started intent
 * is read.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogHelperTest {

    @Test
    public void fourStarsOpenTheStorePageAndFewerTheFeedbackMail() throws Exception {
        // With the keyboard enabled and selected and first run cleared, MainActivity skips its
        // setup and onboarding flows, so the drawer and its dialogs are all that is shown.
        LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        RedrawPreferences.getInstance().setFirstRun(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Host.idle(2000);
        // The latest dialog here is the rating dialog that the menu action just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.star4).performClick();
        Host.idle(2000);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The expected URI is built from getPackageName, so the assertion holds whatever
        // application id the build uses.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // The second round reuses the same activity. A new rating dialog opens, and
        // getLatestDialog returns it rather than the first one.
        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Host.idle(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.star2).performClick();
        Host.idle(2000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, the way
        // Intent.createChooser wraps its target.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the first recipient in EXTRA_EMAIL is checked.
        assertEquals(activity.getString(R.string.rate_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
