// Stand-in for the tmelib ad layer's TmeNativeConfig (not served): no ad is placed, so only the callback is kept.
package com.dramerio.tmelib;

import android.view.ViewGroup;

public class TmeNativeConfig {

    private TmeNativeCallback mCallback;

    public TmeNativeConfig setContainer(ViewGroup container) {
        return this;
    }

    public TmeNativeConfig setLocation(String location) {
        return this;
    }

    public TmeNativeConfig setCallback(TmeNativeCallback callback) {
        mCallback = callback;
        return this;
    }

    public TmeNativeCallback getCallback() {
        return mCallback;
    }
}
