// Stand-in for Facebook Audience Network's NativeAdView (not served): renders an empty view, as no ad loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public enum Type { HEIGHT_300 }

    /**
     * Returns a blank View in this stub; Audience Network renders the ad into it.
     */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new View(context);
    }
}
