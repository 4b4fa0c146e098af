/*
 * Groups purchase product id strings as compile-time constants, so callers can share them without
 * spelling the strings out.
 */
package com.dramerio.redrawkeyboard.iap

object Sku {
    const val PURCHASE_HAND = "redraw_cashier_hand"
    const val PURCHASE_PACK = "redraw_cashier_pack"
    const val PURCHASE_BAG = "redraw_cashier_bag"
    const val PURCHASE_PILE = "redraw_cashier_pile"
    const val PURCHASE_HEAP = "redraw_cashier_heap"

    const val PURCHASE_WEEKLY_COINS = "redraw_weekly_coins"
    const val PURCHASE_MONTHLY_COINS = "redraw_monthly_coins"

    /**
     * Unlike the ids above, this value ends with an underscore, so it is a prefix rather than a
     * complete id.
     */
    const val PURCHASE_THEME_PREFIX = "redraw_brand_theme_"
}
