// Stand-in for Huawei HMS Ads AdParam (not served).
package com.huawei.hms.ads;

public class AdParam {

    /** The error code every load reports: no ad network answers here. */
    public static final int ERROR_CODE_NO_AD = 3;

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
