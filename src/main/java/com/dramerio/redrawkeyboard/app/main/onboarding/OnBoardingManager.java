/*
 * Drives a numbered overlay tutorial on the main activity and a chest-opening sequence that pays
 * out coins. Both paths share mCurrentStep. onStepCompleted advances or ends it,
 * sendOnStepChangedNotification passes it to onBoardingStepChanged, and each step branch there
 * sets up views and often calls back into onStepCompleted, either directly or from an animation or
 * a tap. startTutorial begins the first-run path at step 0 or 1. startRewardAnimation jumps to
 * step 4 with mStartedRewardAnimation set, which changes how claims, taps and the last step
 * behave. initViews must run before any step logic because the view fields are looked up there,
 * and both entry points call it first.
 */
package com.dramerio.redrawkeyboard.app.main.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.CustomEditText;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends ScrollView but works on views found through mActivity rather than on children of its
 * own; getContext and getResources come from the activity passed to super.
 */
public class OnBoardingManager extends ScrollView {

    /**
     * Step numbers stored in mCurrentStep. The increment path in onStepCompleted turns 2 into 4,
     * so STEP_2 and STEP_3 are skipped when stepping forward from STEP_1.
     */
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;
    public static final int STEP_7 = 7;
    public static final int STEP_8 = 8;
    public static final int STEP_9 = 9;
    public static final int STEP_10 = 10;
    public static final int STEP_11 = 11;
    public static final int STEP_12 = 12;
    /**
     * Equals STEP_9. A notification for step 9 therefore runs both the STEP_9 branch
     * (colorRedrawWord) and the STEP_FINISH branch (hideTutorial and preference updates) in
     * onBoardingStepChanged, and onStepCompleted treats reaching 9 as the end.
     */
    public static final int STEP_FINISH = 9;
    /**
     * Cast from the BaseActivity given to the constructor, so any other activity type throws
     * ClassCastException there.
     */
    private final MainActivity mActivity;
    private FrameLayout mTutorialLayout;
    /**
     * Step cursor shared by onStepCompleted, onBoardingStepChanged, the tap listeners and the
     * animation callbacks; it starts at 0 (STEP_0).
     */
    private int mCurrentStep;
    /**
     * Set when the reward sequence takes its end branch in onStepCompleted.
     * finishDailyRewardAnimation clears it so that branch can still fire from step 7.
     */
    private boolean mRewardAnimationCompleted;
    /**
     * True while the sequence started by startRewardAnimation runs. It switches
     * claimDailyRewardCoins to the daily reward, makes STEP_4 measure the toolbar chest, and lets
     * step 7 end the sequence at step 9.
     */
    private boolean mStartedRewardAnimation;
    /**
     * Starts true in the constructor, so isTutorialRunning reports false and the step-0 tap and
     * back-key handlers do nothing until startTutorial clears it.
     */
    private boolean mBoardingCompleted;
    private ImageView mChestView;
    private ImageView mBigChestView;
    /**
     * Toolbar chest target in screen pixels. X is the chest's horizontal center and Y is half its
     * height above its top edge. Example: a 48x48 chest at (900, 60) gives (924, 36).
     */
    private int mToolbarChestYLocationInWindow;
    private int mToolbarChestXLocationInWindow;
    /**
     * Toolbar coin view; its window position is the end point of every flying-coin curve.
     */
    private FrameLayout mCoinsView;
    private ImageView mChestCoin15;
    private ImageView mChestCoin14;
    private ImageView mChestCoin3;
    private ImageView mChestCoin2;
    private ImageView mChestCoin1;
    private ImageView mChestCoin4;
    private ImageView mChestCoin5;
    private ImageView mChestCoin6;
    private ImageView mChestCoin7;
    private ImageView mChestCoin9;
    private ImageView mChestCoin8;
    private ImageView mChestCoin10;
    private ImageView mChestCoin11;
    private ImageView mChestCoin12;
    private ImageView mChestCoin13;
    private ImageView mChestCoin16;
    private LinearLayout mTutorialDailyRewardLayout;
    private LinearLayout mTutorialRewardAdLayout;
    private LinearLayout mTutorialDailyRewardLayoutSecondPart;
    private TextView mRewardDailyLabel;
    private TextView mRewardDailyTimer;
    private TextView mTutorialDailyValue;
    /**
     * Half the display size, set by computeScreenDimensions; for example 1080x1920 gives (540,
     * 960). Used as the big chest's center and the coins' start point, and zero until that method
     * runs.
     */
    private int screenCenterX;
    private int screenCenterY;
    private CustomEditText mEditText;
    /**
     * Text typed during the test keyboard step. getSimpleInput trims it to the part that matches
     * the start of the word and writes that back here.
     */
    private String mInputedText;
    /**
     * On the test field at step 0, the back key does the same as tapping the overlay: it advances
     * to step 1, hides the keyboard and removes itself so it fires only once.
     */
    private final Runnable editTextBackListener = new Runnable() {
        @Override
        public void run() {
            if (!mBoardingCompleted && mCurrentStep == 0) {
                onStepCompleted();
                mActivity.hideKeyboard();
                mEditText.setBackKeyListener(null);
            }
        }
    };
    /**
     * Dimmed overlay view; its click listener, set in initViews, ends step 0.
     */
    private View mOverlay;
    // Guards against starting the big chest to toolbar animation more than once
    private boolean mBigChestToToolbarAnimStarted = false;

