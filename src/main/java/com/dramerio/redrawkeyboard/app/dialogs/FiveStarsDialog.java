/*
 * Builds and shows a centered dialog where the user picks one to five stars, and hands each choice
 * to a RatingDialogHelper. Each show() call builds a fresh MaterialDialog, then shows it 250 ms
 * later unless the activity is finishing. StarsHolder wires the star views inside the dialog. Each
 * star swaps between an empty and a full image through a TransitionDrawable. Clicking star n fills
 * stars 1..n, then calls the helper's onRatingSelected(n) once the fill has had time to play. If
 * the default shared preferences hold no rating, a one-time hint animation plays after the first
 * layout pass.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.utils.Compat;

public class FiveStarsDialog {

    /**
     * Run from the dialog's dismiss listener whenever the dialog closes, by any path; it is read
     * at dismissal time, so it can be set after show() and may stay null.
     */
    public Runnable mDismissListener;
    private final Activity mContext;
    /**
     * Stays null until show() runs build(), and each later show() replaces it with a newly built
     * dialog.
     */
    private MaterialDialog mRatingDialog;
    private RatingDialogHelper mRatingDialogHelper;
    private boolean mShowDaily;
    /**
     * Zero means no stored rating, so initViews leaves every star empty; any other value is
     * pre-filled without animation.
     */
    private int mNumStars = 0;

    /**
     * Only stores its arguments; no view or dialog exists until show() is called.
     */
    public FiveStarsDialog(Activity context, RatingDialogHelper ratingDialogHelper, int numStars, boolean showDaily) {
        mContext = context;
        mRatingDialogHelper = ratingDialogHelper;
        mNumStars = numStars;
        mShowDaily = showDaily;
    }

    private void build() {
        mRatingDialog = new MaterialDialog.Builder(mContext)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .customView(R.layout.earn_cons_view_stars, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.run();
                        }
                    }
                })
                .positiveText(R.string.five_star_dialog_positive_text)
                .negativeText(R.string.five_star_dialog_negative_text)
                .negativeColor(ContextCompat.getColor(mContext, R.color.five_stars_dialog_negative_color))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The positive button only opens the store page through the helper; it
                        // records no rating.
                        mRatingDialogHelper.openMarket();
                    }
                })
                .build();
        // Taps outside the dialog do not close it, so it closes only through its buttons or other
        // dismiss paths.
        mRatingDialog.setCanceledOnTouchOutside(false);
        // Needs the window of the dialog that build() just created, so it must run after build().
        setDialogMargins();
        initViews();
    }


    private void setDialogMargins() {
        mRatingDialog.getWindow().setGravity(Gravity.CENTER);
        // Only tablets get the fixed width from resources; on other devices the window keeps the
        // width the dialog library gives it.
        if (mContext.getResources().getBoolean(R.bool.is_tablet_device)) {
            WindowManager.LayoutParams params = mRatingDialog.getWindow().getAttributes();
            params.width = (int) mContext.getResources().getDimension(R.dimen.five_stars_dialog_width);
            mRatingDialog.getWindow().setAttributes(params);
        }
    }

    private void initViews() {

        // Hides the message view that StarsHolder later fills with text, so that text stays
        // invisible in this dialog.
        mRatingDialog.findViewById(R.id.complete_achivement_text).setVisibility(View.GONE);
        mRatingDialog.findViewById(R.id.thankful_layout).setVisibility(View.GONE);

        // The StarsHolder constructor may start the hint animation, so it must be created after
        // the custom view exists.
        StarsHolder starsHolder = new StarsHolder(mRatingDialog.getCustomView(), mContext, mShowDaily);
        if (mNumStars != 0)
            starsHolder.setRating(mNumStars, false);
        starsHolder.setOnClickListener(mRatingDialogHelper);
    }

    /**
     * Builds synchronously, then defers only the display, so dismiss() works as soon as show()
     * returns.
     */
    public void show() {
        build();
        // Handler() binds to the calling thread's looper, so show() must be called on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.getInstance().logEvent("viewRateDialog");
                // The analytics event is logged even when the show is skipped because the activity
                // started finishing during the 250 ms wait.
                if (!mContext.isFinishing())
                    mRatingDialog.show();
            }
        }, 250);

    }

    /**
     * Does nothing if show() was never called, because the dialog is only created in build().
     */
    public void dismiss() {
        if (mRatingDialog != null)
            mRatingDialog.dismiss();
    }


    /**
     * Holds the five star views, their fill overlays and the hint hand, and tracks the last rating
     * set.
     */
    private static class StarsHolder {
        /**
         * All timings are in milliseconds; with these values clearAnimationTime is 2 × 1000 =
         * 2000.
         */
        int animationDuration = 1000;
        int delayHandler = 200;
        int decreaseAnimationDuration = 200;
        int incrementationHandler = 180;
        int clearAnimationTime = animationDuration * 2;
        public ImageView[] stars;
        public ImageView[] starsFill;
        /**
         * One drawable per star; layer 0 is the empty image and layer 1 the full one, so starting
         * the transition fills the star and resetting it empties the star.
         */
        private TransitionDrawable[] starImages;
        /**
         * Always holds a value from 0 to 5, because setRating clamps it before storing.
         */
        private int rating;
        private TextView message;
        private ImageView handImage;
        private LinearLayout starsLayout;
        private RelativeLayout dialogLayout;
        private Context mContext;
        private SharedPreferences sharedPreferences;

        public StarsHolder(View view, Context context, boolean showDaily) {
            mContext = context;
            initViews(view);
            // The size matches the five star views that initViews stores in stars, which the loop
            // walks.
            starImages = new TransitionDrawable[5];
            for (int i = 0; i < stars.length; i++) {
                starImages[i] = new TransitionDrawable(new Drawable[]{
                        Compat.getDrawable(stars[i].getContext(), R.drawable.ic_rate_empty),
                        Compat.getDrawable(stars[i].getContext(), R.drawable.ic_rate_full)
                });
                stars[i].setImageDrawable(starImages[i]);
            }
            // Reads the rating key from the default shared preferences, so the hint plays only
            // when that file holds no rating or holds 0.
            if (sharedPreferences.getInt(RatingDialogHelper.RATING_STARS, 0) == 0) {
                // Waits for layout so that starsLayout and handImage report real widths. The
                // listener removes itself on the first call, so the hint runs at most once.
                dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Uses the removal method that matches the running API level; both
                        // unregister the same listener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // After 200 ms the hand slides right over 1000 ms to the stars layout
                        // width minus half its own width. For example, a 500 px layout and a 60 px
                        // hand end at 470 px.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handImage.bringToFront();
                                handImage.animate().translationX(starsLayout.getWidth() - (handImage.getWidth() / 2))
                                        .setDuration(animationDuration).start();
                            }
                        }, delayHandler);
                        // Runs at the same time as the hand movement; both schedule their work
                        // with their own delays from this moment.
                        animateStars();
                    }
                });
            } else {
                handImage.setVisibility(View.GONE);
            }

            // Chooses the text from the showDaily flag.
            message.setText(showDaily ? R.string.daily_rate_dialog_message : R.string.complete_achievement);
        }

        /**
         * Looks up every view by id from the given custom view and also opens the default shared
         * preferences, which the constructor reads right after.
         */
        private void initViews(View view) {

            dialogLayout = view.findViewById(R.id.dialog_layout);
            starsLayout = view.findViewById(R.id.five_stars_layout);
            handImage = view.findViewById(R.id.hand_image);
            message = view.findViewById(R.id.complete_achivement_text);

            stars = new ImageView[5];
            stars[0] = view.findViewById(R.id.star1);
            stars[1] = view.findViewById(R.id.star2);
            stars[2] = view.findViewById(R.id.star3);
            stars[3] = view.findViewById(R.id.star4);
            stars[4] = view.findViewById(R.id.star5);

            // Each star is moved to the top of its parent's drawing order, so it is drawn above
            // sibling views added earlier.
            stars[0].bringToFront();
            stars[1].bringToFront();
            stars[2].bringToFront();
            stars[3].bringToFront();
            stars[4].bringToFront();

            starsFill = new ImageView[5];
            starsFill[0] = view.findViewById(R.id.star1_fill);
            starsFill[1] = view.findViewById(R.id.star2_fill);
            starsFill[2] = view.findViewById(R.id.star3_fill);
            starsFill[3] = view.findViewById(R.id.star4_fill);
            starsFill[4] = view.findViewById(R.id.star5_fill);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        /**
         * Star k, counting from 0, starts at 200 + 180k ms with a duration of 1000 − 200k ms. That
         * gives 200/1000 for star 0 and 920/200 for star 4. Every fill ends between 1120 and 1200
         * ms, well before the clear step at 2000 ms.
         */
        private void animateStars() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.star_animation);
                    animation.setDuration(animationDuration);
                    starsFill[0].setVisibility(View.VISIBLE);
                    starsFill[0].startAnimation(animation);
                }
            }, delayHandler);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.star_animation);
                    animation.setDuration(animationDuration - decreaseAnimationDuration);
                    starsFill[1].setVisibility(View.VISIBLE);
                    starsFill[1].startAnimation(animation);
                }
            }, delayHandler + incrementationHandler);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.star_animation);
                    animation.setDuration(animationDuration - (2 * decreaseAnimationDuration));
                    starsFill[2].setVisibility(View.VISIBLE);
                    starsFill[2].startAnimation(animation);
                }
            }, delayHandler + (2 * incrementationHandler));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.star_animation);
                    animation.setDuration(animationDuration - (3 * decreaseAnimationDuration));
                    starsFill[3].setVisibility(View.VISIBLE);
                    starsFill[3].startAnimation(animation);
                }
            }, delayHandler + (3 * incrementationHandler));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.star_animation);
                    animation.setDuration(animationDuration - (4 * decreaseAnimationDuration));
                    starsFill[4].setVisibility(View.VISIBLE);
                    starsFill[4].startAnimation(animation);
                }
            }, delayHandler + (4 * incrementationHandler));


            // At 2000 ms all fill overlays and the hand are hidden again. Only the hint uses them;
            // the actual rating is shown through starImages.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < stars.length; i++) {
                        starsFill[i].setVisibility(View.INVISIBLE);
                    }
                    handImage.setVisibility(View.INVISIBLE);
                }
            }, clearAnimationTime);

        }

        /**
         * Clamps the input to 0..5, for example 7 becomes 5 and -2 becomes 0. It returns the start
         * delay of the last filled star, which callers use to wait for the fill.
         */
        public int setRating(int nRating, boolean animated) {
            if (nRating < 0) {
                nRating = 0;
            } else if (nRating >= 5) {
                nRating = 5;
            }
            rating = nRating;

            // Every star is emptied first, so lowering the rating clears the stars above the new
            // value.
            for (int i = 0; i < stars.length; i++)
                starImages[i].resetTransition();

            Handler h = new Handler();
            int delay = 0;
            // When animated, star i starts a 100 ms fill at i × 25 ms, so rating 3 returns 50.
            // Without animation, or with rating 0, it fills at once and returns 0.
            for (int i = 0; i < nRating; i++) {
                if (animated) {
                    delay = i * 25;
                    final int fI = i;
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            starImages[fI].startTransition(100);
                        }
                    }, delay);
                } else {
                    starImages[i].startTransition(0);
                }
            }
            return delay;
        }

        public int getRating() {
            return rating;
        }

        /**
         * Star index i maps to rating i + 1. The callback waits the returned delay plus 300 ms;
         * for star 4 that is 75 + 300 = 375 ms, after its 100 ms fill ends at 175 ms.
         */
        public void setOnClickListener(final RatingDialogHelper ratingDialogHelper) {
            for (int i = 0; i < stars.length; i++) {
                final int rating = i + 1;
                stars[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int finalRating = setRating(rating, true);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the unclamped click value, which is always 1 to 5 here.
                                ratingDialogHelper.onRatingSelected(rating);
                            }
                        }, finalRating + 300);
                    }
                });
            }
        }
    }
}
