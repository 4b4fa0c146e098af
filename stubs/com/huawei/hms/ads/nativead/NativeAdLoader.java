// Stand-in for Huawei HMS Ads NativeAdLoader (not served): every load fails with no ad, posted to the main looper.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class NativeAdLoader {

    private final AdListener mListener;

    private NativeAdLoader(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed(AdParam.ERROR_CODE_NO_AD);
                }
            }
        });
    }

    public static class Builder {
        private AdListener mListener;

        public Builder(Context context, String adId) {
        }

        /**
         * The listener is dropped, so no ad is ever delivered; HMS Ads calls it with each loaded
         * ad.
         */
        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(mListener);
        }
    }
}
