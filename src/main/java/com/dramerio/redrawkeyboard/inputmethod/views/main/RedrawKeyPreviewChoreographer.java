/*
 * Pools and positions key preview popups above pressed keys, inside one shared parent view.
 * showKeyPreview gets a view from getKeyPreviewView, which returns the view already showing that
 * key, else a free pooled view, else a newly inflated one; it then sizes and places that view and
 * starts its show. Views move between the two collections only through the listener callbacks: a
 * started show puts a view in the showing map, and a finished hide returns it to the free deque.
 * The theme, typeface and text size setters update every pooled view and are remembered for views
 * inflated later. setKeyboardTheme must run before the first preview is inflated.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.MathUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class RedrawKeyPreviewChoreographer implements RedrawKeyPreview.PreviewAnimationListener {
    /**
     * Hidden views waiting for reuse. add appends to the tail and poll takes from the head, so the
     * oldest freed view is reused first.
     */
    private final Deque<RedrawKeyPreview> mFreeKeyPreviewViews = new ArrayDeque<>();
    /**
     * At most one view per key; a view enters this map only once its show has started.
     */
    private final Map<Key, RedrawKeyPreview> mShowingKeyPreviewViews = new HashMap<>();
    private final ViewGroup mKeyPreviewsParentView;
    private KeyboardThemeResources mThemeResources;
    private float mPreviewLabelTextSize;
    private Typeface mTypeface;

    public RedrawKeyPreviewChoreographer(final ViewGroup previewsParent) {
        mKeyPreviewsParentView = previewsParent;
    }

    public void setKeyboardTheme(final KeyboardThemeResources theme) {
        for (final RedrawKeyPreview freeKeyPreviewView : mFreeKeyPreviewViews)
            freeKeyPreviewView.setKeyboardTheme(theme);
        for (final RedrawKeyPreview keyPreviewView : mShowingKeyPreviewViews.values())
            keyPreviewView.setKeyboardTheme(theme);
        mThemeResources = theme;
    }

    public void setPreviewLabelTypeface(Typeface typeface) {
        for (final RedrawKeyPreview freeKeyPreviewView : mFreeKeyPreviewViews)
            freeKeyPreviewView.setTypeface(typeface);
        for (final RedrawKeyPreview keyPreviewView : mShowingKeyPreviewViews.values())
            keyPreviewView.setTypeface(typeface);
        mTypeface = typeface;
    }

    public void setPreviewLabelTextSize(float textSize) {
        for (final RedrawKeyPreview freeKeyPreviewView : mFreeKeyPreviewViews)
            freeKeyPreviewView.setLabelTextSize(textSize);
        for (final RedrawKeyPreview keyPreviewView : mShowingKeyPreviewViews.values())
            keyPreviewView.setLabelTextSize(textSize);
        mPreviewLabelTextSize = textSize;
    }

    public void showKeyPreview(Key key, int[] coordinatesOrigin, int keyboardWidth, boolean withAnimation) {
        RedrawKeyPreview keyPreviewView = getKeyPreviewView(key);
        if (keyPreviewView == null)
            return;

        keyPreviewView.setKey(key);

        // Unspecified specs give the label's natural size, which is used below as a lower bound on
        // the layout size.
        keyPreviewView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final float previewWidth;
        final float previewHeight;

        // Portrait example: for a 100x150 key, the preview is 130x180. Landscape example: for the
        // same key, the width is 90 and the height is max(90, 165) = 165.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            previewWidth = key.getWidth() * 1.3f;
            previewHeight = key.getHeight() * 1.2f;
        } else {
            previewWidth = key.getWidth() * 0.9f;
            previewHeight = Math.max(previewWidth, key.getHeight() * 1.1f);
        }

        final float layoutWidth = Math.max(previewWidth, keyPreviewView.getMeasuredWidth());
        final float layoutHeight = Math.max(previewHeight, keyPreviewView.getMeasuredHeight());

        // The extra width is split evenly on both sides. With a 130-wide preview over a 100-wide
        // key, the left edge moves 15 px left of the key.
        final float centeringAdjustmentX = layoutWidth - key.getWidth();

        final float layoutLeft = CoordinateUtils.x(coordinatesOrigin) + key.getX() - centeringAdjustmentX / 2;
        // The preview's bottom edge sits on the key's top edge.
        final float layoutTop = CoordinateUtils.y(coordinatesOrigin) + key.getY() - layoutHeight;
        // Keep the preview horizontally inside the keyboard
        final float adjustedLeft = MathUtils.clamp(layoutLeft, CoordinateUtils.x(coordinatesOrigin),
                CoordinateUtils.x(coordinatesOrigin) + keyboardWidth - layoutWidth);
        final float adjustedTop = layoutTop;
        // Clamp example: with origin x 0, keyboardWidth 1000 and layoutWidth 130, a computed left
        // of -15 becomes 0, and any left above 870 becomes 870.
        ViewLayoutUtils.placeViewAt(keyPreviewView, (int) adjustedLeft, (int) adjustedTop, (int) layoutWidth,
                (int) layoutHeight);
        // A bottom-center pivot makes the animators' transforms grow out of, and shrink back into,
        // the key.
        keyPreviewView.setPivotX(layoutWidth / 2);
        keyPreviewView.setPivotY(layoutHeight);
        keyPreviewView.show(withAnimation);
    }

    public void dismissKeyPreview(Key key, boolean animate) {
        // A key whose show has not yet started is not in the map, so nothing is dismissed for it.
        final RedrawKeyPreview keyPreviewView = mShowingKeyPreviewViews.get(key);
        if (keyPreviewView == null)
            return;
        keyPreviewView.hide(animate);
    }

    @Override
    public void onStartedShowAnimation(final RedrawKeyPreview keyPreviewView) {
        keyPreviewView.setVisibility(View.VISIBLE);
        // getKeyPreviewView removed a reused view from the map, so this call puts it back.
        mShowingKeyPreviewViews.put(keyPreviewView.getKey(), keyPreviewView);
    }

    @Override
    public void onFinishedShowAnimation(final RedrawKeyPreview keyPreviewView) {
    }

    @Override
    public void onStartedHideAnimation(final RedrawKeyPreview keyPreviewView) {
    }

    @Override
    public void onFinishedHideAnimation(final RedrawKeyPreview keyPreviewView) {
        // Removed from the map before it is pooled, so a view is never in both collections.
        mShowingKeyPreviewViews.remove(keyPreviewView.getKey());
        keyPreviewView.setVisibility(View.INVISIBLE);
        mFreeKeyPreviewViews.add(keyPreviewView);
    }

    private RedrawKeyPreview getKeyPreviewView(final Key key) {
        // Removing the view here lets a repeat press on the same key reuse its view without
        // creating a duplicate entry.
        RedrawKeyPreview keyPreviewView = mShowingKeyPreviewViews.remove(key);
        if (keyPreviewView != null)
            return keyPreviewView;

        keyPreviewView = mFreeKeyPreviewViews.poll();
        if (keyPreviewView != null)
            return keyPreviewView;

        keyPreviewView = RedrawKeyPreview.inflate(getContext(), mKeyPreviewsParentView);
        // Applies the remembered settings so that a new view matches the existing pooled views.
        keyPreviewView.setKeyboardTheme(mThemeResources);
        keyPreviewView.setLabelTextSize(mPreviewLabelTextSize);
        keyPreviewView.setTypeface(mTypeface);
        keyPreviewView.setAnimationListener(this);
        // Added with zero size; showKeyPreview then places and sizes the view through placeViewAt.
        mKeyPreviewsParentView.addView(keyPreviewView, ViewLayoutUtils.newLayoutParam(
                mKeyPreviewsParentView, 0, 0));
        return keyPreviewView;
    }

    private Context getContext() {
        return mKeyPreviewsParentView.getContext();
    }
}
