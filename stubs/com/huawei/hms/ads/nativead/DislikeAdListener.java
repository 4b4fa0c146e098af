// Stand-in for Huawei HMS Ads DislikeAdListener (not served).
package com.huawei.hms.ads.nativead;

public interface DislikeAdListener {
    void onAdDisliked();
}
