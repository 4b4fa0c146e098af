// Stand-in for uCrop's UCrop builder (com.yalantis:ucrop is not served, and the app uses a fork's
// withScope and WallpaperScroll extra): builds the intent for UCropActivity.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_SCOPE = "com.yalantis.ucrop.Scope";
    /** In the wallpaper scope, whether the cropped picture is wide enough to scroll across home screens. */
    public static final String EXTRA_WALLPAPER_SCROLL = "com.yalantis.ucrop.WallpaperScroll";

    /** The scope in which the result becomes the device wallpaper. */
    public static final int SCOPE_WALLPAPER = 1;

    private final Bundle mExtras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        mExtras.putParcelable(EXTRA_INPUT_URI, source);
        mExtras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        mExtras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        mExtras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mExtras.putInt(EXTRA_MAX_SIZE_X, width);
        mExtras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        mExtras.putAll(options.mOptions);
        return this;
    }

    public UCrop withScope(int scope) {
        mExtras.putInt(EXTRA_SCOPE, scope);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(mExtras);
    }

    public static class Options {

        static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";
        static final String EXTRA_TOOLBAR_TITLE = "com.yalantis.ucrop.UcropToolbarTitleText";

        private final Bundle mOptions = new Bundle();

        public void setStatusBarColor(int color) {
            mOptions.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /**
         * Ignored, as are the next three options, unlike uCrop, which passes each as an extra to
         * style or restrict its crop screen.
         */
        public void setToolbarColor(int color) {
        }

        public void setActiveWidgetColor(int color) {
        }

        public void setToolbarTitle(String title) {
            mOptions.putString(EXTRA_TOOLBAR_TITLE, title);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }
    }
}
