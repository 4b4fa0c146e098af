// Stand-in for Huawei HMS Ads NativeAd (not served): the stand-in loader never hands one out.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoOperator;

public abstract class NativeAd {

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getTitle();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract VideoOperator getVideoOperator();

    public abstract void setDislikeAdListener(DislikeAdListener listener);

    public abstract void destroy();
}
