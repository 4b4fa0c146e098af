// Stand-in for the tmelib ad layer's TMENativeCallback (not served).
package com.dramerio.tmelib.internal.advertising.nativeads;

import com.dramerio.tmelib.internal.advertising.TMEAdsException;

public interface TMENativeCallback {

    void onReady(TMENative nativeAd);

    void onProviderFailed(String provider, TMEAdsException e);
}
