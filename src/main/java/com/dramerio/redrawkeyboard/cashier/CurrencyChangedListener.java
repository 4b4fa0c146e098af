/*
 * Callback that CashierManager invokes on each currency update, from updateTotal or claimReward.
 */
package com.dramerio.redrawkeyboard.cashier;

public interface CurrencyChangedListener {
    void onCurrencyUpdated();
}
