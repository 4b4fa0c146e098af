/*
 * Checks that PreDetailsActivity, given an item type and an item id, forwards to the sticker
 * details screen only when the catalogue holds that id. The start helper launches the activity and
 * waits until it finishes itself. It then returns the activity that was started, or null when none
 * was.
 */
package com.dramerio.redrawkeyboard.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.dramerio.redrawkeyboard.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PreDetailsActivityTest {

    /**
     * The keyboard's sticker preview opens the pack's details by its catalogue id; an id the
     * catalogue does not hold opens nothing.
     */
    @Test
    public void opensDetailsOfACatalogueItemOnly() throws Exception {
        // Item type 1 with id 302 must route to DetailsActivityStickers.
        Intent next = start(302);
        assertEquals(DetailsActivityStickers.class.getName(), next.getComponent().getClassName());
        // The id must travel under EXTRA_ITEM_ID. The default of 0 makes a missing extra fail the
        // comparison instead of passing by chance.
        assertEquals(302, next.getIntExtra(DetailsActivity.EXTRA_ITEM_ID, 0));

        // The catalogue has no item 999, so the activity finishes without starting anything and
        // getNextStartedActivity returns null.
        assertNull(start(999));
    }

    private static Intent start(int itemId) throws Exception {
        Intent intent = new Intent().putExtra("item-type", 1).putExtra("item-id", itemId);
        PreDetailsActivity activity = Robolectric.buildActivity(PreDetailsActivity.class, intent).create().get();
        // the catalogue is read from the assets on a background task
        Host.waitFor(activity::isFinishing);
        // Runs only after isFinishing turned true, so the activity has already routed or given up.
        return shadowOf(activity).getNextStartedActivity();
    }
}
