/*
 * Runs a fortune-wheel overlay inside MainActivity. showWheel inflates the wheel into the
 * activity's wheel container, builds eight slots that alternate coin and gift, and spins to a
 * random one. When the wheel reports reaching its target, animateWheel fades it out and starts one
 * of two flows. The chest flow runs animateChest, then animateCoins flies sixteen coins to the
 * toolbar coin icon, then startBigChestToToolbarAnimation claims the wheel reward. The gift flow
 * runs animateGift, an interstitial ad and a recommended theme card from loadRecommendedItem, and
 * both flows end by fading the wheel back in. The animate methods and both delayed runnables
 * return early when isShowing is false, and screen centre and toolbar chest coordinates written
 * early in a flow are read by its later animations.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.timmy.fortunewheel.FortuneWheel;
import com.timmy.fortunewheel.OnWheelReachTarget;
import com.timmy.fortunewheel.WheelItem;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.MathUtils;
import com.dramerio.tmelib.TmeInterstitialCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles taps on the spin, close and buy views itself. All view state is created in initViews, so
 * showWheel must run before any other method.
 */
public class FortuneWheelManager implements View.OnClickListener {

    /**
     * Set true by showWheel after initViews and the first spin, and false by hideWheel. The
     * animate methods and delayed runnables read it so that work queued before a hide stops.
     */
    public boolean isShowing;

    private FrameLayout mWheelRoot;
    private FortuneWheel mFortuneWheel;
    /**
     * Toolbar coin icon; every flying coin's curve ends just above its window position.
     */
    private FrameLayout mCoinsView;
    /**
     * Toolbar chest icon; animateChest reads its screen position and
     * startBigChestToToolbarAnimation its size as the big chest's landing spot.
     */
    private ImageView mChestView;
    private ImageView mBigChestView;
    private ImageView mGiftView;
    /**
     * Promoted theme card inflated by loadRecommendedItem and attached by showRecommendedItem. It
     * is null until a load inflates it, and is set back to null when a load throws.
     */
    private View mRecommendedThemeView;
    private StoreItemInfo mRecommendedTheme;

    /**
     * Sixteen coins shown around the big chest; animateCoins gives each one its own curve control
     * point and start delay.
     */
    private ImageView mChestCoin1;
    private ImageView mChestCoin2;
    private ImageView mChestCoin3;
    private ImageView mChestCoin4;
    private ImageView mChestCoin5;
    private ImageView mChestCoin6;
    private ImageView mChestCoin7;
    private ImageView mChestCoin8;
    private ImageView mChestCoin9;
    private ImageView mChestCoin10;
    private ImageView mChestCoin11;
    private ImageView mChestCoin12;
    private ImageView mChestCoin13;
    private ImageView mChestCoin14;
    private ImageView mChestCoin15;
    private ImageView mChestCoin16;

    /**
     * Horizontal centre of the toolbar chest, and a point half its height above its top, in screen
     * coordinates. Set by animateChest and used as the end point of the big chest's flight.
     */
    private int mToolbarChestXLocationInWindow, mToolbarChestYLocationInWindow;
    /**
     * Half the default display size, refreshed by computeScreenDimensions at the start of each
     * chest or gift flow.
     */
    private int screenCenterX, screenCenterY;

    private Button mSpendCoins;

    /**
     * True from spinWheel until the wheel reports reaching its target; while it is true, taps on
     * the spin button are ignored.
     */
    private boolean isSpinning;

    /**
     * Index of the slot the current spin targets; spinWheel sets it before each rotation.
     */
    private int nextItem = 1;
    private MainActivity mMainActivity;
    /**
     * Slot count, eight with the list built in initViews; it bounds the random index in spinWheel.
     */
    private int wheelSize;
    /**
     * Created in initViews, so spinWheel and loadRecommendedItem need initViews to have run first.
     */
    private Random mRandom;
    /**
     * Stops the theme card from being added twice. Both the ad error path and the one-second timer
     * try to show it, and ViewGroup.addView throws for a view that already has a parent.
     */
    private boolean mRecommendedShown;

