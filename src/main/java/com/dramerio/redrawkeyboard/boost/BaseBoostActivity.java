/*
 * Base screen for boost activities that gives subclasses one shared Random and loads a native ad
 * into a container they pass in. The ad callback records whether the ad loaded, so subclasses can
 * check it later.
 */
package com.dramerio.redrawkeyboard.boost;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

import java.util.Random;

public class BaseBoostActivity extends TmeAppCompatActivity {
    private static final String AD_NATIVE_LOCATION = "BatteryBooster";
    private Random mRandom = new Random();
    /**
     * Written only by the native ad callback: false until onReady runs, and set back to false by
     * onError.
     */
    private boolean mAdNativeLoaded;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Random getRandom() {
        return mRandom;
    }

    public boolean isAdNativeLoaded() {
        return mAdNativeLoaded;
    }

    /**
     * A null container skips loading entirely, so the loaded flag keeps its previous value.
     */
    public void loadAds(final ViewGroup nativeView) {
        if (null != nativeView) {
            loadNative(new TmeNativeConfig()
                    .setContainer(nativeView)
                    .setLocation(AD_NATIVE_LOCATION)
                    .setCallback(new TmeNativeCallback() {
                        @Override
                        public void onReady() {
                            mAdNativeLoaded = true;
                        }

                        @Override
                        public void onError() {
                            mAdNativeLoaded = false;
                        }
                    }));
        }
    }
}