    /**
     * Chooses the screen name form logged by trackScreen; startTutorial sets it before the log
     * call.
     */
    private boolean mFirstRun = false;
    /**
     * Decides whether the chest frame animation plays in the reward sequence. startRewardAnimation
     * computes it from whether the availability value matches one of the two CashierManager
     * sentinel constants.
     */
    private boolean isDailyRewardClaimable;
    /**
     * When true, chest and reward-card taps advance the step instead of claiming coins, and STEP_1
     * and onBackPressed skip their reward handling. initViews and startRewardAnimation reset it to
     * false.
     */
    private boolean mDrawerTutorial = false;


    /**
     * Only stores the activity; initViews looks up the views later.
     */
    public OnBoardingManager(final BaseActivity activity) {
        super(activity);
        mActivity = (MainActivity) activity;
        mBoardingCompleted = true;
    }

    /**
     * Inflates the onboarding overlay into the activity's fl_onboarding_layout container and
     * caches its views. The null check on mTutorialLayout makes repeated calls no-ops, so
     * startTutorial and startRewardAnimation can both call it.
     */
    public void initViews() {
        if (mTutorialLayout != null) {
            return; //already initialized
        }

        final ViewGroup overlay = (ViewGroup) mActivity.findViewById(R.id.fl_onboarding_layout);
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Explicit MATCH_PARENT params make the overlay fill the whole container whatever the
        // inflated root declares.
        overlay.addView(inflater.inflate(R.layout.onboarding_layout, overlay, false),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mOverlay = mActivity.findViewById(R.id.overlay);
        mCoinsView = (FrameLayout) mActivity.findViewById(R.id.abar_image_coin);
        mChestView = (ImageView) mActivity.findViewById(R.id.image_chest);
        mTutorialLayout = (FrameLayout) mActivity.findViewById(R.id.hand_overlay);
        mBigChestView = (ImageView) mActivity.findViewById(R.id.big_chest_view);
        mChestCoin1 = (ImageView) mActivity.findViewById(R.id.chest_coin_1);
        mChestCoin2 = (ImageView) mActivity.findViewById(R.id.chest_coin_2);
        mChestCoin3 = (ImageView) mActivity.findViewById(R.id.chest_coin_3);
        mChestCoin4 = (ImageView) mActivity.findViewById(R.id.chest_coin_4);
        mChestCoin5 = (ImageView) mActivity.findViewById(R.id.chest_coin_5);
        mChestCoin6 = (ImageView) mActivity.findViewById(R.id.chest_coin_6);
        mChestCoin7 = (ImageView) mActivity.findViewById(R.id.chest_coin_7);
        mChestCoin8 = (ImageView) mActivity.findViewById(R.id.chest_coin_8);
        mChestCoin9 = (ImageView) mActivity.findViewById(R.id.chest_coin_9);
        mChestCoin10 = (ImageView) mActivity.findViewById(R.id.chest_coin_10);
        mChestCoin11 = (ImageView) mActivity.findViewById(R.id.chest_coin_11);
        mChestCoin12 = (ImageView) mActivity.findViewById(R.id.chest_coin_12);
        mChestCoin13 = (ImageView) mActivity.findViewById(R.id.chest_coin_13);
        mChestCoin14 = (ImageView) mActivity.findViewById(R.id.chest_coin_14);
        mChestCoin15 = (ImageView) mActivity.findViewById(R.id.chest_coin_15);
        mChestCoin16 = (ImageView) mActivity.findViewById(R.id.chest_coin_16);
        mTutorialDailyRewardLayout = (LinearLayout) mActivity.findViewById(R.id.tutorial_daily_reward_layout);
        mTutorialDailyRewardLayoutSecondPart = (LinearLayout) mActivity.findViewById(R.id.reward_daily_second_part);
        mRewardDailyLabel = (TextView) mActivity.findViewById(R.id.reward_daily_label);
        mRewardDailyTimer = (TextView) mActivity.findViewById(R.id.reward_daily_label_timer);
        mTutorialRewardAdLayout = (LinearLayout) mActivity.findViewById(R.id.tutorial_reward_ad_layout);
        mTutorialDailyValue = (TextView) mActivity.findViewById(R.id.onboarding_daily_value);

        // Test field. Its input extras carry the onboarding flag for the keyboard, and its back
        // key can end step 0.
        mEditText = (CustomEditText) mActivity.findViewById(R.id.edit_text);

        // Tapping the overlay is the way out of step 0. The tap is ignored at every other step,
        // and also while mBoardingCompleted is still true during the startup delay.
        mOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mBoardingCompleted && mCurrentStep == STEP_0) {
                    onStepCompleted();
                    mActivity.hideKeyboard();
                    mEditText.setBackKeyListener(null);
                }
            }
        });

        mDrawerTutorial = false;
    }

    public void computeScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        Point sizePoint = new Point();
        display.getSize(sizePoint);

        // Integer division, so an odd width such as 1081 gives a center of 540.
        screenCenterX = sizePoint.x / 2;
        screenCenterY = sizePoint.y / 2;
    }

    /**
     * Entry point for the first-run tutorial. From step 0 it either prepares the test keyboard or,
     * if that was already shown, jumps straight to step 1. Any other current step only gets the
     * common setup.
     */
    public void startTutorial() {
        initViews();

        mFirstRun = true;

        trackScreen();

        onStart();

        if (mCurrentStep == STEP_0) {
            if (!RedrawPreferences.getInstance().hasShowedTestKb()) {
                // getInputExtras(true) creates the bundle if needed; its contents reach the input
                // method through the editor info. onStepCompleted sets this flag back to false at
                // the finish.
                mEditText.getInputExtras(true).putBoolean("com.redrawkeyboard.ONBOARDING_MODE", true);
                mEditText.setBackKeyListener(editTextBackListener);
                // For 1500 ms mBoardingCompleted stays true, so overlay taps and the back key are
                // ignored. The preference is saved only once the delay has passed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RedrawPreferences.getInstance().setShowedTestKb(true);
                        mBoardingCompleted = false;
                    }
                }, 1500);
            } else {
                // The test keyboard was already shown, so step 0 is skipped and the step-1 chest
                // sequence starts directly.
                mBoardingCompleted = false;
                mCurrentStep = STEP_1;
                sendOnStepChangedNotification();
            }
        }
    }

    public int returnCurrentStep() {
        return mCurrentStep;
    }

    /**
     * Logs the screen named tutorial. When mFirstRun is false it also passes drawer as the screen
     * class.
     */
    public void trackScreen() {

        if (mFirstRun) {
            final String screenName = "tutorial";
            Analytics.getInstance().logScreen(screenName);
        } else {
            final String screenName = "tutorial";
            final String screenClass = "drawer";

            Analytics.getInstance().logScreen(screenClass, screenName);
        }

    }

    /**
     * Entry point for the daily reward sequence. It resets the reward flags, shows either the
     * received label or a countdown, sets the cursor to STEP_4 and notifies after 500 ms. That
     * notification then runs the chest-open, reward card and coin steps.
     */
    public void startRewardAnimation() {
        initViews();
        mActivity.disableDrawerInteraction();
        mDrawerTutorial = false;

        long time = getDailyRewardAvailability();

        // Only the two sentinel results set this. Any other value is a remaining time in
        // milliseconds, which setDailyTimer turns into a countdown.
        isDailyRewardClaimable = time == CashierManager.REWARD_AVAILABLE || time == CashierManager.REWARD_UNAVAILABLE;

        setDailyTimer(time);

        mCurrentStep = STEP_4;
        mTutorialLayout.setVisibility(VISIBLE);
        mStartedRewardAnimation = true;
        mRewardAnimationCompleted = false;
        // Reset so that the last coin of a new run can start the chest-to-toolbar flight again.
        mBigChestToToolbarAnimStarted = false;

        // Notifies 500 ms later rather than at once, so STEP_4's view work runs after the overlay
        // has been made visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendOnStepChangedNotification();
            }
        }, 500);
    }

    /**
     * Blocks the navigation drawer while the tutorial runs; hideTutorial enables it again.
     */
    public void onStart() {
        mActivity.disableDrawerInteraction();
    }

    /**
     * True from when startTutorial clears mBoardingCompleted until the finish branch of
     * onStepCompleted sets it again. The reward sequence on its own never clears it.
     */
    public boolean isTutorialRunning() {
        return !mBoardingCompleted;
    }

    /**
     * Central step advance, with three cases checked in order. Reaching STEP_FINISH while the
     * tutorial runs ends it. Step 7 of an unfinished reward sequence jumps to 9. Anything else
     * adds one and turns 2 into 4. Example: from step 1 the cursor goes to 2 and then 4, and
     * STEP_4 calls straight back here to reach 5.
     */
    public void onStepCompleted() {
        if (!mBoardingCompleted && mCurrentStep == STEP_FINISH) {
            mBoardingCompleted = true;
            if (mEditText != null) {
                // Clears the onboarding flag that startTutorial put in the field's input extras.
                mEditText.getInputExtras(true).putBoolean("com.redrawkeyboard.ONBOARDING_MODE", false);
            }
            sendOnStepChangedNotification();
        } else if (mStartedRewardAnimation && !mRewardAnimationCompleted && mCurrentStep == STEP_7) {
            // The flags are set before notifying. The step-9 notification then hides the tutorial,
            // and later calls no longer match this branch.
            mCurrentStep = STEP_9; //always finish tutorial when these animation is over
            mRewardAnimationCompleted = true;
            mStartedRewardAnimation = false;
            sendOnStepChangedNotification();

            // When the rating helper returns null, an interstitial is requested instead, so at
            // most one of the two follows the reward.
            if (RatingDialogHelper.maybeShowDailyDialog(mActivity) == null) {
                mActivity.showInterstitial("open-store", null);
            }
        } else {
            // Plain advance. mBoardingCompleted starts true and the reward sequence never clears
            // it, so in that sequence steps 4, 5 and 6 always land here.
            ++mCurrentStep;

            if (mCurrentStep == STEP_2) {
                mCurrentStep = STEP_4;
            }

            sendOnStepChangedNotification();
        }
    }

    /**
     * Re-dispatches the current step. It is called after each cursor change so that
     * onBoardingStepChanged runs the matching branch.
     */
    public void sendOnStepChangedNotification() {
        onBoardingStepChanged(mCurrentStep);
    }

    /**
     * Runs the setup for newStep. The checks are separate ifs rather than else-ifs, so one call
     * can match two of them (step 9 matches STEP_9 and STEP_FINISH). Several branches call
     * onStepCompleted, which re-enters this method before the outer call returns.
     */
    public void onBoardingStepChanged(final int newStep) {
        if (newStep == STEP_1) {
            // STEP_1 waits 500 ms and expands the app bar without animation. It then posts a
            // second runnable, so the toolbar chest is measured on a later pass, after the
            // expansion.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Expand abar
                    final AppBarLayout abLayout = (AppBarLayout) mActivity.findViewById(R.id.app_bar);
                    abLayout.setExpanded(true, false);
                    mTutorialLayout.setVisibility(VISIBLE);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            abLayout.setExpanded(true, false);
                            computeScreenDimensions();

                            int[] loc = new int[2];
                            // Looked up again rather than reusing the field; its position is
                            // stored as the target for the coin and chest flights.
                            mChestView = (ImageView) mActivity.findViewById(R.id.image_chest);
                            mChestView.getLocationOnScreen(loc);
                            mToolbarChestXLocationInWindow = loc[0] + mChestView.getWidth() / 2;
                            mToolbarChestYLocationInWindow = loc[1] - mChestView.getHeight() / 2;

                            // Step 12 only claims the achievement. Otherwise, unless
                            // mDrawerTutorial is set, the first-run reward is claimed, which runs
                            // steps 2, 4 and 5 synchronously and starts the chest animation. The
                            // cursor is then overwritten with STEP_8 to show the finish dialog.
                            if (mCurrentStep == STEP_12) {
                                GoogleApiHelper.getInstance().claimAchievement(mActivity.getResources().getString(R.string.achievement_pioneer), true);
                            } else {

                                if (!mDrawerTutorial) {
                                    claimDailyRewardCoins();
                                }
                                mBigChestView.setVisibility(GONE);
                                mCurrentStep = STEP_8;
                                onBoardingStepChanged(mCurrentStep);
                            }

                        }
                    });
                }
            }, 500);
        }

        // STEP_4 resets the big chest to its closed image and clears the tap listeners left by an
        // earlier STEP_6. It then advances straight to STEP_5 without waiting.
        if (newStep == STEP_4) {
            mBigChestView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_chest_big_closed));
            mBigChestView.setVisibility(VISIBLE);
            // Only the reward sequence measures the toolbar chest here; the first-run path
            // measures it in STEP_1.
            if (mStartedRewardAnimation) {
                computeScreenDimensions();

                int[] loc = new int[2];
                mChestView.getLocationOnScreen(loc);
                mToolbarChestXLocationInWindow = loc[0] + mChestView.getWidth() / 2;
                mToolbarChestYLocationInWindow = loc[1] - mChestView.getHeight() / 2;
            }

            mTutorialLayout.setOnClickListener(null);
            mBigChestView.setOnClickListener(null);

            onStepCompleted();
        }

        // STEP_5 plays the chest opening; the animation's end callback moves to STEP_6.
        if (newStep == STEP_5) {
            startChestOpenAnimation(mBigChestView);
        }

        // STEP_6 shows the reward card and waits for a tap. In the reward sequence the value shown
        // is the current daily amount; in the first-run flow it is the fixed onboarding reward
        // resource.
        if (newStep == STEP_6) {
            mTutorialRewardAdLayout.setVisibility(VISIBLE);
            if (mStartedRewardAnimation) {
                mTutorialDailyValue.setText(String.valueOf(RewardModel.checkDailyCoinsValue(getContext())));
            } else {
                mTutorialDailyValue.setText(String.valueOf(getResources().getInteger(R.integer.reward_on_boarding_value)));
            }
            // During the reward sequence, a tap outside the chest and card skips the coin flight
            // and finishes at once. In the first-run flow the tap does nothing.
            mTutorialLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStartedRewardAnimation) {
                        finishDailyRewardAnimation();
                    }
                }
            });

            // Chest and card taps claim the reward, which advances to STEP_7 on success. If
            // mDrawerTutorial is set, they only advance the step.
            mBigChestView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mDrawerTutorial) {
                        claimDailyRewardCoins();
                    } else {
                        onStepCompleted();
                    }
                }
            });
            mTutorialDailyRewardLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mDrawerTutorial) {
                        claimDailyRewardCoins();
                    } else {
                        onStepCompleted();
                    }
                }
            });
        }

        // STEP_7 shows all 16 coins and launches each along its own curve toward the toolbar coin
        // view, with start delays spread from 0 to 400 ms.
        if (newStep == STEP_7) {
            mChestCoin1.setVisibility(VISIBLE);
            mChestCoin2.setVisibility(VISIBLE);
            mChestCoin3.setVisibility(VISIBLE);
            mChestCoin4.setVisibility(VISIBLE);
            mChestCoin5.setVisibility(VISIBLE);
            mChestCoin6.setVisibility(VISIBLE);
            mChestCoin7.setVisibility(VISIBLE);
            mChestCoin8.setVisibility(VISIBLE);
            mChestCoin9.setVisibility(VISIBLE);
            mChestCoin10.setVisibility(VISIBLE);
            mChestCoin11.setVisibility(VISIBLE);
            mChestCoin12.setVisibility(VISIBLE);
            mChestCoin13.setVisibility(VISIBLE);
            mChestCoin14.setVisibility(VISIBLE);
            mChestCoin15.setVisibility(VISIBLE);
            mChestCoin16.setVisibility(VISIBLE);
            mTutorialRewardAdLayout.setVisibility(GONE);


            // Each curve's control point sits beside the big chest. X is the center minus or plus
            // half the chest width and a per-coin margin; Y lies above the chest top by another
            // margin. Example: center (540, 960), a 300x300 chest and margins of 40 and 20 give
            // (350, 790).
            startCoinsToToolbarAnimation(mChestCoin1, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin1_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin1_vertical_margin)), 0, false);

            startCoinsToToolbarAnimation(mChestCoin2, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin2_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin2_vertical_margin)), 50, false);

            startCoinsToToolbarAnimation(mChestCoin3, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin3_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin3_vertical_margin)), 100, false);

            startCoinsToToolbarAnimation(mChestCoin4, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin4_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin4_vertical_margin)), 150, false);

            startCoinsToToolbarAnimation(mChestCoin5, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin5_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin5_vertical_margin)), 200, false);

            startCoinsToToolbarAnimation(mChestCoin6, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin6_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin6_vertical_margin)), 250, false);

            startCoinsToToolbarAnimation(mChestCoin7, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin7_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin7_vertical_margin)), 300, false);

            startCoinsToToolbarAnimation(mChestCoin8, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin8_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin8_vertical_margin)), 350, false);

            // Coin 9 is the only one passed lastAnimation true, and its end starts the big chest
            // flight, which then completes step 7. Coin 11 has the same 400 ms delay but triggers
            // nothing.
            startCoinsToToolbarAnimation(mChestCoin9, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin9_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin9_vertical_margin)), 400, true);

            startCoinsToToolbarAnimation(mChestCoin10, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin10_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin10_vertical_margin)), 50, false);

            startCoinsToToolbarAnimation(mChestCoin11, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin11_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin11_vertical_margin)), 400, false);

            startCoinsToToolbarAnimation(mChestCoin12, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin12_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin12_vertical_margin)), 350, false);

            startCoinsToToolbarAnimation(mChestCoin13, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin13_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin13_vertical_margin)), 150, false);

            startCoinsToToolbarAnimation(mChestCoin14, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin14_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin14_vertical_margin)), 200, false);

            startCoinsToToolbarAnimation(mChestCoin15, (int) (screenCenterX - mBigChestView.getWidth() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin15_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin15_vertical_margin)), 250, false);

            startCoinsToToolbarAnimation(mChestCoin16, (int) (screenCenterX + mBigChestView.getWidth() / 2 + mActivity.getResources().getDimension(R.dimen.chest_coin16_horizontal_margin)),
                    (int) (screenCenterY - mBigChestView.getHeight() / 2 - mActivity.getResources().getDimension(R.dimen.chest_coin16_vertical_margin)), 300, false);
        }

        // STEP_8 opens the finish dialog. The dialog buttons, or the fallback when the activity
        // has no focus, jump to STEP_9.
        if (newStep == STEP_8) {
            showTestKeyboardDialog();
        }

        // Emptying mInputedText makes getSimpleInput return null, so colorRedrawWord compiles no
        // pattern.
        if (newStep == STEP_9) {
            mInputedText = "";
            colorRedrawWord();
        }

        // Step 12 returns here; the only check after this one is for step 9.
        if (newStep == STEP_12) {
            return;
        }

        // Final teardown for both paths: it enables the drawer again, hides the overlay and
        // records in preferences that the first run is over.
        if (newStep == STEP_FINISH) {
            hideTutorial();
            RedrawPreferences.getInstance().setFirstRun(false);
            RedrawPreferences.getInstance().setSecondRun(true);
        }
    }

    /**
     * Claims coins for the current sequence. In the reward sequence it checks availability again
     * and claims the daily reward, or calls finishDailyRewardAnimation when none is available. In
     * the first-run flow it always claims the onboarding reward.
     */
    public void claimDailyRewardCoins() {
        if (mStartedRewardAnimation) {

            // isTimeDifferenceCorrect returns true, so correct is true here and the claim runs
            // whenever the reward is available.
            boolean correct = isTimeDifferenceCorrect();

            if (CashierManager.getInstance().isDailyRewardAvailable(correct) == CashierManager.REWARD_AVAILABLE) {
                if (correct) {
                    CashierManager.getInstance().claimReward(RewardModel.DAILY);
                    onStepCompleted();
                } else {
                    Toast.makeText(mActivity, R.string.cashier_toast_daily_error, Toast.LENGTH_SHORT).show();
                }

            } else {
                finishDailyRewardAnimation();
            }
        } else {
            // Stores the gap between wall-clock time and time since boot, which is roughly the
            // wall-clock moment of boot. Example: currentTimeMillis 1,000,000,000 and
            // elapsedRealtime 3,600,000 give 996,400,000.
            final long dateTime = SystemClock.elapsedRealtime();
            final long dateExpected = System.currentTimeMillis();
            final long offset = Math.abs(dateExpected - dateTime);
            RedrawPreferences.getInstance().setTimeDifference(offset);
            CashierManager.getInstance().claimReward(RewardModel.ONBOARDING);
            onStepCompleted();
        }
    }

    /**
     * Jumps to STEP_9, whose notification runs colorRedrawWord and the STEP_FINISH teardown. It
     * does not go through onStepCompleted, so mBoardingCompleted is left unchanged.
     */
    public void finishTutorial() {
        mCurrentStep = STEP_9;
        sendOnStepChangedNotification();
    }

    /**
     * Consumes the back key only at the reward card step of the reward sequence, finishing it as
     * an outside tap would. Otherwise it returns false so the activity handles the key.
     */
    public boolean onBackPressed() {
        if (!mDrawerTutorial) {
            if (mStartedRewardAnimation && mCurrentStep == STEP_6) {
                finishDailyRewardAnimation();
                return true;
            }
        }
        return false;
    }

    /**
     * Skips to the end of the reward sequence. Setting step 7 and clearing
     * mRewardAnimationCompleted makes the onStepCompleted call below take its reward-end branch.
     * That branch moves to step 9 and offers the rating dialog or an interstitial.
     */
    public void finishDailyRewardAnimation() {
        mRewardAnimationCompleted = false;
        mCurrentStep = STEP_7;

        mTutorialRewardAdLayout.setVisibility(GONE);
        Compat.setViewBackgroundDrawable(mBigChestView, null);
        mBigChestView.setVisibility(GONE);
        onStepCompleted();
    }

    /**
     * Reverses onStart: enables the drawer again, lets the activity rebuild its overlay and hides
     * the tutorial layer.
     */
    public void hideTutorial() {
        mActivity.enableDrawerInteraction();
        mActivity.initializeOverlay();
        mTutorialLayout.setVisibility(GONE);
    }

    /**
     * Shows a finish dialog that cannot be cancelled, titled with the onboarding reward amount.
     * Each exit sets the cursor to STEP_9, calls onStepCompleted to end the tutorial and then
     * notifies the activity.
     */
    public void showTestKeyboardDialog() {
        final MaterialDialog alertDialog = new MaterialDialog.Builder(mActivity)
                .customView(R.layout.dialog_onboarding_finish, false)
                .positiveText(R.string.generic_okay)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Setting 9 before onStepCompleted makes it take the finish branch instead
                        // of incrementing.
                        mCurrentStep = STEP_9;
                        onStepCompleted();
                        notifyActivityTutorialFinished();
                        mActivity.showInterstitial("open-store");
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        mCurrentStep = STEP_9;
                        onStepCompleted();
                        notifyActivityTutorialFinished();
                    }
                })
                .build();

        setDialogMargins(alertDialog);
        ((TextView) alertDialog.findViewById(R.id.text_title)).setText(getResources().getString(R.string.on_boarding_finish_dialog_message_title,
                getResources().getInteger(R.integer.reward_on_boarding_value)));

        // On a finishing or unfocused activity the dialog is not shown. The tutorial is ended as
        // if OK had been pressed, but without the interstitial.
        if (!mActivity.isFinishing() && mActivity.hasWindowFocus()) {
            alertDialog.show();
        } else {
            mCurrentStep = STEP_9;
            onStepCompleted();
            notifyActivityTutorialFinished();
        }
    }

    /**
     * Centers the dialog window and, on tablets, sets its width to the on_boarding_dialog_width
     * dimension. A null dialog or window is ignored.
     */
    private void setDialogMargins(MaterialDialog aAlertDialog) {
        if (aAlertDialog == null || aAlertDialog.getWindow() == null) {
            return;
        }
        aAlertDialog.getWindow().setGravity(Gravity.CENTER);
        if (getContext().getResources().getBoolean(R.bool.is_tablet_device)) {
            WindowManager.LayoutParams layoutParams = aAlertDialog.getWindow().getAttributes();
            layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.on_boarding_dialog_width);
            aAlertDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Skips the callback when the activity is finishing.
     */
    private void notifyActivityTutorialFinished() {
        if (mActivity.isFinishing()) {
            return;
        }

        mActivity.onTutorialFinished();
    }

    /**
     * Looks up the typed part of the word in the on_boarding_type_redraw string, ignoring case,
     * and marks the first match with the accent color on a SpannableStringBuilder built from that
     * string.
     */
    public void colorRedrawWord() {
        final String originalString = mActivity.getResources().getString(R.string.on_boarding_type_redraw);
        Spannable wordToSpan = new SpannableStringBuilder(originalString);
        Pattern pattern = null;
        final String simpleInput = getSimpleInput();

        if (simpleInput != null) {
            // The input is compiled as a regex. getSimpleInput returns only prefixes of redraw,
            // which are plain letters, so no character has a regex meaning.
            pattern = Pattern.compile(simpleInput, Pattern.CASE_INSENSITIVE);

            Matcher m = pattern.matcher(originalString);

            if (m.find()) {
                final int color = mActivity.getResources().getColor(R.color.colorAccent);
                wordToSpan.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    private String getSimpleInput() {
        if (mInputedText == null || (mInputedText.length() == 0)) {
            return null;
        }
        String lowercaseInput = mInputedText.toLowerCase();
        int start = -1;
        final String completeWord = "redraw";
        // Find the longest suffix of the input that is a prefix of the complete word
        for (int i = lowercaseInput.length() - 1; i >= 0; i--) {
            // A tail longer than the six letters of redraw cannot match, so the loop stops once
            // the tail would pass that length.
            if ((lowercaseInput.length() - i) <= completeWord.length()) {
                if (completeWord.startsWith(lowercaseInput.substring(i))) {
                    start = i;
                }
            } else {
                break;
            }
        }

        if (start != -1) {
            // Assigns and returns in one expression, so mInputedText is replaced by the trimmed
            // match.
            return mInputedText = lowercaseInput.substring(start);
        }
        return null;
    }

    /**
     * Plays the chest opening on aView: a bounce scale from 0.7 to 1, starting after 300 ms and
     * lasting 1500 ms, whose end advances the step. The frame animation swap always runs in the
     * first-run flow, but in the reward sequence only when isDailyRewardClaimable is set.
     */
    private void startChestOpenAnimation(final View aView) {

        if (!mStartedRewardAnimation || isDailyRewardClaimable) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clears the closed-chest image so that the frame animation set as the
                    // background shows. The background is cast to AnimationDrawable, so
                    // chest_animation has to inflate to one.
                    mBigChestView.setImageDrawable(null);
                    mBigChestView.setBackgroundResource(R.drawable.chest_animation);
                    AnimationDrawable chestAnim = (AnimationDrawable) mBigChestView.getBackground();
                    chestAnim.start();
                }
            }, 500);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        Animator scaleXAnimator = ObjectAnimator.ofFloat(aView, View.SCALE_X, 0.7f, 1.0f);
        Animator scaleYAnimator = ObjectAnimator.ofFloat(aView, View.SCALE_Y, 0.7f, 1.0f);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.setStartDelay(300);
        animatorSet.setDuration(1500L);

        animatorSet.addListener(new Animator.AnimatorListener() {
            int repeatNumber = 0;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Advances from STEP_5 to STEP_6 once the bounce finishes.
            @Override
            public void onAnimationEnd(Animator animation) {
                onStepCompleted();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.i("repeat", "" + (++repeatNumber));
            }
        });

        animatorSet.start();

    }

    /**
     * Over 500 ms, shrinks the big chest to the toolbar chest's size while moving it from the
     * screen center to the toolbar target. It then resets the chest and advances the step.
     * Example: a 300 px big chest and a 60 px toolbar chest give a final X scale of 0.2.
     */
    private void startBigChestToToolbarAnimation(final View aView){

        mBigChestToToolbarAnimStarted = true;
        AnimatorSet animatorSet = new AnimatorSet();
        final int chestWidth = aView.getWidth();
        final int chestHeight = aView.getHeight();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(aView, View.SCALE_X, 1, (float) mChestView.getWidth() / chestWidth);
        scaleXAnimator.setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(aView, View.SCALE_Y, 1, (float) mChestView.getHeight() / chestHeight);
        scaleYAnimator.setInterpolator(new LinearInterpolator());
        // X and Y are left and top edges, so half the chest size is subtracted from each center.
        // Scaling about the view's default center pivot keeps the shrinking chest centered on that
        // point.
        Animator posXAnimator = ObjectAnimator.ofFloat(aView, View.X, screenCenterX - chestWidth / 2, mToolbarChestXLocationInWindow - chestWidth / 2);
        posXAnimator.setInterpolator(new LinearInterpolator());
        Animator posYAnimator = ObjectAnimator.ofFloat(aView, View.Y, screenCenterY - chestHeight / 2, mToolbarChestYLocationInWindow - chestHeight / 2);
        posYAnimator.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, posXAnimator, posYAnimator);
        animatorSet.setDuration(500L);

        animatorSet.start();

        // The listener is attached right after start; its callbacks still arrive because the set
        // runs over the next 500 ms.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the chest and restores its scale and centered position so the next STEP_4
                // shows it in place, then calls onStepCompleted to move on from step 7.
                Compat.setViewBackgroundDrawable(mBigChestView, null);
                mBigChestView.setVisibility(GONE);

                mBigChestView.setScaleX(1);
                mBigChestView.setScaleY(1);

                mBigChestView.setX((screenCenterX) - (chestWidth / 2));
                mBigChestView.setY((screenCenterY) - (chestHeight / 2));
                onStepCompleted();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel restores scale and position but leaves the chest visible and the step
                // unchanged.
                mBigChestView.setScaleX(1);
                mBigChestView.setScaleY(1);

                mBigChestView.setX((screenCenterX) - (chestWidth / 2));
                mBigChestView.setY((screenCenterY) - (chestHeight / 2));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Flies one coin from just above the big chest's center to just above the toolbar coin view,
     * along a quadratic curve bent toward (middleX, middleY). The flight lasts 1000 ms after
     * startDelay, and the coin is hidden at the end. Only when lastAnimation is true and the chest
     * flight has not started yet does that end start startBigChestToToolbarAnimation.
     */
    public void startCoinsToToolbarAnimation(final View view, int middleX, int middleY, long startDelay, final boolean lastAnimation) {
        int initCoordArray[] = new int[2];
        view.getLocationInWindow(initCoordArray);

        // Puts the coin on the start point right away, so during the start delay it waits there
        // rather than at its layout position.
        view.setX(screenCenterX);
        view.setY(screenCenterY - (this.mBigChestView.getHeight() / 4));


        Path p = new Path();
        p.moveTo(screenCenterX, screenCenterY - (this.mBigChestView.getHeight() / 4));
        int[] finalCoords = new int[2];
        mCoinsView.getLocationInWindow(finalCoords);
        // The end point is the coin view's window position lifted by its own height. Example: a
        // view at (980, 40) with height 48 ends at (980, -8).
        p.quadTo(middleX, middleY, finalCoords[0], finalCoords[1] - mCoinsView.getHeight());

        final float[] point = new float[2];

        final PathMeasure pm = new PathMeasure(p, false);

        final ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setStartDelay(startDelay);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Turns the animated fraction into a distance along the curve. On a 900 px path,
                // 0.5 places the coin 450 px from the start.
                pm.getPosTan(value * pm.getLength(), point, null);
                view.setX(point[0]);
                view.setY(point[1]); }
        });

        anim.start();

        // Delays that are multiples of 100 (0 to 400) get a decelerating curve, and the 50, 150,
        // 250 and 350 ones an accelerating curve, so neighbouring coins move at different paces.
        if (startDelay % 100 == 0) {
            anim.setInterpolator(new DecelerateInterpolator());
        }
        else {
            anim.setInterpolator(new AccelerateInterpolator());
        }

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // mBigChestToToolbarAnimStarted stops the chest flight from starting twice;
                // startRewardAnimation clears it for the next run.
                if (lastAnimation && !mBigChestToToolbarAnimStarted) {
                    startBigChestToToolbarAnimation(mBigChestView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Returns CashierManager's availability value: one of its REWARD_AVAILABLE or
     * REWARD_UNAVAILABLE constants, or otherwise a remaining time in milliseconds, which is how
     * setDailyTimer reads it.
     */
    public long getDailyRewardAvailability() {

        boolean correct = isTimeDifferenceCorrect();

        long time = CashierManager.getInstance().isDailyRewardAvailable(correct);

        return time;

    }

    /**
     * Updates the reward card text. A sentinel value shows the received label and hides the timer
     * part. Any other value is taken as milliseconds left and starts a countdown that rewrites the
     * timer text every 1000 ms with CashierManager's label for the time remaining.
     */
    public void setDailyTimer(long miliSeconds) {
        if (miliSeconds == CashierManager.REWARD_AVAILABLE || miliSeconds == CashierManager.REWARD_UNAVAILABLE) {
            mTutorialDailyRewardLayoutSecondPart.setVisibility(GONE);
            mRewardDailyLabel.setText(mActivity.getResources().getString(R.string.on_boading_daily_reward_received));
        } else {
            MyCountDownTimer myCountDownTimer = new MyCountDownTimer(miliSeconds, 1000);
            myCountDownTimer.start();
            mTutorialDailyRewardLayoutSecondPart.setVisibility(VISIBLE);
            mRewardDailyTimer.setText(CashierManager.getInstance().getDailyRewardLabelText(miliSeconds));
            mRewardDailyLabel.setText(mActivity.getResources().getString(R.string.on_boading_daily_reward_unavailable_1));
        }
    }

    /**
     * Countdown that only refreshes the timer label; onFinish leaves the label as the last tick
     * wrote it.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mRewardDailyTimer.setText(CashierManager.getInstance().getDailyRewardLabelText(millisUntilFinished));
        }

        @Override
        public void onFinish() {
        }
    }


    /**
     * Returns true in every case, so isDailyRewardAvailable and the correct check in
     * claimDailyRewardCoins always receive true.
     */
    public boolean isTimeDifferenceCorrect() {
        return true;
    }
}
