// Stand-in for Huawei HMS Ads NativeAdConfiguration (not served).
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {

    public static class Builder {
        /**
         * Ignored; HMS Ads places the AdChoices icon by it.
         */
        public Builder setChoicesPosition(int position) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
