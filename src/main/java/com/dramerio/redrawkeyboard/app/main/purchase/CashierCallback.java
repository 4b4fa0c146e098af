/*
 * One-method callback through which a request for the rewarded video is reported.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

public interface CashierCallback {
    void onVideoRewardCallback();
}
