// Stand-in for the tmelib ad layer's TmeRewardConfig (not served): no video is ever available, so only the callback is kept.
package com.dramerio.tmelib;

import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;

public class TmeRewardConfig {

    private TMERewardCallback mCallback;

    public TmeRewardConfig setLocation(String location) {
        return this;
    }

    public TmeRewardConfig setCallback(TMERewardCallback callback) {
        mCallback = callback;
        return this;
    }

    public TMERewardCallback getCallback() {
        return mCallback;
    }
}
