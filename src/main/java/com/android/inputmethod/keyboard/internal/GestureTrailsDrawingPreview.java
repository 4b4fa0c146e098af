/*
 * Keeps one Path for the current gesture trail: setPreviewPosition rebuilds it from a tracker's
 * gesture pointers, and drawPreview paints it on the drawing view's canvas. setDrawingView must be
 * called for updates to trigger redraws. The path is in the tracker's coordinates, and the drawing
 * view translates the canvas before calling drawPreview.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.common.InputPointers;

/**
 * Draws the trail of the gesture being typed, over the keyboard, in the trail colour.
 */
public final class GestureTrailsDrawingPreview {
    private final GestureTrailDrawingParams mDrawingParams;
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private View mDrawingView;

    public GestureTrailsDrawingPreview(final TypedArray mainKeyboardViewAttr) {
        mDrawingParams = new GestureTrailDrawingParams(mainKeyboardViewAttr);
        // Round caps and joins keep the corners of the polyline smooth.
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public GestureTrailDrawingParams getDrawingParams() {
        return mDrawingParams;
    }

    public void setDrawingView(final View drawingView) {
        mDrawingView = drawingView;
    }

    /** Takes the tracker's stroke; a tracker out of its gesture clears the trail. */
    public void setPreviewPosition(final PointerTracker tracker) {
        // The path is rebuilt from scratch each time, so old points never linger.
        mPath.reset();
        if (tracker.isInGesture()) {
            final InputPointers pointers = tracker.getGesturePointers();
            final int[] xs = pointers.getXCoordinates();
            final int[] ys = pointers.getYCoordinates();
            for (int i = 0; i < pointers.getPointerSize(); i++) {
                // The first point starts the path and each later point adds a straight segment; no
                // points leave the path empty.
                if (i == 0) {
                    mPath.moveTo(xs[i], ys[i]);
                } else {
                    mPath.lineTo(xs[i], ys[i]);
                }
            }
        }
        // Without a drawing view, the path changes but nothing is redrawn.
        if (mDrawingView != null) {
            mDrawingView.invalidate();
        }
    }

    public void drawPreview(final Canvas canvas) {
        // Colour and width are read at each draw, so a changed trail colour shows on the next
        // frame.
        mPaint.setColor(mDrawingParams.mTrailColor);
        mPaint.setStrokeWidth(mDrawingParams.mTrailWidth);
        canvas.drawPath(mPath, mPaint);
    }
}
