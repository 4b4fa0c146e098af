// Stand-in for Huawei HMS Ads NativeView (not served): the layout root that holds a native ad's views.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {

    private View mTitleView;
    private MediaView mMediaView;
    private View mAdSourceView;
    private View mCallToActionView;

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(View view) {
        mTitleView = view;
    }

    public View getTitleView() {
        return mTitleView;
    }

    public void setMediaView(MediaView view) {
        mMediaView = view;
    }

    public MediaView getMediaView() {
        return mMediaView;
    }

    public void setAdSourceView(View view) {
        mAdSourceView = view;
    }

    public View getAdSourceView() {
        return mAdSourceView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    /**
     * Ignored here; HMS Ads binds the ad to these views and tracks its impressions and clicks.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
