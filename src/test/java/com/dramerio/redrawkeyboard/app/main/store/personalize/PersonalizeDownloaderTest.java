/*
 * Buys a font and a key sound with coins through CashierManager, hands each one to
 * PersonalizeDownloader, then polls until FontManager and SoundManager report them as current.
 * Purchase and download alternate item by item. The coin total is checked right after both
 * purchases, before anything has been applied.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.sounds.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A7: a font and a key sound bought with coins (as the personalize grid does), downloaded from the stand-in CDN and applied. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizeDownloaderTest {

    @Test
    public void boughtFontAndSoundAreDownloadedAndApplied() throws Exception {
        // 300 is the starting coin balance; with 100 left at the end, the two purchases cost 200
        // together.
        StoreHost.start(300);
        Activity activity = Robolectric.setupActivity(Activity.class);
        StoreItemInfo serif = StoreHost.item("personalize", "fonts", 1);
        StoreItemInfo bell = StoreHost.item("personalize", "sounds", 1);

        assertTrue(CashierManager.getInstance().purchase(serif));
        PersonalizeDownloader.checkAndDownload(activity, serif);
        assertTrue(CashierManager.getInstance().purchase(bell));
        PersonalizeDownloader.checkAndDownload(activity, bell);
        assertEquals(100, RedrawPreferences.getInstance().getTotalCoins());

        // Applying is not complete when checkAndDownload returns, so both checks go through
        // Host.waitFor rather than plain asserts.
        Host.waitFor(() -> "DejaVuSerif.ttf".equals(FontManager.getInstance().getCurrentFontDescription().getFileName()));
        // String.valueOf turns a null path into the text null, which fails endsWith instead of
        // throwing.
        Host.waitFor(() -> SoundManager.getInstance().getCurrentSound() != null
                && String.valueOf(SoundManager.getInstance().getCurrentSound().getPath()).endsWith("sound/bell.wav"));
    }
}
