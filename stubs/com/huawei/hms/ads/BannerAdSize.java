// Stand-in for Huawei HMS Ads BannerAdSize (not served).
package com.huawei.hms.ads;

public class BannerAdSize {

    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize();
}
