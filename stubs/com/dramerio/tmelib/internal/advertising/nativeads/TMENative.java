// Stand-in for the tmelib ad layer's TMENative (not served): the state and logging that a native ad
// provider (TMENativeHuawei) builds on. The stand-in activity creates no provider.
package com.dramerio.tmelib.internal.advertising.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;

import java.util.HashMap;

public abstract class TMENative {

    public enum States { loading, loaded, failed }

    protected final String mName;
    protected final ViewGroup mRoot;
    protected final Context mContext;
    protected final TMENativeCallback mIRC;
    protected States mState;

    public TMENative(String name, int layout, ViewGroup root, Context context, String placementId, int refreshTime,
            TMENativeCallback callback, TmeAdvertisingEventsListener eventsListener, String adsOpString) {
        mName = name;
        mRoot = root;
        mContext = context;
        mIRC = callback;
    }

    public void load() {
        mState = States.loading;
        nativeLog("load");
    }

    public abstract void show();

    protected void onShow() {
        nativeLog("show");
    }

    protected void onClick() {
        nativeLog("click");
    }

    public void onDestroy() {
        nativeLog("destroy");
    }

    protected void nativeLog(String event) {
        nativeLog(event, null);
    }

    protected void nativeLog(String event, HashMap params) {
        Log.d("TMENative", mName + " " + event + (params != null ? " " + params : ""));
    }
}
