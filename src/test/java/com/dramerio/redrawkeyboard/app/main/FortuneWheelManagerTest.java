package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.demo.LaunchApp;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FortuneWheelManagerTest {

    /** The wheel's items alternate coins (even slots) and gift (odd slots): a spin pays what its slot shows. */
    @Test
    public void coinSlotPaysCoinsAndGiftSlotShowsARecommendedTheme() throws Exception {
        LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        RedrawPreferences.getInstance().setFirstRun(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FortuneWheelManager wheel = activity.getFortuneWheelManager();
        wheel.showWheel();
        settle();

        int coins = RedrawPreferences.getInstance().getTotalCoins();
        spinTo(activity, wheel, 2);
        assertEquals(coins + activity.getResources().getInteger(R.integer.reward_fortune_wheel),
                RedrawPreferences.getInstance().getTotalCoins());

        coins = RedrawPreferences.getInstance().getTotalCoins();
        spinTo(activity, wheel, 5);
        assertEquals(coins, RedrawPreferences.getInstance().getTotalCoins());
        android.view.View card = ReflectionHelpers.getField(wheel, "mRecommendedThemeView");
        assertEquals(activity.findViewById(R.id.fl_wheel_layout), card.getParent());
    }

    private static void spinTo(MainActivity activity, FortuneWheelManager wheel, final int slot) throws InterruptedException {
        ReflectionHelpers.setField(wheel, "mRandom", new Random() {
            @Override
            public int nextInt(int bound) {
                return slot % bound;
            }
        });
        android.view.View card = ReflectionHelpers.getField(wheel, "mRecommendedThemeView");
        if (card != null && card.getParent() != null) {
            card.findViewById(R.id.iv_close).performClick(); // the card of an earlier gift covers the wheel
            settle();
        }
        activity.findViewById(R.id.iv_go).performClick();
        settle();
    }

    /** 15 s of the app's time, with real time for the catalogue read in the background. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }
}
