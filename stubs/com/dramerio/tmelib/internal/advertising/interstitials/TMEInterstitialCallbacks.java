// Stand-in for the tmelib ad layer's TMEInterstitialCallbacks (not served): what an interstitial
// provider reports to its owner.
package com.dramerio.tmelib.internal.advertising.interstitials;

public interface TMEInterstitialCallbacks {

    void onLoaded(TMEInterstitial interstitial);

    void onFailed(TMEInterstitial interstitial);
}
