package com.dramerio.redrawkeyboard.app.main.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

@RunWith(RobolectricTestRunner.class)
public class OnBoardingManagerTest {

    @Test
    public void firstRunTutorialRunsToItsEndAndPaysItsReward() throws Exception {
        LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the keyboard test (step 0) waits 1.5 s, then a tap on the overlay moves on to the chest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.overlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(RedrawPreferences.getInstance().isFirstRun());
        assertEquals(activity.getResources().getInteger(R.integer.reward_on_boarding_value),
                RedrawPreferences.getInstance().getTotalCoins());
    }
}