    /**
     * Only stores the activity; views are looked up and inflated later, in initViews, when
     * showWheel runs.
     */
    public FortuneWheelManager(MainActivity activity) {
        mMainActivity = activity;
    }

    /**
     * Finds the toolbar coin and chest views in the activity, inflates the wheel layout into the
     * wheel container and binds the wheel's own views from that tree. Each call inflates another
     * copy; hideWheel empties the container, so a show after a hide starts from one fresh copy.
     */
    private void initViews() {
        mWheelRoot = mMainActivity.findViewById(R.id.fl_wheel_layout);
        mCoinsView = mMainActivity.findViewById(R.id.abar_image_coin);
        mChestView = mMainActivity.findViewById(R.id.image_chest);

        // Match-parent params make the wheel layout fill the container. The coins, chest, gift and
        // wheel below are then found inside this inflated tree.
        mWheelRoot.addView(LayoutInflater.from(mMainActivity).inflate(R.layout.fortune_wheel_layout, mWheelRoot, false), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mChestCoin1 = mWheelRoot.findViewById(R.id.chest_coin_1);
        mChestCoin2 = mWheelRoot.findViewById(R.id.chest_coin_2);
        mChestCoin3 = mWheelRoot.findViewById(R.id.chest_coin_3);
        mChestCoin4 = mWheelRoot.findViewById(R.id.chest_coin_4);
        mChestCoin5 = mWheelRoot.findViewById(R.id.chest_coin_5);
        mChestCoin6 = mWheelRoot.findViewById(R.id.chest_coin_6);
        mChestCoin7 = mWheelRoot.findViewById(R.id.chest_coin_7);
        mChestCoin8 = mWheelRoot.findViewById(R.id.chest_coin_8);
        mChestCoin9 = mWheelRoot.findViewById(R.id.chest_coin_9);
        mChestCoin10 = mWheelRoot.findViewById(R.id.chest_coin_10);
        mChestCoin11 = mWheelRoot.findViewById(R.id.chest_coin_11);
        mChestCoin12 = mWheelRoot.findViewById(R.id.chest_coin_12);
        mChestCoin13 = mWheelRoot.findViewById(R.id.chest_coin_13);
        mChestCoin14 = mWheelRoot.findViewById(R.id.chest_coin_14);
        mChestCoin15 = mWheelRoot.findViewById(R.id.chest_coin_15);
        mChestCoin16 = mWheelRoot.findViewById(R.id.chest_coin_16);
        mFortuneWheel = mWheelRoot.findViewById(R.id.lwv);
        mBigChestView = mWheelRoot.findViewById(R.id.big_chest_view);
        mGiftView = mWheelRoot.findViewById(R.id.gift_view);

        // Slots alternate coin and gift images on dark and light backgrounds. Even indices are
        // coin slots and odd ones gift slots, which the parity check in the target callback
        // depends on.
        final List<WheelItem> wheelItems = new ArrayList<>();

        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.dark), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.coins)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.light), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.gift)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.dark), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.coins)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.light), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.gift)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.dark), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.coins)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.light), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.gift)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.dark), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.coins)));
        wheelItems.add(new WheelItem(mMainActivity.getResources().getColor(R.color.light), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.gift)));

        // Taken from the list so that spinWheel's random index stays within the slots actually
        // added.
        wheelSize = wheelItems.size();
        mFortuneWheel.addWheelItems(wheelItems);

        // Fires when a spin finishes; hideWheel detaches it by passing null.
        mFortuneWheel.setLuckyWheelReachTheTarget(new OnWheelReachTarget() {
            @Override
            public void onReachTarget() {
                // Cleared before the isShowing check, so the flag never stays set when the overlay
                // was hidden during the spin.
                isSpinning = false;
                if (!isShowing) {
                    return;
                }
                // Even nextItem lands on a coin slot in the item list built above, so it runs the
                // chest flow; odd lands on a gift slot and runs the gift flow. Reordering the
                // wheel items changes which reward follows which slot.
                if (nextItem % 2 == 0) {
                    animateWheel(true, true);
                } else {
                    animateWheel(true, false);
                }
            }
        });

        mRandom = new Random();

        // The spin button is looked up inside the wheel view, and the close and buy buttons in the
        // inflated layout; all three route to onClick.
        mFortuneWheel.findViewById(R.id.iv_go).setOnClickListener(this);
        mWheelRoot.findViewById(R.id.iv_close).setOnClickListener(this);
        mSpendCoins = mWheelRoot.findViewById(R.id.btn_buy);
        mSpendCoins.setOnClickListener(this);
    }

    /**
     * Gift flow after a gift slot. It starts loading a recommended theme, grows the gift with a
     * bounce, then asks the activity for an interstitial. The theme card is shown on ad error, or
     * one second after the bounce ends if not already up; the wheel fades back in when the ad
     * shows or when no card exists.
     */
    private void animateGift() {
        if (!isShowing) {
            return;
        }
        // Started first, so the theme list and cover have the 300 ms delay, the 1500 ms bounce and
        // the one-second timer, about 2.8 seconds in all, to arrive before showRecommendedItem
        // looks for the card.
        loadRecommendedItem();

        mGiftView.setImageDrawable(mMainActivity.getResources().getDrawable(R.drawable.gift_1));
        mGiftView.setVisibility(View.VISIBLE);
        // Starting at 0.7 matches the first value of the scale animators below, so the gift does
        // not jump when they begin after their delay.
        mGiftView.setScaleX(0.7f);
        mGiftView.setScaleY(0.7f);

        computeScreenDimensions();

        // After 500 ms the static gift image is replaced by the frame animation drawn as the
        // background; the isShowing check skips this if the overlay was hidden meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowing) {
                    return;
                }
                mGiftView.setImageDrawable(null);
                mGiftView.setBackgroundResource(R.drawable.gift_animation);
                ((AnimationDrawable) mGiftView.getBackground()).start();
            }
        }, 500);

        AnimatorSet chestAnimatorSet = new AnimatorSet();
        chestAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mGiftView, View.SCALE_X, 0.7f, 1f),
                ObjectAnimator.ofFloat(mGiftView, View.SCALE_Y, 0.7f, 1f)
        );

        // Bounce interpolation over 1500 ms after a 300 ms delay, so the scale settles at 1 about
        // 1.8 seconds after this call.
        chestAnimatorSet.setInterpolator(new BounceInterpolator());
        chestAnimatorSet.setStartDelay(300);
        chestAnimatorSet.setDuration(1500);

        chestAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // onError shows the theme card if it is not up yet. onShow fades the wheel back
                // in; chestAfter is false, so the buy button stays hidden.
                mMainActivity.showInterstitial("open-store", new TmeInterstitialCallback() {
                    @Override
                    public void onError() {
                        super.onError();
                        if (!mRecommendedShown) {
                            showRecommendedItem();
                        }
                    }

                    @Override
                    public void onShow() {
                        super.onShow();
                        animateWheel(false, false);
                    }
                });

                // This also tries to show the theme after one second whether or not the ad
                // appeared, guarded by mRecommendedShown. If the theme has not loaded yet, the
                // view is null and the wheel fades back in instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mRecommendedShown) {
                            showRecommendedItem();
                        }

                    }
                }, 1000);
                // Clears the frame-animation background and hides the gift, so the next gift flow
                // starts again from the static image set at its top.
                Compat.setViewBackgroundDrawable(mGiftView, null);
                mGiftView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        chestAnimatorSet.start();
    }

    /**
     * Attaches the preloaded theme card to the wheel container and marks it shown; with no card,
     * it fades the wheel back in instead. The card stays until its close button or hideWheel
     * removes it.
     */
    private void showRecommendedItem() {
        if (mRecommendedThemeView != null) {
            mWheelRoot.addView(mRecommendedThemeView);
            mRecommendedShown = true;
        } else {
            animateWheel(false, false);
        }
    }

    /**
     * Asks the shared store loader for trending themes and, on a non-empty result, picks one at
     * random, inflates its card and starts loading its cover. The card exists as soon as inflation
     * finishes, so it can be shown before the cover arrives. The title and action button are only
     * filled once the cover loads.
     */
    private void loadRecommendedItem() {
        OnlineStoreLoader.getInstance().getThemes(0, "trending", new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> result) {
                // Null or empty results leave mRecommendedThemeView as it was, so
                // showRecommendedItem may fade the wheel back in instead of showing a card.
                if (result == null || result.isEmpty()) {
                    return;
                }

                try {
                    // Upper bound for the random index; with five themes the bounds are 0 and 4,
                    // the last valid index.
                    int range = result.size() - 1;

                    mRecommendedTheme = result.get(MathUtils.getRandomInt(mRandom, 0, range));
                    // Inflated against the wheel container for its layout params but not attached;
                    // showRecommendedItem attaches it.
                    mRecommendedThemeView = LayoutInflater.from(mMainActivity).inflate(R.layout.promoted_theme, mWheelRoot, false);
                    mRecommendedThemeView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the card clears the flag, so a later gift flow can add a
                            // card again, and fades the wheel back in without the buy button.
                            mWheelRoot.removeView(mRecommendedThemeView);
                            mRecommendedShown = false;
                            animateWheel(false, false);
                        }
                    });

                    final ImageView imageView = mRecommendedThemeView.findViewById(R.id.iv_cover);
                    Picasso.get().load(mRecommendedTheme.imagePreview).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Leaves the card unfilled if ContextUtils.isActivitySafe rejects the
                            // activity.
                            if (!ContextUtils.isActivitySafe(mMainActivity)) {
                                return;
                            }

                            ((TextView) mRecommendedThemeView.findViewById(R.id.tv_title)).setText(mRecommendedTheme.name != null ? mRecommendedTheme.name : "Recommended theme");
                            final String packageName = mRecommendedTheme.package_name;
                            // Installed themes get an Open button that launches the app. Others
                            // get a Download button, the ads ribbon and a store link.
                            if (ContextUtils.isPackageInstalledAndEnabled(mMainActivity, packageName)) {
                                Button actionButton = mRecommendedThemeView.findViewById(R.id.action_button);
                                actionButton.setText("Open");
                                actionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // getLaunchIntentForPackage returns null when the package
                                        // has no launcher activity, and then the tap does nothing.
                                        // NEW_TASK starts the other app in its own task, and any
                                        // launch failure is reported to Crashlytics instead of
                                        // propagating.
                                        Intent intent = mMainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                                        if (intent != null) {
                                            try {
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mMainActivity.startActivity(intent);
                                            } catch (Exception e) {
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    }
                                });
                            } else {
                                Button actionButton = mRecommendedThemeView.findViewById(R.id.action_button);
                                actionButton.setText("Download");

                                ((ImageView) mRecommendedThemeView.findViewById(R.id.iv_ads_marker)).setImageResource(R.drawable.ads_ribbon);

                                actionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the theme's own market URL, or else a market-scheme
                                        // link built from the package name.
                                        Uri marketUri = parseMarketUriFromTheme(mRecommendedTheme);

                                        try {
                                            mMainActivity.startActivity(new Intent("android.intent.action.VIEW",
                                                    marketUri));
                                        } catch (ActivityNotFoundException anf) {
                                            // If no app handles the market link, it falls back to
                                            // the web store page. That page is only started when
                                            // some activity resolves the intent, so with neither
                                            // the tap does nothing.
                                            Intent intent = new Intent("android.intent.action.VIEW",
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

                                            if (intent.resolveActivity(mMainActivity.getPackageManager()) != null) {
                                                mMainActivity.startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Only the theme reference is dropped. The inflated card stays and can
                            // still be shown, with its title and button as inflated.
                            mRecommendedTheme = null;
                        }
                    });
                } catch (Exception e) {
                    // Any failure while picking, inflating or wiring the card drops the view, so
                    // showRecommendedItem fades the wheel back in instead; the exception is
                    // reported.
                    mRecommendedThemeView = null;
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public String getType() {
                return null;
            }
        });
    }

    private Uri parseMarketUriFromTheme(StoreItemInfo theme) {
        Uri marketUri;
        if (!TextUtils.isEmpty(theme.marketUrl)) {
            marketUri = Uri.parse(theme.marketUrl);
        } else {
            marketUri = Uri.parse("market://details?id=" + theme.package_name);
        }
        return marketUri;
    }

    /**
     * Chest flow after a coin slot. It shows the big closed chest at 0.7 scale, records the
     * toolbar chest target, swaps to the chest frame animation after 500 ms and bounces the chest
     * to full size. animateCoins starts when the bounce ends.
     */
    private void animateChest() {
        if (!isShowing) {
            return;
        }
        mBigChestView.setImageDrawable(mMainActivity.getResources().getDrawable(R.drawable.ic_chest_big_closed));
        mBigChestView.setVisibility(View.VISIBLE);
        mBigChestView.setScaleX(0.7f);
        mBigChestView.setScaleY(0.7f);

        computeScreenDimensions();

        int[] bigChestLocationInWindow = new int[2];
        // Example: a 60 by 60 toolbar chest at screen left 900 and top 40 gives a target x of 930,
        // its centre, and a y of 10, half a height above its top.
        mChestView.getLocationOnScreen(bigChestLocationInWindow);

        mToolbarChestXLocationInWindow = bigChestLocationInWindow[0] + mChestView.getWidth() / 2;
        mToolbarChestYLocationInWindow = bigChestLocationInWindow[1] - mChestView.getHeight() / 2;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowing) {
                    return;
                }
                mBigChestView.setImageDrawable(null);
                mBigChestView.setBackgroundResource(R.drawable.chest_animation);
                ((AnimationDrawable) mBigChestView.getBackground()).start();
            }
        }, 500);

        // Same timing as the gift bounce, a 300 ms delay and 1500 ms, so the coins start about 1.8
        // seconds after this call.
        AnimatorSet chestAnimatorSet = new AnimatorSet();
        chestAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(mBigChestView, View.SCALE_X, 0.7f, 1f),
                ObjectAnimator.ofFloat(mBigChestView, View.SCALE_Y, 0.7f, 1f)
        );

        chestAnimatorSet.setInterpolator(new BounceInterpolator());
        chestAnimatorSet.setStartDelay(300);
        chestAnimatorSet.setDuration(1500);

        chestAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateCoins();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        chestAnimatorSet.start();
    }

    /**
     * Makes all sixteen coins visible and launches each toward the toolbar coin icon. Each control
     * point is offset from a corner of the big chest. Its x is the chest's left edge minus a
     * per-coin margin, or its right edge plus one, and its y is the top edge minus a margin, all
     * from dimension resources.
     */
    private void animateCoins() {
        if (!isShowing) {
            return;
        }
        mChestCoin1.setVisibility(View.VISIBLE);
        mChestCoin2.setVisibility(View.VISIBLE);
        mChestCoin3.setVisibility(View.VISIBLE);
        mChestCoin4.setVisibility(View.VISIBLE);
        mChestCoin5.setVisibility(View.VISIBLE);
        mChestCoin6.setVisibility(View.VISIBLE);
        mChestCoin7.setVisibility(View.VISIBLE);
        mChestCoin8.setVisibility(View.VISIBLE);
        mChestCoin9.setVisibility(View.VISIBLE);
        mChestCoin10.setVisibility(View.VISIBLE);
        mChestCoin11.setVisibility(View.VISIBLE);
        mChestCoin12.setVisibility(View.VISIBLE);
        mChestCoin13.setVisibility(View.VISIBLE);
        mChestCoin14.setVisibility(View.VISIBLE);
        mChestCoin15.setVisibility(View.VISIBLE);
        mChestCoin16.setVisibility(View.VISIBLE);

        // Example: screenCenterX 540, chest width 400 and a 40 px margin give x = 540 - 200 - 40 =
        // 300; the float result is truncated to int.
        int xCoin1Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin1_horizontal_margin));
        int yCoin1Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin1_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin1, xCoin1Position, yCoin1Position, 0, false);

        int xCoin2Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin2_horizontal_margin));
        int yCoin2Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin2_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin2, xCoin2Position, yCoin2Position, 50, false);

        int xCoin3Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin3_horizontal_margin));
        int yCoin3Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin3_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin3, xCoin3Position, yCoin3Position, 100, false);

        int xCoin4Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin4_horizontal_margin));
        int yCoin4Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin4_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin4, xCoin4Position, yCoin4Position, 150, false);

        int xCoin5Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin5_horizontal_margin));
        int yCoin5Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin5_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin5, xCoin5Position, yCoin5Position, 200, false);

        int xCoin6Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin6_horizontal_margin));
        int yCoin6Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin6_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin6, xCoin6Position, yCoin6Position, 250, false);

        int xCoin7Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin7_horizontal_margin));
        int yCoin7Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin7_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin7, xCoin7Position, yCoin7Position, 300, false);

        int xCoin8Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin8_horizontal_margin));
        int yCoin8Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin8_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin8, xCoin8Position, yCoin8Position, 350, false);

        int xCoin9Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin9_horizontal_margin));
        int yCoin9Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin9_vertical_margin));
        // Coin 9 is the only one flagged last; when its animator ends it flies the chest to the
        // toolbar and claims the reward. Its 400 ms delay is the largest used, shared only with
        // coin 11.
        startCoinsToToolbarAnimation(mChestCoin9, xCoin9Position, yCoin9Position, 400, true);

        int xCoin10Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin10_horizontal_margin));
        int yCoin10Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin10_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin10, xCoin10Position, yCoin10Position, 50, false);

        int xCoin11Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin11_horizontal_margin));
        int yCoin11Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin11_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin11, xCoin11Position, yCoin11Position, 400, false);

        int xCoin12Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin12_horizontal_margin));
        int yCoin12Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin12_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin12, xCoin12Position, yCoin12Position, 350, false);

        int xCoin13Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin13_horizontal_margin));
        int yCoin13Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin13_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin13, xCoin13Position, yCoin13Position, 150, false);

        int xCoin14Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin14_horizontal_margin));
        int yCoin14Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin14_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin14, xCoin14Position, yCoin14Position, 200, false);

        int xCoin15Position = (int) (screenCenterX - (mBigChestView.getWidth() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin15_horizontal_margin));
        int yCoin15Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin15_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin15, xCoin15Position, yCoin15Position, 250, false);

        int xCoin16Position = (int) (screenCenterX + (mBigChestView.getWidth() / 2) + mMainActivity.getResources().getDimension(R.dimen.chest_coin16_horizontal_margin));
        int yCoin16Position = (int) (screenCenterY - (mBigChestView.getHeight() / 2) - mMainActivity.getResources().getDimension(R.dimen.chest_coin16_vertical_margin));
        startCoinsToToolbarAnimation(mChestCoin16, xCoin16Position, yCoin16Position, 300, false);
    }

    /**
     * Moves one coin over 1000 ms, after the given delay, along a quadratic curve. The curve runs
     * from just above the chest centre, bends toward (middleX, middleY) and ends just above the
     * toolbar coin icon. When it ends the coin is hidden, and if lastAnimation is set the chest
     * flight and the reward claim follow.
     */
    private void startCoinsToToolbarAnimation(final View v, int middleX, int middleY, long delay, final boolean lastAnimation) {
        if (!isShowing) {
            return;
        }
        int[] coin1LocationInWindow = new int[2];
        v.getLocationInWindow(coin1LocationInWindow);

        // Places the coin at the curve's start before the delay runs; a centre of (540, 1110) and
        // a chest height of 400 put it at (540, 1010).
        v.setX(screenCenterX);
        v.setY(screenCenterY - mBigChestView.getHeight() / 4);

        Path path = new Path();
        path.moveTo(screenCenterX, screenCenterY - (mBigChestView.getHeight() / 4));

        int[] toolbarCoinLocationInWindow = new int[2];
        mCoinsView.getLocationInWindow(toolbarCoinLocationInWindow);
        // The end point is the toolbar coin icon's window position, raised by the icon's own
        // height.
        path.quadTo(
                middleX,
                middleY,
                toolbarCoinLocationInWindow[0], toolbarCoinLocationInWindow[1] - mCoinsView.getHeight()
        );

        final float[] point = new float[2];
        // forceClosed false keeps the curve open, so its length is just the arc from start to end.
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setStartDelay(delay);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float fraction = (Float) animation.getAnimatedValue();
                // Converts the animated fraction to a distance along the curve and copies that
                // point's x and y into point. For example, 0.5 on a 900 px curve gives the point
                // 450 px along.
                pathMeasure.getPosTan(pathMeasure.getLength() * fraction, point, null);

                v.setX(point[0]);
                v.setY(point[1]);
            }
        });

        valueAnimator.start();

        // Delays that are multiples of 100 ms (0 to 400) get decelerate; the 50, 150, 250 and 350
        // ms ones get accelerate.
        if (delay % 100 == 0) {
            valueAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            valueAnimator.setInterpolator(new AccelerateInterpolator());
        }

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each coin hides itself; animateCoins makes them visible again on the next chest
                // flow.
                v.setVisibility(View.GONE);
                if (lastAnimation) {
                    startBigChestToToolbarAnimation(mBigChestView);
                    // The claim sits outside the isShowing check that guards the chest flight, so
                    // it runs whenever coin 9's animator ends.
                    CashierManager.getInstance().claimReward(RewardModel.SKU_WHEEL);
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
     * Shrinks the big chest to the toolbar chest's size and slides it from screen centre to the
     * toolbar target in 500 ms. It then hides the chest, resets its scale and position, and fades
     * the wheel back in with the buy button.
     */
    private void startBigChestToToolbarAnimation(final View v) {
        if (!isShowing) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();

        final int chestSizeW = v.getWidth();
        final int chestSizeH = v.getHeight();
        // The scale end is the size ratio; a 60 px toolbar chest and a 400 px big chest give 0.15.
        // Scaling is about the view's pivot, which defaults to its centre, so subtracting half the
        // unscaled size from the target centre lands the shrunk chest on it.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f, ((float) mChestView.getWidth()) / chestSizeW);
        scaleX.setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, ((float) mChestView.getHeight()) / chestSizeH);
        scaleY.setInterpolator(new LinearInterpolator());
        // With a target centre x of 930 and a width of 400, X runs from screenCenterX - 200 to
        // 730.
        Animator translationXAnimator = ObjectAnimator.ofFloat(v, View.X, screenCenterX - chestSizeW / 2, mToolbarChestXLocationInWindow - chestSizeW / 2);
        translationXAnimator.setInterpolator(new LinearInterpolator());
        Animator translationYAnimator = ObjectAnimator.ofFloat(v, View.Y, screenCenterY - chestSizeH / 2, mToolbarChestYLocationInWindow - chestSizeH / 2);
        translationYAnimator.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY, translationXAnimator, translationYAnimator);

        animatorSet.setDuration(500);

        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets to full scale and a centred position so the next chest flow starts from
                // the state its bounce expects; the cancel path below does the same.
                Compat.setViewBackgroundDrawable(mBigChestView, null);
                mBigChestView.setVisibility(View.GONE);

                mBigChestView.setScaleX(1f);
                mBigChestView.setScaleY(1f);

                mBigChestView.setX(screenCenterX - chestSizeW / 2);
                mBigChestView.setY(screenCenterY - chestSizeH / 2);

                // chestAfter true makes the fade-in show the buy button again.
                animateWheel(false, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mBigChestView.setScaleX(1f);
                mBigChestView.setScaleY(1f);

                mBigChestView.setX(screenCenterX - chestSizeW / 2);
                mBigChestView.setY(screenCenterY - chestSizeH / 2);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Fades the wheel out (hide true) or in, over 500 ms. After a fade-out it starts the chest
     * flow if chestAfter is set, otherwise the gift flow, then removes the wheel and hides the buy
     * button. After a fade-in it shows the wheel, and shows the buy button only when chestAfter is
     * set.
     */
    private void animateWheel(final boolean hide, final boolean chestAfter) {
        if (!isShowing) {
            return;
        }
        AlphaAnimation fadeAnimation;
        float startAlpha = hide ? 1 : 0;
        float targetAlpha = hide ? 0 : 1;
        fadeAnimation = new AlphaAnimation(startAlpha, targetAlpha);

        if (hide) {
            // Accelerate when fading out and decelerate when fading in.
            fadeAnimation.setInterpolator(new AccelerateInterpolator());
        } else {
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
        }

        fadeAnimation.setDuration(500);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide) {
                    if (chestAfter) {
                        animateChest();
                    } else {
                        animateGift();
                    }
                    // An AlphaAnimation does not change the view's alpha property, so visibility
                    // is set when the fade ends. Without this the wheel would show at full opacity
                    // again.
                    mFortuneWheel.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    mSpendCoins.setVisibility(View.INVISIBLE);
                } else {
                    mFortuneWheel.setVisibility(View.VISIBLE);
                    if (chestAfter) {
                        mSpendCoins.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mFortuneWheel.startAnimation(fadeAnimation);
    }

    /**
     * Stores half the default display size as the screen centre; 1080 by 2220 gives (540, 1110).
     * The coin and chest animations position views from it.
     */
    private void computeScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = mMainActivity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        Point displaySize = new Point();

        defaultDisplay.getSize(displaySize);

        screenCenterX = displaySize.x / 2;
        screenCenterY = displaySize.y / 2;
    }

    /**
     * Builds the views, starts the first spin, then marks the overlay as showing. initViews
     * inflates a fresh layout on each call, and hideWheel is what removes the previous one.
     */
    public void showWheel() {
        initViews();
        spinWheel();
        isShowing = true;
    }

    /**
     * Detaches the target callback and removes every view in the wheel container, including any
     * theme card. It then clears the flags, so pending runnables and animation callbacks stop at
     * their isShowing checks.
     */
    public void hideWheel() {
        mFortuneWheel.setLuckyWheelReachTheTarget(null);
        mWheelRoot.removeAllViews();
        mRecommendedShown = false;
        isShowing = false;
    }

    @Override
    public void onClick(View v) {
        // iv_go spins again only once the previous spin has reached its target. Close and buy both
        // go through the activity's hideWheel; buy then restarts MainActivity with
        // REORDER_TO_FRONT and the extra_go_to_trending_stickers flag set.
        switch (v.getId()) {
            case R.id.iv_go:
                if (!isSpinning) {
                    spinWheel();
                }
                break;
            case R.id.iv_close:
                mMainActivity.hideWheel();
                break;
            case R.id.btn_buy:
                mMainActivity.hideWheel();
                Intent intent = new Intent(mMainActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_go_to_trending_stickers", true);
                mMainActivity.startActivity(intent);
                break;
        }
    }

    /**
     * Picks a slot uniformly from 0 to wheelSize - 1, which is 0 to 7 with eight slots, and
     * rotates the wheel to it. The target callback later reads nextItem's parity to choose the
     * reward.
     */
    private void spinWheel() {
        nextItem = mRandom.nextInt(wheelSize);
        mFortuneWheel.rotateWheelTo(nextItem);
        isSpinning = true;
    }
}
