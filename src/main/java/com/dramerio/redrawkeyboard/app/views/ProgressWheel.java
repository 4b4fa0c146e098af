/*
 * Draws an endless loading arc. Each frame advances the angle by the real time elapsed since the
 * last frame, draws a 90° arc, and schedules the next frame while spinning and visible. Size
 * follows the radius and bar width, and the bounds are recomputed on size or radius changes.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless loading indicator: an arc that turns around a circle while the view is shown.
 */
public class ProgressWheel extends View {

    /**
     * The rotation speed is measured in elapsed time, so it stays the same at any frame rate.
     */
    private static final float DEGREES_PER_SECOND = 270f;
    private static final float ARC_LENGTH = 90f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    /**
     * Both radius and bar width are stored in pixels.
     */
    private int mCircleRadius;
    private int mBarWidth;
    private float mAngle;
    private long mLastTime;
    private boolean mSpinning = true;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults of 28 dp and 4 dp are converted to pixels using the screen density.
        mCircleRadius = Math.round(28 * density);
        mBarWidth = Math.round(4 * density);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarPaint.setColor(Color.WHITE);
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        mCircleRadius = radius;
        updateBounds();
        invalidate();
    }

    public void spin() {
        // Resetting the timestamp makes the next frame start from the current angle instead of
        // jumping over the time since the last spin.
        mLastTime = 0;
        mSpinning = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is the diameter plus one bar width, so half a stroke fits on each side.
        // Only horizontal padding is added, for both dimensions.
        int size = mCircleRadius * 2 + mBarWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * The circle is centred and shrunk to fit the view when the radius is too large.
     */
    private void updateBounds() {
        // The bar width is subtracted so the stroke stays inside the view. Radius 56 in a 40 × 60
        // view becomes (40 − 4) / 2 = 18.
        float radius = Math.min(mCircleRadius, (Math.min(getWidth(), getHeight()) - mBarWidth) / 2f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mCircleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSpinning) {
            long now = SystemClock.uptimeMillis();
            // A zero timestamp marks the first frame, which only records the time. For a later 16
            // ms frame, the arc advances 16 × 270 / 1000 = 4.32°.
            if (mLastTime != 0) {
                mAngle = (mAngle + (now - mLastTime) * DEGREES_PER_SECOND / 1000f) % 360f;
            }
            mLastTime = now;
        }
        // The start is shifted by −90° so an angle of 0 places the arc at the top of the circle.
        canvas.drawArc(mCircleBounds, mAngle - 90f, ARC_LENGTH, false, mBarPaint);
        if (mSpinning && getVisibility() == VISIBLE) {
            // The next frame is requested only while spinning and visible, so a hidden wheel stops
            // redrawing.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Time spent hidden is dropped, so the arc resumes where it stopped instead of
            // jumping.
            mLastTime = 0;
            invalidate();
        }
    }
}
