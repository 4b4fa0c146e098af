/*
 * Banner provider for the TMEBanner framework, backed by the Huawei HMS ads SDK. The constructor
 * initializes HwAds. load builds a new 320x50 BannerView for the placement and requests an ad, and
 * the listener reports readiness or failure to the TMEBannerCallback. show then moves that view
 * into the root container. Clicks are counted in AdsManager before the base class handles them.
 */
package com.dramerio.tmelib.internal.advertising.huawei;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.AdsManager;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.banners.TMEBanner;
import com.dramerio.tmelib.internal.advertising.banners.TMEBannerCallback;

import java.util.HashMap;

public class TMEBannerHuawei extends TMEBanner {


    private BannerView bannerView;


    //region CONSTRUCTOR

    public TMEBannerHuawei(ViewGroup root, Context fromActivity, String placementId, int refreshTime, TMEBannerCallback mIRC, TmeAdvertisingEventsListener tmeAdvertisingEventsListener, String adsOpString) {
        super("huawei", root, fromActivity, placementId, refreshTime, mIRC, tmeAdvertisingEventsListener, adsOpString);

        HwAds.init(fromActivity);
    }

    //endregion


    //region ABSTRACT

    @Override
    public void load() {
        super.load();
        mState = States.loading;
        // The stored context is cast to Activity, so the banner must be built with an Activity.
        // Each load replaces bannerView with a new instance.
        bannerView = new BannerView((Activity) mContext);
        bannerView.setAdId(placementId);
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_320_50);
        bannerView.setAdListener(adListener);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);
    }

    @Override
    public void show() {
        // Relies on load having created bannerView. The loaded state is set here rather than when
        // the ad arrives, and the root is cleared so this banner is its only child.
        mState = States.loaded;
        mRoot.removeAllViews();
        mRoot.addView(bannerView);
        onShow();
    }


    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            mIRC.onReady(TMEBannerHuawei.this);
        }

        @Override
        public void onAdFailed(int errorCode) {
            TMEBannerHuawei.this.mState = States.failed;
            // Failure is reported under the provider name given to super, with an exception that
            // carries no detail.
            TMEBannerHuawei.this.mIRC.onProviderFailed(TMEBannerHuawei.this.mName, new TMEAdsException() );

            HashMap dict = new HashMap();
            // The numeric code is logged as a string under both keys.
            dict.put("errorCode", errorCode+"");
            dict.put("error", errorCode+"");
            bannerLog("failed", dict);
        }

        @Override
        public void onAdOpened() {
            bannerLog("impression");
        }

        @Override
        public void onAdClicked() {
            AdsManager.getInstance().clickBanner();
            TMEBannerHuawei.this.onClick();
        }

        @Override
        public void onAdLeave() {
            bannerLog("left-app");
        }

        @Override
        public void onAdClosed() {

        }

    };

    //endregion
}
