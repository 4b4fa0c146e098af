// Stand-in for Huawei HMS Ads HwAds (not served): nothing to start.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    /**
     * Does nothing; HMS Ads initializes its SDK here.
     */
    public static void init(Context context) {
    }
}
