/*
 * Shows a row of five tappable star images whose filled halves reflect a rating from 0 to 5.
 * Tapping a star reports its rating to the listener and then redraws the row. setRating also
 * stores the rating, so playRateAnimation can briefly pop in every star and then go back to that
 * rating. The layout must be inflated and the holders built before any rating is set, which init
 * does in that order.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramerio.redrawkeyboard.R;

public class FiveStarRatingView extends LinearLayout {
    private RatingSelectionListener mRatingSelectionListener;

    /**
     * One holder per star, in index order: mStars[i] wraps the star whose rating is i + 1.
     */
    private StarViewHolder[] mStars;

    /**
     * The last rating applied by setRating; playRateAnimation restores it once its animation ends.
     */
    private int mCurrentRating;

    public FiveStarRatingView(Context context) {
        super(context);
        init(context);
    }

    public FiveStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FiveStarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setRatingSelectionListener(RatingSelectionListener listener) {
        mRatingSelectionListener = listener;
    }

    /**
     * Accepts 0 through 5 and throws otherwise. The first rating stars get their full image shown;
     * the rest get it made INVISIBLE, so they keep their space. For example, 3 shows indexes 0 to
     * 2 and hides 3 and 4. The empty images are not changed here.
     */
    public void setRating(int rating) {
        if (rating < 0 || rating > 5) {
            throw new IllegalArgumentException();
        }

        mCurrentRating = rating;

        for (int i = 0; i < mStars.length; i++) {
            mStars[i].full.setVisibility((i < rating) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sets every full star to scale 0 and makes it visible, then grows each one to full size with
     * an overshoot, one after another.
     */
    public void playRateAnimation() {
        for (int i = 0; i < mStars.length; i++) {
            final View full = mStars[i].full;
            full.setScaleX(0);
            full.setScaleY(0);
            full.setVisibility(View.VISIBLE);

            // Star i starts after 500 + 200*i ms and runs for 300 ms. The last star (i = 4) starts
            // at 1300 ms and finishes at 1600 ms.
            ViewPropertyAnimator viewPropertyAnimator = full.animate().
                    setStartDelay(500 + 200 * i).
                    setDuration(300).
                    setInterpolator(new OvershootInterpolator()).
                    scaleX(1.0f).
                    scaleY(1.0f);

            // Only the last star, which finishes last, gets an end listener. About 500 ms after it
            // ends, setRating hides the stars beyond mCurrentRating again.
            if (i == mStars.length - 1) {
                viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRating(mCurrentRating);
                            }
                        }, 500);
                    }
                });
            }

            viewPropertyAnimator.start();
        }
    }

    private void init(Context context) {
        // Inflating comes first because initStarViews looks up the star ids inside the inflated
        // layout; setRating(0) then needs mStars to be filled.
        inflate(context, R.layout.view_five_stars_rating, this);
        initStarViews();
        setRating(0);
    }

    private void initStarViews() {
        final int[] starIds = {
                R.id.star_0,
                R.id.star_1,
                R.id.star_2,
                R.id.star_3,
                R.id.star_4
        };
        mStars = new StarViewHolder[starIds.length];

        for (int i = 0; i < starIds.length; i++) {
            mStars[i] = new StarViewHolder((ViewGroup) findViewById(starIds[i]));

            // Star index i stands for rating i + 1, so the first star means 1 and the fifth means
            // 5.
            final int rating = i + 1;
            mStars[i].root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing: the displayed rating changes only
                    // after the listener has been told.
                    if (mRatingSelectionListener != null) {
                        mRatingSelectionListener.onRatingSelected(rating);
                        setRating(rating);
                    }
                }
            });
        }
    }

    /**
     * Groups a star's tap target (root) with the full and empty images found inside it.
     */
    private static class StarViewHolder {
        public final ViewGroup root;
        public final ImageView full;
        public final ImageView empty;

        public StarViewHolder(ViewGroup root) {
            this.root = root;
            full = (ImageView) root.findViewById(R.id.full);
            empty = (ImageView) root.findViewById(R.id.empty);
        }
    }

    public interface RatingSelectionListener {
        void onRatingSelected(int rating);
    }
}
