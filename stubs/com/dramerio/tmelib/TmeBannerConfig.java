// Stand-in for the tmelib ad layer's TmeBannerConfig (not served): no ad is placed, so only the callback is kept.
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeBannerConfig {

    private TmeBannerCallback mCallback;

    public TmeBannerConfig setContainer(ViewGroup container) {
        return this;
    }

    public TmeBannerConfig setLocation(String location) {
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        mCallback = callback;
        return this;
    }

    public TmeBannerCallback getCallback() {
        return mCallback;
    }
}
