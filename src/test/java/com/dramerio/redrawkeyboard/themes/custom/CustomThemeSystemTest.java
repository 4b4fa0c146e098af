/*
 * Checks custom theme slot prices and coin spending. It starts from 2400 coins and buys slots
 * until the coins run out. It expects prices 0, 800 and 1600, no coins left, a next price of 3200,
 * a refused fourth purchase and three new slots.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import static org.junit.Assert.assertEquals;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.cashier.CashierManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeSystemTest {

    /** The first slot is free, the next ones cost 800, 1600, then 3200; a slot the coins don't cover is not bought. */
    @Test
    public void slotsCostFreeThen800Then1600Then3200() {
        // 2400 is exactly 0 + 800 + 1600, so three purchases empty the balance and the fourth, at
        // 3200, cannot be paid.
        RedrawPreferences.getInstance().updateCurrentCoins(2400);
        CashierManager.getInstance().updateTotal(false);
        CustomThemeSystem slots = CustomThemeSystem.getInstance();
        int before = slots.getCustomSlots().size();

        assertEquals(0, slots.buySlotAndGetCurrentPrice());
        assertEquals(800, slots.buySlotAndGetCurrentPrice());
        assertEquals(1600, slots.buySlotAndGetCurrentPrice());
        assertEquals(0, RedrawPreferences.getInstance().getTotalCoins());
        assertEquals(3200, slots.getCurrentPrice());
        // -1 means the slot was not bought; the size check below confirms that only the three paid
        // slots were added.
        assertEquals(-1, slots.buySlotAndGetCurrentPrice());
        assertEquals(before + 3, slots.getCustomSlots().size());
    }
}
