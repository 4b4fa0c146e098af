/*
 * Opens MainActivity on the cashier through show_cashier and taps three rows. A coin pack is
 * bought, and billing's unpaid answer leaves the coins unchanged. The video row shows
 * no_video_available. The wheel row fills fl_wheel_layout. card finds a row by its title text
 * inside the cashier's RecyclerView.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CashierFragmentTest {

    @Test
    public void cashierListsItsItemsAndEachRowDoesItsPart() throws Exception {
        LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        RedrawPreferences.getInstance().setFirstRun(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("show_cashier", true)).setup().get();
        Host.idle(3000);
        int coins = RedrawPreferences.getInstance().getTotalCoins();

        // a coin pack goes to billing, which answers unpaid: no coins
        card(activity, "Handful of coins").performClick();
        Host.idle(3000);
        // The total must equal the value read before the purchase.
        assertEquals(coins, RedrawPreferences.getInstance().getTotalCoins());

        // the stand-in has no video: the row says so for 2.5 s
        card(activity, "Watch a video").performClick();
        // One second of looper time falls inside the 2.5 s that the notice stays up, so it is
        // still visible when checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video_available).getVisibility());

        card(activity, "Spin the wheel").performClick();
        Host.idle(3000);
        // Any child in the wheel layout counts as the wheel having been shown.
        assertTrue(((ViewGroup) activity.findViewById(R.id.fl_wheel_layout)).getChildCount() > 0);
    }

    private static View card(MainActivity activity, String title) {
        // Returns the first view that has the card id and contains the title anywhere in its
        // subtree.
        View card = Host.find(activity.findViewById(R.id.recycler_view),
                v -> v.getId() == R.id.card && Host.findText(v, title) != null);
        if (card == null) {
            // A missing row fails with the title in the message, rather than with a
            // NullPointerException at the click.
            throw new AssertionError("no cashier item " + title);
        }
        return card;
    }
}
