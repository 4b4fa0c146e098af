// Stand-in for the fortune wheel library's FortuneWheel view (not served): draws the items as equal
// sectors clockwise from the top, with a round "go" button (R.id.iv_go) in the middle; rotateWheelTo
// spins the wheel a few turns until the item's sector stops under the top, then calls back.
package com.timmy.fortunewheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FortuneWheel extends FrameLayout {

    private static final int TURNS = 5;
    private static final long SPIN_DURATION = 4000;

    private final WheelView mWheel;
    private final List<WheelItem> mItems = new ArrayList<>();
    private OnWheelReachTarget mOnReachTarget;

    public FortuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWheel = new WheelView(context);
        addView(mWheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView go = new ImageView(context);
        go.setId(R.id.iv_go);
        go.setImageResource(R.drawable.wheel_go);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(go, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void addWheelItems(List<WheelItem> items) {
        mItems.addAll(items);
        mWheel.invalidate();
    }

    public void setLuckyWheelReachTheTarget(OnWheelReachTarget onReachTarget) {
        mOnReachTarget = onReachTarget;
    }

    public void rotateWheelTo(int index) {
        if (mItems.isEmpty()) {
            return;
        }
        float sweep = 360f / mItems.size();
        float target = 360f - (index + 0.5f) * sweep;
        mWheel.setRotation(mWheel.getRotation() % 360f);
        ObjectAnimator spin = ObjectAnimator.ofFloat(mWheel, View.ROTATION, mWheel.getRotation(), TURNS * 360f + target);
        spin.setDuration(SPIN_DURATION);
        spin.setInterpolator(new DecelerateInterpolator());
        spin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnReachTarget != null) {
                    mOnReachTarget.onReachTarget();
                }
            }
        });
        spin.start();
    }

    private class WheelView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF mOval = new RectF();
        private final Rect mIcon = new Rect();

        WheelView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mItems.isEmpty()) {
                return;
            }
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float sweep = 360f / mItems.size();
            for (int i = 0; i < mItems.size(); i++) {
                WheelItem item = mItems.get(i);
                float start = -90f + i * sweep;
                mPaint.setColor(item.color);
                canvas.drawArc(mOval, start, sweep, true, mPaint);
                if (item.bitmap != null) {
                    double middle = Math.toRadians(start + sweep / 2f);
                    float x = cx + (float) Math.cos(middle) * radius * 0.65f;
                    float y = cy + (float) Math.sin(middle) * radius * 0.65f;
                    int half = (int) (radius * 0.15f);
                    mIcon.set((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                    canvas.drawBitmap(item.bitmap, null, mIcon, mPaint);
                }
            }
        }
    }
}
