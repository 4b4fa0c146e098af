/*
 * Native ad provider for the TMENative framework, backed by the Huawei HMS ads SDK. The
 * constructor builds a NativeAdLoader. Its loaded callback keeps the newest NativeAd, destroys any
 * previous one, marks the state loaded and reports readiness, while its ad listener logs failures,
 * clicks and impressions. load sends a request through that loader. show calls onShow, then
 * inflates the caller's layout as a NativeView, binds the ad's title, media, source and
 * call-to-action into it and puts it in the root. onDestroy releases the held ad before the base
 * cleanup.
 */
package com.dramerio.tmelib.internal.advertising.huawei;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.nativeads.TMENative;
import com.dramerio.tmelib.internal.advertising.nativeads.TMENativeCallback;

import java.util.HashMap;

public class TMENativeHuawei extends TMENative {


    //region ATTR

    private final int mContentLayout;
    private static final String TAG = "AdsHuaweiNative";

    /**
     * Holds at most one ad: replaced on each successful load and read by inflateAd.
     */
    NativeAd myNativeAd = null;
    NativeAdLoader nativeAdLoader = null;

    //endregion


    //region CONSTRUCTOR

    public TMENativeHuawei(Context fromActivity, int contentLayout, ViewGroup root, String placementId, int refreshTime, TMENativeCallback inc, TmeAdvertisingEventsListener eventListener, String adsOpString) {
        // 0 is passed to the base constructor, while the caller's layout is kept in mContentLayout
        // for inflateAd.
        super("huawei", 0, root, fromActivity, placementId, refreshTime, inc, eventListener, adsOpString);

        mContentLayout = contentLayout;
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(fromActivity, placementId);

        builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Destroying the previous ad before replacing it keeps a single live NativeAd per
                // instance.
                if (myNativeAd != null) {
                    myNativeAd.destroy();
                }
                myNativeAd = nativeAd;
                mState = States.loaded;
                mIRC.onReady(TMENativeHuawei.this);

                nativeAd.setDislikeAdListener(new DislikeAdListener() {
                    @Override
                    public void onAdDisliked() {
                    }
                });
            }
        }).setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                HashMap dict = new HashMap();
                dict.put("errorCode", errorCode+"");
                nativeLog("failed", dict);
                mState = States.failed;
                // Failure sets the failed state and reports the provider name with an exception
                // that carries no detail.
                mIRC.onProviderFailed(mName, new TMEAdsException() );
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                TMENativeHuawei.this.onClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                nativeLog("impression");
            }
        });
        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                .setChoicesPosition(2)
                .build();
        nativeAdLoader = builder.setNativeAdOptions(adConfiguration).build();
    }

    //endregion


    //region METHODS

    @Override
    public void load() {
        super.load();

        // Each call sends a new request; results come back through the listeners set in the
        // constructor.
        nativeAdLoader.loadAd(new AdParam.Builder().build());
    }

    @Override
    public void show() {
        // onShow runs even when no ad is held; inflateAd then returns without touching the root.
        onShow();
        inflateAd();
    }


    /**
     * The layout must have a NativeView root containing ad_title as a TextView, ad_media as a
     * MediaView, ad_source as a TextView and ad_call_to_action as a Button, or the casts fail.
     * setNativeAd is called last, after each view is registered and filled.
     */
    private void initNativeAdView(NativeAd nativeAd, NativeView nativeView) {
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));

        nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.ad_media));

        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));


        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        // Source and call-to-action views are set INVISIBLE when the ad lacks that text, so they
        // keep their space in the layout.
        nativeView.getAdSourceView().setVisibility(nativeAd.getAdSource() != null ? View.VISIBLE : View.INVISIBLE );

        if (nativeAd.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(nativeAd.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE );


        VideoOperator videoOperator = nativeAd.getVideoOperator();
        // Video lifecycle events are logged only for ads that have video.
        if (videoOperator.hasVideo()) {
            videoOperator.setVideoLifecycleListener(videoLifecycleListener);
        }
        nativeView.setNativeAd(nativeAd);
    }


    private void inflateAd() {
        if (myNativeAd == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout attributes on the layout's root element are not
        // applied before it is added to mRoot.
        NativeView nativeAdView = (NativeView) inflater.inflate(mContentLayout, null);


        initNativeAdView(myNativeAd, nativeAdView);

        // Clearing the root first leaves the new ad view as its only child.
        mRoot.removeAllViews();
        mRoot.addView(nativeAdView);
    }

    //endregion


    //region HUAWEI LISTENERS

    private VideoOperator.VideoLifecycleListener videoLifecycleListener = new VideoOperator.VideoLifecycleListener() {
        @Override
        public void onVideoEnd() {
            Log.d(TAG, "Native ad onVideoEnd()");
        }

        @Override
        public void onVideoPlay() {
            Log.d(TAG, "Native ad onVideoPlay()");
        }

        @Override
        public void onVideoStart() {
            Log.d(TAG, "Native ad onVideoStart()");
        }
    };

    @Override
    public void onDestroy() {
        // The held ad is destroyed before the base cleanup runs.
        if (myNativeAd != null) {
            myNativeAd.destroy();
        }
        super.onDestroy();
    }

    //endregion
}
