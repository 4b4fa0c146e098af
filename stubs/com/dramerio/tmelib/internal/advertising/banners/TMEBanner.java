// Stand-in for the tmelib ad layer's TMEBanner (not served): the state and logging that a banner
// provider (TMEBannerHuawei) builds on. The stand-in activity creates no provider.
package com.dramerio.tmelib.internal.advertising.banners;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;

import java.util.HashMap;

public abstract class TMEBanner {

    public enum States { loading, loaded, failed }

    protected final String mName;
    protected final ViewGroup mRoot;
    protected final Context mContext;
    protected final String placementId;
    protected final TMEBannerCallback mIRC;
    protected States mState;

    public TMEBanner(String name, ViewGroup root, Context context, String placementId, int refreshTime,
            TMEBannerCallback callback, TmeAdvertisingEventsListener eventsListener, String adsOpString) {
        mName = name;
        mRoot = root;
        mContext = context;
        this.placementId = placementId;
        mIRC = callback;
    }

    public void load() {
        bannerLog("load");
    }

    public abstract void show();

    protected void onShow() {
        bannerLog("show");
    }

    protected void onClick() {
        bannerLog("click");
    }

    protected void bannerLog(String event) {
        bannerLog(event, null);
    }

    protected void bannerLog(String event, HashMap params) {
        Log.d("TMEBanner", mName + " " + event + (params != null ? " " + params : ""));
    }
}
