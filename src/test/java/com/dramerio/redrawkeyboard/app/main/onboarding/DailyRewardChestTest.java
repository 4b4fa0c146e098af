/*
 * Opens the daily reward chest twice on MainActivity. Only the first opening may pay
 * reward_daily_value. Afterwards the label must say to come back tomorrow, and the timer must show
 * a countdown just under a day. Each opening taps the small chest, then the big chest view, idling
 * between taps so their animations complete.
 */
package com.dramerio.redrawkeyboard.app.main.onboarding;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardChestTest {

    @Test
    public void chestPaysWhenDueAndThenCountsDownToTheNextOne() throws Exception {
        LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        RedrawPreferences.getInstance().setFirstRun(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int coins = RedrawPreferences.getInstance().getTotalCoins();

        // The second opening pays nothing more: the chest counts down to the next reward.
        for (int opening = 0; opening < 2; opening++) {
            activity.findViewById(R.id.image_chest).performClick();
            Host.idle(10000);
            activity.findViewById(R.id.big_chest_view).performClick();
            Host.idle(10000);
            assertEquals(coins + activity.getResources().getInteger(R.integer.reward_daily_value),
                    RedrawPreferences.getInstance().getTotalCoins());
        }
        assertEquals("Come back tomorrow for more coins",
                ((TextView) activity.findViewById(R.id.reward_daily_label)).getText().toString());
        String timer = ((TextView) activity.findViewById(R.id.reward_daily_label_timer)).getText().toString();
        // The pattern accepts 23:50:00 through 23:59:59: a countdown that began at one day and
        // lost no more than ten minutes.
        assertEquals(true, timer.matches("23:5\\d:\\d\\d"));
    }
}
