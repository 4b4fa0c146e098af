/*
 * attach2Window adds a new instance over the whole decor view. bang then works out the target's
 * centre in this view's coordinates, starts the target's scale-up, and drives a progress value
 * from 0 to 1 that onDraw turns into ring and dot frames. The instance removes itself at the end,
 * so each burst needs a new attach2Window call. setColors must be called before bang: the first
 * colour is the ring's, and the dots cycle through all the colours.
 */
package com.dramerio.redrawkeyboard.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

/**
 * The burst played over a view that was just liked: a ring grows from the view's centre and
 * breaks into dots that fly out and fade, while the view itself pops back to its size. The burst
 * is drawn on a full-window layer that removes itself when the burst ends.
 */
public class SmallBang extends View {

    private static final int DOTS = 12;
    /**
     * The target's scale animation and the burst both run for this many milliseconds, so they end
     * together.
     */
    private static final long DURATION = 600;

    public interface SmallBangListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Must hold at least one colour, since the ring reads index 0 and dot i reads index i modulo
     * the length.
     */
    private int[] mColors = {Color.RED, Color.RED};
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    /**
     * It is 0 before the first frame and 1 after the last, and onDraw draws nothing at either end.
     */
    private float mProgress;

    public SmallBang(Context context) {
        super(context);
    }

    public static SmallBang attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        SmallBang smallBang = new SmallBang(activity);
        root.addView(smallBang, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    public void bang(final View view, final SmallBangListener listener) {
        int[] viewLocation = new int[2];
        int[] ownLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(ownLocation);
        // Subtracting this view's own window position turns the target's window coordinates into
        // this view's canvas coordinates. A 100x60 target at (300, 500), with this view at (0,
        // 80), gives the centre (350, 450).
        mCenterX = viewLocation[0] - ownLocation[0] + view.getWidth() / 2f;
        mCenterY = viewLocation[1] - ownLocation[1] + view.getHeight() / 2f;
        // For a 100x60 target the radius is 90, so the ring grows to 90 and the dots fly out as
        // far as 135.
        mRadius = Math.max(view.getWidth(), view.getHeight()) * 0.9f;

        // The target starts at a fifth of its size and overshoots slightly past full size before
        // it settles.
        view.setScaleX(0.2f);
        view.setScaleY(0.2f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator()).start();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removed before the listener is told, so by the time onAnimationEnd runs the
                // overlay is already gone.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(SmallBang.this);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress <= 0f || mProgress >= 1f) {
            return;
        }
        // The first third draws the ring, the rest the dots.
        if (mProgress < 0.3f) {
            // t runs from 0 to 1 over this phase. At progress 0.15, t is 0.5, so the circle's
            // radius is half of mRadius and the stroke is 0.15 mRadius plus 1 px.
            float t = mProgress / 0.3f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRadius * 0.3f * (1f - t) + 1f);
            mPaint.setColor(mColors[0]);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * t, mPaint);
            return;
        }
        // At progress 0.65, t is 0.5, so the dots sit at 1.25 mRadius, have a radius of 0.06
        // mRadius and an alpha of 127.
        float t = (mProgress - 0.3f) / 0.7f;
        mPaint.setStyle(Paint.Style.FILL);
        float distance = mRadius * (1f + 0.5f * t);
        float dotRadius = mRadius * 0.12f * (1f - t);
        for (int i = 0; i < DOTS; i++) {
            // Twelve dots 30 degrees apart, the first one directly right of the centre.
            double angle = 2 * Math.PI * i / DOTS;
            mPaint.setColor(mColors[i % mColors.length]);
            // Set after setColor, because setColor also replaces the alpha.
            mPaint.setAlpha((int) (255 * (1f - t)));
            canvas.drawCircle(mCenterX + (float) (Math.cos(angle) * distance),
                    mCenterY + (float) (Math.sin(angle) * distance), dotRadius, mPaint);
        }
    }
}
