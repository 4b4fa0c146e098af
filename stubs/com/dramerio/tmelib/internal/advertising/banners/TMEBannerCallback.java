// Stand-in for the tmelib ad layer's TMEBannerCallback (not served).
package com.dramerio.tmelib.internal.advertising.banners;

import com.dramerio.tmelib.internal.advertising.TMEAdsException;

public interface TMEBannerCallback {

    void onReady(TMEBanner banner);

    void onProviderFailed(String provider, TMEAdsException e);
}
