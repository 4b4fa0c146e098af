// Stand-in for the tmelib ad layer's TMERewardCallback (not served).
package com.dramerio.tmelib.internal.advertising.reward;

import com.dramerio.tmelib.internal.advertising.TMEAdsException;

public interface TMERewardCallback {

    void onReady(TMEReward reward);

    void onFailed(TMEAdsException e);

    void onProviderFailed(String network, TMEAdsException e);

    void onVideoStarted(TMEReward reward);

    void onVideoAdClosed(TMEReward reward);

    void onRewarded(TMERewardItem item);
}
