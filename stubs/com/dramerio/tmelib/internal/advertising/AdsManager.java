// Stand-in for the tmelib ad layer's AdsManager (not served): counts banner clicks.
package com.dramerio.tmelib.internal.advertising;

public class AdsManager {

    private static final AdsManager sInstance = new AdsManager();

    private int mBannerClicks;

    public static AdsManager getInstance() {
        return sInstance;
    }

    public synchronized void clickBanner() {
        mBannerClicks++;
    }
}
