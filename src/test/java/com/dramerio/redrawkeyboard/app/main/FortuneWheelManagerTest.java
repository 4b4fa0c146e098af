/*
 * Spins the fortune wheel on MainActivity with a forced outcome and checks each payout. Slot 2
 * must add exactly reward_fortune_wheel coins. Slot 5 must add nothing and attach the
 * recommended-theme card to fl_wheel_layout. spinTo swaps the manager's private mRandom by
 * reflection, closes any card left over from an earlier gift, taps the go button, and idles long
 * enough for the spin to settle.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;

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
        // A long idle lets the wheel finish appearing before the first spin.
        Host.idle(15000);

        int coins = RedrawPreferences.getInstance().getTotalCoins();
        // Slot 2 is even, so by the wheel's layout it is a coin slot.
        spinTo(activity, wheel, 2);
        assertEquals(coins + activity.getResources().getInteger(R.integer.reward_fortune_wheel),
                RedrawPreferences.getInstance().getTotalCoins());

        coins = RedrawPreferences.getInstance().getTotalCoins();
        spinTo(activity, wheel, 5);
        // Slot 5 is odd, a gift slot, so the total must stay exactly where it was.
        assertEquals(coins, RedrawPreferences.getInstance().getTotalCoins());
        // The card is read after the spin. Having fl_wheel_layout as its parent shows the gift
        // placed it over the wheel.
        android.view.View card = ReflectionHelpers.getField(wheel, "mRecommendedThemeView");
        assertEquals(activity.findViewById(R.id.fl_wheel_layout), card.getParent());
    }

    private static void spinTo(MainActivity activity, FortuneWheelManager wheel, final int slot) throws InterruptedException {
        // Only nextInt(int) is overridden, and it returns slot % bound for every bound. For
        // example, slot 5 gives 5 with bound 8 and 1 with bound 4. Every other Random method keeps
        // its random behaviour.
        ReflectionHelpers.setField(wheel, "mRandom", new Random() {
            @Override
            public int nextInt(int bound) {
                return slot % bound;
            }
        });
        android.view.View card = ReflectionHelpers.getField(wheel, "mRecommendedThemeView");
        // The card is null before any gift. It has a parent only while it is shown, and only then
        // does it need closing.
        if (card != null && card.getParent() != null) {
            card.findViewById(R.id.iv_close).performClick(); // the card of an earlier gift covers the wheel
            Host.idle(15000);
        }
        // iv_go starts the spin, which reads the replaced mRandom.
        activity.findViewById(R.id.iv_go).performClick();
        Host.idle(15000);
    }
}
