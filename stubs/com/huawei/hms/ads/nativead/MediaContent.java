// Stand-in for Huawei HMS Ads MediaContent (not served).
package com.huawei.hms.ads.nativead;

public class MediaContent {
}
