/*
 * A FrameLayout that, besides its child previews, paints the gesture trail in its own onDraw. The
 * owner sets the trail preview, which is linked back so it can invalidate this view. The owner
 * also passes in the keyboard view's origin, so the trail, kept in keyboard view coordinates, is
 * drawn in the right place.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.common.CoordinateUtils;

/**
 * A layer over the window's content that holds key previews and more keys panels, and draws the
 * gesture trail over the keyboard view.
 */
public final class DrawingPreviewPlacerView extends FrameLayout {
    private final int[] mKeyboardViewOrigin = CoordinateUtils.newInstance();
    private GestureTrailsDrawingPreview mGestureTrailsPreview;

    public DrawingPreviewPlacerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this, the trail would never be drawn.
        setWillNotDraw(false);
    }

    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setGestureTrailsPreview(final GestureTrailsDrawingPreview preview) {
        mGestureTrailsPreview = preview;
        // Links back so the preview can invalidate this view when its trail changes.
        preview.setDrawingView(this);
    }

    public void setKeyboardViewGeometry(final int[] originCoords, final int width,
            final int height) {
        // The origin is kept in this view's own array, which onDraw reads.
        CoordinateUtils.set(mKeyboardViewOrigin, CoordinateUtils.x(originCoords),
                CoordinateUtils.y(originCoords));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // No trail is drawn until setGestureTrailsPreview has been called.
        if (mGestureTrailsPreview == null) {
            return;
        }
        final int originX = CoordinateUtils.x(mKeyboardViewOrigin);
        final int originY = CoordinateUtils.y(mKeyboardViewOrigin);
        // Shifts the canvas to the keyboard view's origin for the trail, then shifts back so later
        // drawing on the same canvas is not offset.
        canvas.translate(originX, originY);
        mGestureTrailsPreview.drawPreview(canvas);
        canvas.translate(-originX, -originY);
    }
}
