// Stand-in for Facebook Audience Network's NativeAdsManager (not served): no ad is ever loaded.
package com.facebook.ads;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    /**
     * Always false in this stub; Audience Network turns it true once loadAds has fetched ads.
     */
    public boolean isLoaded() {
        return false;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
