// Stand-in for the tmelib ad layer's TMEInterstitial (not served): the state, retries and callbacks
// that an interstitial provider (TMEInterstitialHuawei) builds on. The stand-in activity creates no provider.
package com.dramerio.tmelib.internal.advertising.interstitials;

import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;

public abstract class TMEInterstitial {

    public enum States { loading, loaded, failed, invalid }

    protected final String mName;
    protected final TMEInterstitialCallbacks mCallbacks;
    protected String placementId;
    protected int retries;
    protected States mState;
    private TmeInterstitialCallback mShowCallback;

    public TMEInterstitial(String name, String key, TMEInterstitialCallbacks callbacks, TmeAppCompatActivity activity,
            TmeAdvertisingEventsListener eventsListener) {
        mName = name;
        mCallbacks = callbacks;
    }

    public void load() {
        interLog("load");
    }

    public void show(String adsOpString, TmeInterstitialCallback callback) {
        mShowCallback = callback;
    }

    public abstract void handleAdFailedErrorCode(int code);

    public void destroy() {
        mShowCallback = null;
    }

    protected void adLoaded() {
        mState = States.loaded;
        retries = 0;
        if (mCallbacks != null) {
            mCallbacks.onLoaded(this);
        }
    }

    protected void adFailed(AdvertisingError error) {
        mState = States.failed;
        interLog("failed " + error);
        if (mCallbacks != null) {
            mCallbacks.onFailed(this);
        }
    }

    protected void adClosed() {
        if (mShowCallback != null) {
            mShowCallback.onClosed();
            mShowCallback = null;
        }
    }

    protected void adClicked() {
        interLog("click");
    }

    protected void interLog(String event) {
        Log.d("TMEInterstitial", mName + " " + event);
    }
}
