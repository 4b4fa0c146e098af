// Stand-in for Huawei HMS Ads MediaView (not served).
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; HMS Ads plays the content in this view.
     */
    public void setMediaContent(MediaContent content) {
    }
}
