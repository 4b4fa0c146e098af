/*
 * Covers buying a theme from its details screen: with StoreHost.start(500) the shown price is 150
 * and confirming leaves 350 coins. The test then waits until ThemeManager's current theme has the
 * item's id and the screen reports the item finished. With StoreHost.start(100) the same click
 * shows the NotEnoughCoinsDialog and leaves the total at 100.
 */
package com.dramerio.redrawkeyboard.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.dialogs.NotEnoughCoinsDialog;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A3: a trending theme's details, bought with coins from the stand-in CDN, installed and applied. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityThemesTest {

    @Test
    public void buyingWithCoinsTakesThemDownloadsInstallsAndAppliesTheTheme() throws Exception {
        StoreHost.start(500);
        StoreItemInfo mint = StoreHost.item("themes", "trending", 1);
        DetailsActivityThemes details = StoreHost.details(DetailsActivityThemes.class, mint);
        assertEquals("150", ((TextView) details.findViewById(R.id.text_price)).getText().toString());
        // The description is the first child of layout_description, and it must be visible, not
        // just set.
        TextView description = (TextView) ((ViewGroup) details.findViewById(R.id.layout_description)).getChildAt(0);
        assertEquals("Fresh mint keys on a light board.", description.getText().toString());
        assertTrue(description.isShown());

        details.findViewById(R.id.button_download).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // 500 - 150 = 350: the price shown on the screen is what the confirmation takes.
        assertEquals(350, RedrawPreferences.getInstance().getTotalCoins());

        // Checks for null first, because no theme may be current until installation finishes.
        Host.waitFor(() -> ThemeManager.getInstance().getCurrentThemeDescription() != null
                && ThemeManager.getInstance().getCurrentThemeDescription().id == mint.id);
        Host.waitFor(() -> details.isItemFinished());
    }

    @Test
    public void withoutEnoughCoinsTheNotEnoughCoinsDialogShows() throws Exception {
        StoreHost.start(100);
        DetailsActivityThemes details = StoreHost.details(DetailsActivityThemes.class, StoreHost.item("themes", "trending", 1));
        details.findViewById(R.id.button_download).performClick();
        // No confirmation is clicked here; with 100 coins against the 150 price, the click alone
        // leads to the dialog fragment tagged not_enough_coins.
        Host.waitFor(() -> details.getFragmentManager().findFragmentByTag("not_enough_coins") instanceof NotEnoughCoinsDialog);
        assertEquals(100, RedrawPreferences.getInstance().getTotalCoins());
    }
}
