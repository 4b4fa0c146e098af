/*
 * Interstitial provider for the TMEInterstitial framework, backed by the Huawei HMS ads SDK. The
 * constructor creates an InterstitialAd on the application context and binds it to the placement
 * and to a listener. The listener forwards load, failure, close and click events to the base class
 * hooks. load allows a single request through the retries counter, show goes through the base
 * class before displaying the ad, and destroy detaches and drops the ad and its listener.
 */
package com.dramerio.tmelib.internal.advertising.huawei;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingError;
import com.dramerio.tmelib.internal.advertising.interstitials.TMEInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitials.TMEInterstitialCallbacks;

public class TMEInterstitialHuawei extends TMEInterstitial {

    private InterstitialAd interstitialAd;

    //region CONSTRUCTOR

    public TMEInterstitialHuawei(String name, String key, TMEInterstitialCallbacks icb, TmeAppCompatActivity fromActivity, String placementId, TmeAdvertisingEventsListener tmeAdvertisingEventsListener) {
        super(name, key, icb, fromActivity, tmeAdvertisingEventsListener);

        // With a null activity the ad is never created, so a later load fails inside its try and
        // sets the invalid state.
        if (fromActivity == null) {
            return;
        }

        this.placementId = placementId;
        interstitialAd = new InterstitialAd(fromActivity.getApplicationContext());
        interstitialAd.setAdId(this.placementId);
        interstitialAd.setAdListener(huaweiListener);
    }

    //endregion


    //region ABSTRACT

    @Override
    public void load() {
        // retries is raised before the request, so only a call made while it is below 1 sends a
        // request; later calls return at once.
        if (retries >= 1) {
            return;
        }

        retries++;
        super.load();
        try {
            AdParam adParam;
            mState = States.loading;
            adParam = new AdParam.Builder().build();
            interstitialAd.loadAd(adParam);

        } catch (Exception e) {
            // Any exception from building or sending the request marks the ad invalid instead of
            // propagating.
            mState = States.invalid;
        }
    }

    @Override
    public void show(String adsOpString, TmeInterstitialCallback tmeInterstitialCallback) {
        super.show(adsOpString, tmeInterstitialCallback);
        interstitialAd.show();
    }

    @Override
    public void handleAdFailedErrorCode(int code) {

    }

    @Override
    public void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            // Clearing the listener on the ad and both fields leaves no reference between the SDK
            // object and this instance.
            huaweiListener = null;
            interstitialAd = null;
        }
    }

    //endregion


    //region HUAWEI LISTENER

    private AdListener huaweiListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            TMEInterstitialHuawei.this.adLoaded();
        }

        @Override
        public void onAdFailed(int errorCode) {
            // The Huawei error code is wrapped in an AdvertisingError for the base failure
            // handling.
            TMEInterstitialHuawei.this.adFailed(new AdvertisingError(errorCode, "some admob error"));
        }

        @Override
        public void onAdClosed() {
            TMEInterstitialHuawei.this.adClosed();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            TMEInterstitialHuawei.this.adClicked();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Opening the ad is logged as a show event.
            interLog("show");
        }
    };

    //endregion

}
