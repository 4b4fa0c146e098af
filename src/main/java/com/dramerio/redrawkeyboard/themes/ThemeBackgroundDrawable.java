/*
 * Holds a portrait and an optional landscape background for a keyboard theme and draws whichever
 * one fits. setBounds lays out both children against the same rectangle according to the
 * ScaleMode. draw then delegates to the child chosen by selectDrawable: by screen orientation in
 * FILL_HEIGHT_STRETCH_WIDTH mode, or by the nearest aspect ratio to the bounds in STRETCH mode.
 * Alpha and color filter go to both children, so either one can be drawn with them.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import pl.droidsonroids.gif.GifDrawable;

public class ThemeBackgroundDrawable extends Drawable {

    /**
     * STRETCH fills the bounds exactly; FILL_HEIGHT_STRETCH_WIDTH keeps the image's aspect ratio
     * and lets it overflow the bounds, centered.
     */
    public enum ScaleMode {STRETCH, FILL_HEIGHT_STRETCH_WIDTH}

    private final Context mContext;
    /**
     * Must not be null: setAlpha, setColorFilter and getOpacity call it without a check.
     */
    private final Drawable mPortrait;
    /**
     * May be null, in which case the portrait drawable is used for every orientation and size.
     */
    private final Drawable mLandscape;
    private final ScaleMode mScaleMode;

    public ThemeBackgroundDrawable(Context context, Drawable portrait, Drawable landscape) {
        this(context, portrait, landscape, ScaleMode.STRETCH);
    }

    public ThemeBackgroundDrawable(Context context, Drawable portrait, Drawable landscape,
                            ScaleMode scaleMode) {
        mContext = context;
        mPortrait = portrait;
        mLandscape = landscape;
        mScaleMode = scaleMode;
    }

    @Override
    public int getIntrinsicWidth() {
        // Chooses by configuration orientation in every mode, not by the bounds-based choice draw
        // uses in STRETCH mode.
        return (isPortrait() ? mPortrait : mLandscape).getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (isPortrait() ? mPortrait : mLandscape).getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable d = selectDrawable();
        if (d != null) d.draw(canvas);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both children are laid out here so draw can use either without recomputing bounds.
        super.setBounds(left, top, right, bottom);
        setDrawableBounds(mPortrait, left, top, right, bottom);
        setDrawableBounds(mLandscape, left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        mPortrait.setAlpha(alpha);
        if (mLandscape != null) mLandscape.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPortrait.setColorFilter(cf);
        if (mLandscape != null) mLandscape.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // resolveOpacity yields the less opaque of the two values, so the result holds whichever
        // child is drawn.
        return (mLandscape != null) ? resolveOpacity(mPortrait.getOpacity(),
                mLandscape.getOpacity())
                : mPortrait.getOpacity();
    }

    private boolean isPortrait() {
        return (mLandscape == null) || mContext.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void setDrawableBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable == null) {
            return;
        }
        final float drawableWidth = drawable.getIntrinsicWidth();
        final float drawableHeight = drawable.getIntrinsicHeight();

        // An intrinsic size of -1 means the drawable has no natural size, as with a ColorDrawable,
        // so there is no aspect ratio to keep and it simply fills the bounds.
        if (drawable instanceof NinePatchDrawable || drawableWidth == -1 || drawableHeight == -1) {
            // we don't know how to scale NinePatchDrawables
            drawable.setBounds(left, top, right, bottom);
            return;
        }

        switch (mScaleMode) {
            case STRETCH:
                drawable.setBounds(left, top, right, bottom);
                break;
            case FILL_HEIGHT_STRETCH_WIDTH:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The larger ratio makes the image cover both dimensions, with right and
                    // bottom used as the container size. Example: bounds 0,0,1080,600 and a
                    // 1000x500 image give scale 1.2, size 1200x600, dx -60, dy 0.
                    final float scale = Math.max(right / drawableWidth,
                            bottom / drawableHeight);
                    final int w = (int) (drawableWidth * scale);
                    final int h = (int) (drawableHeight * scale);
                    final int dx = (right - w) / 2;
                    final int dy = (bottom - h) / 2;

                    drawable.setBounds(dx, dy, dx + w, dy + h);
                } else {
                    // Images with extreme aspect ratios may overflow the width of the bounds, but this
                    // is expected
                    final float imageAspectRatio = drawableWidth / drawableHeight;
                    // Height stays pinned to the bounds and the width grows around the center.
                    // Example: a 2:1 image in 1080x600 needs 1200 px, so overflow is 60 and bounds
                    // become -60..1140; a narrower image gives overflow 0 and is stretched.
                    float overflow = (Math.max(imageAspectRatio * (bottom - top), (right - left)) -
                            (right - left)) / 2;
                    drawable.setBounds((int) (left - overflow), top, (int) (right + overflow), bottom);
                }
                break;
            default:
                break;
        }
    }

    public boolean isGifDrawable() {
        return mPortrait instanceof GifDrawable;
    }

    private Drawable selectDrawable() {
        if (mLandscape == null) {
            return mPortrait;
        }

        if (mScaleMode == ScaleMode.FILL_HEIGHT_STRETCH_WIDTH) {
            return isPortrait() ? mPortrait : mLandscape;
        }

        if (mScaleMode == ScaleMode.STRETCH) {
            final float portraitWidth = mPortrait.getIntrinsicWidth();
            final float portraitHeight = mPortrait.getIntrinsicHeight();

            final float landscapeWidth = mLandscape.getIntrinsicWidth();
            final float landscapeHeight = mLandscape.getIntrinsicHeight();

            final float containerWidth = getBounds().width();
            final float containerHeight = getBounds().height();

            final float portraitMinDim = Math.min(portraitWidth, portraitHeight);
            final float landscapeMinDim = Math.min(landscapeWidth, landscapeHeight);
            final float containerMinDim = Math.min(containerWidth, containerHeight);

            // Dividing by the shorter side turns each size into an aspect-ratio point with one
            // coordinate equal to 1, so sizes of any resolution compare.
            final float containerWidthNorm = containerWidth / containerMinDim;
            final float containerHeightNorm = containerHeight / containerMinDim;
            final float landscapeWidthNorm = landscapeWidth / landscapeMinDim;
            final float landscapeHeightNorm = landscapeHeight / landscapeMinDim;
            final float portraitWidthNorm = portraitWidth / portraitMinDim;
            final float portraitHeightNorm = portraitHeight / portraitMinDim;

            final float dxLs = containerWidthNorm - landscapeWidthNorm;
            final float dyLs = containerHeightNorm - landscapeHeightNorm;
            final float dxPt = containerWidthNorm - portraitWidthNorm;
            final float dyPt = containerHeightNorm - portraitHeightNorm;

            // The closer point by squared distance wins, and ties go to portrait. Example:
            // container 1080x600 is (1.8, 1), landscape 1000x500 is (2, 1) at 0.04, portrait
            // 500x1000 is (1, 2) at 1.64, so landscape is drawn. Empty bounds give NaN and pick
            // portrait.
            return dxLs * dxLs + dyLs * dyLs < dxPt * dxPt + dyPt * dyPt ? mLandscape : mPortrait;
        }

        throw new IllegalStateException();
    }
}
