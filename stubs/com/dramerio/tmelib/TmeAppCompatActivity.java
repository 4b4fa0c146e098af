// Stand-in for the tmelib ad layer's TmeAppCompatActivity (not served): an AppCompatActivity with the
// ad calls the app makes. No ad is ever shown: banners stay empty, natives report an error, a
// rewarded video is never available (onFailed) and an interstitial reports onError then onClosed, so
// the app goes on as after a closed ad. Every callback is posted to the main looper.
package com.dramerio.tmelib;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.tmelib.internal.advertising.TMEAdsException;

public class TmeAppCompatActivity extends AppCompatActivity {

    private final Handler mAdsHandler = new Handler(Looper.getMainLooper());

    protected void onStartLoadingInterstitials() {
    }

    protected void onOpenInterstitialReady() {
    }

    protected void onAllInterstitialsLoadFailed() {
    }

    public void loadBanner(TmeBannerConfig config) {
    }

    public void loadNative(final TmeNativeConfig config) {
        if (config.getCallback() != null) {
            mAdsHandler.post(new Runnable() {
                @Override
                public void run() {
                    config.getCallback().onError();
                }
            });
        }
    }

    public void loadReward(final TmeRewardConfig config) {
        if (config.getCallback() != null) {
            mAdsHandler.post(new Runnable() {
                @Override
                public void run() {
                    config.getCallback().onFailed(new TMEAdsException());
                }
            });
        }
    }

    public void showInterstitial(String location) {
        showInterstitial(location, null);
    }

    public void showInterstitial(String location, final TmeInterstitialCallback callback) {
        if (callback != null) {
            mAdsHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                    callback.onClosed();
                }
            });
        }
    }
}
