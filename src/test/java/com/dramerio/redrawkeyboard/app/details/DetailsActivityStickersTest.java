/*
 * Opens the details of a sticker pack from a store started with StoreHost.start(300), confirms the
 * purchase in the latest MaterialDialog and checks that the coin total ends at 100, then that the
 * pack installs with three stickers.
 */
package com.dramerio.redrawkeyboard.app.details;

import static org.junit.Assert.assertEquals;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A6: a sticker pack bought with coins, downloaded from the stand-in CDN, installed and listed with its stickers. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityStickersTest {

    @Test
    public void buyingAPackInstallsAndListsIt() throws Exception {
        StoreHost.start(300);
        StoreItemInfo dots = StoreHost.item("stickers", "trending", 1);
        DetailsActivityStickers details = StoreHost.details(DetailsActivityStickers.class, dots);

        // The download button only opens a confirmation dialog; the positive button is what spends
        // the coins, as the total checked next shows.
        details.findViewById(R.id.button_download).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(100, RedrawPreferences.getInstance().getTotalCoins());

        // Installation completes asynchronously, so the pack is looked up only after
        // findStickerById stops returning null.
        Host.waitFor(() -> StickerManager.getInstance().findStickerById(dots.id) != null);
        InstalledStickerDescription pack = StickerManager.getInstance().findStickerById(dots.id);
        assertEquals(3, StickerManager.getInstance().loadStickerResources(pack).getPackSize());
    }
}
