// Stand-in for Huawei HMS Ads VideoOperator (not served).
package com.huawei.hms.ads;

public class VideoOperator {

    public static class VideoLifecycleListener {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoEnd() {
        }
    }

    /**
     * Always false here; HMS Ads reports whether the ad has video.
     */
    public boolean hasVideo() {
        return false;
    }

    public void setVideoLifecycleListener(VideoLifecycleListener listener) {
    }
}
