/*
 * Runs the first-run tutorial on a fresh MainActivity. The keyboard is enabled but first run is
 * left set, so window focus starts the tutorial. A tap on the overlay advances it, and the finish
 * dialog's OK ends it. The main looper's clock is advanced with idleFor so the tutorial's delays
 * elapse. The test then checks that first run is cleared and the coin total equals
 * reward_on_boarding_value.
 */
package com.dramerio.redrawkeyboard.app.main.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.demo.LaunchApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingManagerTest {

    @Test
    public void firstRunTutorialRunsToItsEndAndPaysItsReward() throws Exception {
        // First run is not cleared here, unlike the other MainActivity tests, which is what lets
        // the tutorial start.
        LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        // The window on top has focus: that starts the tutorial's keyboard test (step 0).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // the keyboard test waits 1.5 s, then a tap on the overlay moves on to the chest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.overlay).performClick();
        // Two seconds of looper time cover the step before the finish dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The focused activity shows the finish dialog; its OK ends the tutorial.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected title is the formatted string with the reward amount filled in, so it
        // follows the resource values.
        assertEquals(activity.getString(R.string.on_boarding_finish_dialog_message_title,
                activity.getResources().getInteger(R.integer.reward_on_boarding_value)),
                ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        // md_buttonDefaultPositive is the MaterialDialogs id of the positive button.
        dialog.findViewById(R.id.md_buttonDefaultPositive).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(RedrawPreferences.getInstance().isFirstRun());
        // An exact equality assumes the coin total was zero before the tutorial and that nothing
        // else paid during it.
        assertEquals(activity.getResources().getInteger(R.integer.reward_on_boarding_value),
                RedrawPreferences.getInstance().getTotalCoins());
    }
}
