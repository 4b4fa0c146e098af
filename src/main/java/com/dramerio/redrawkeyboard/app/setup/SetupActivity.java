/*
 * Drives the keyboard setup screen built on SimpleSetupActivity, which provides the enable and
 * activate buttons, the setup state and the checks that pick the next step. A Timer thread ticks
 * every 1.5 s and posts to a main-thread Handler, which moves a three-page pager back and forth
 * between its ends. Touching a page cancels that timer. Each time updateActivity runs and setup is
 * not DONE, a bounce loop starts on the activate button if activation is needed, otherwise on the
 * enable button. The pager's scroller is replaced by reflection before the adapter is attached.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.AnimationAdapter;
import com.dramerio.redrawkeyboard.api.PagerIndicator;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Setup screen with an auto-sliding presentation pager and animated
 * buttons to enable and activate the keyboard.
 */
public class SetupActivity extends SimpleSetupActivity {

    private SetupPagerAdapter adapter;
    private ViewPager pager;
    private View mAnimatedButton;
    private Handler mHandlerAnim;
    private Handler mHandlerSlidePager;
    /**
     * Runs on its own thread and only posts to mHandlerSlidePager, so every pager change happens
     * on the main thread.
     */
    private Timer mAutoScrollTimer;
    private int totalSlides;
    /**
     * Page index passed on the next tick. autoChangeUp holds the current direction.
     */
    private int currentSlide;
    private boolean autoChangeUp = true;

    private Animation animDown;
    private Animation animUp;

    /**
     * Ping-pong stepping with post-increment/decrement, so each call shows the old value. Trace
     * for 3 slides starting at 0: shows 0 (becomes 1), 1 (becomes 2), 2 (becomes 1, direction
     * down), 1 (becomes 0), 0 (becomes 1, direction up), and the cycle repeats.
     */
    Runnable update = new Runnable() {
        public void run() {
            if(currentSlide == totalSlides-1){
                autoChangeUp = false;
                pager.setCurrentItem(currentSlide--, true);
            }
            else if ( currentSlide == 0 ) {
                autoChangeUp = true;
                pager.setCurrentItem(currentSlide++, true);
            } else {
                if(autoChangeUp){
                    pager.setCurrentItem(currentSlide++, true);
                } else {
                    pager.setCurrentItem(currentSlide--, true);
                }
            }
        }
    };

    /**
     * Activation takes priority over enabling. When neither is needed, mAnimatedButton stays null
     * and no loop runs.
     */
    private Runnable mRunnableStartButtonAnim = new Runnable() {
        @Override
        public void run() {
            if(userShouldActivateKeyboard()){
                mAnimatedButton = mActivateButton;
                mAnimatedButton.startAnimation(animDown);
            } else if(userShouldEnableKeyboard()){
                mAnimatedButton = mEnableButton;
                mAnimatedButton.startAnimation(animDown);
            }
        }
    };

    private Runnable mRunnableContinueButtonAnim = new Runnable() {
        @Override
        public void run() {
                mAnimatedButton.startAnimation(animDown);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandlerAnim = new Handler();
        mHandlerSlidePager = new Handler();


        pager = (ViewPager) findViewById(R.id.view_pager);
        // Needs the pager found just above, since reflection writes into that instance.
        changePagerScroller();
        PagerIndicator indicator = (PagerIndicator) findViewById(R.id.indicator);
        adapter = new SetupPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Read from the adapter (3) so update can detect the last page.
        totalSlides = adapter.getCount();
        // The first tick fires 1.5 s after creation.
        mAutoScrollTimer = autoSlideViewPager();

        animDown = AnimationUtils.loadAnimation(this, R.anim.bounce_down);
        animUp = AnimationUtils.loadAnimation(this, R.anim.bounce_up);

        findViewById(R.id.rl_bottom_layout).setBackground(getResources().getDrawable(R.drawable.transparent_to_black_gradient));
        ((TextView)findViewById(R.id.tv_clicking)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)findViewById(R.id.tv_and)).setTextColor(getResources().getColor(R.color.white));
    }

    // Replaces the pager's private scroller via reflection to change the slide animation
    private void changePagerScroller(){
        try {
            // Looks up the private field by its exact name. If it is absent or not settable, the
            // exception is logged and the pager keeps its default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
            mScroller.set(pager, scroller);
        }catch(Exception e){
            Log.e("## Error", "error of change scroller ", e);
        }
    }

    /**
     * Fixed-delay schedule: a 1500 ms first delay, then 1500 ms between ticks. The task only posts
     * update to the main-thread handler.
     */
    private Timer autoSlideViewPager() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandlerSlidePager.post(update);
            }
        }, 1500, 1500);
        return timer;
    }

    /**
     * Public so presentation pages can stop auto-sliding on touch. After the first call the field
     * is null, so later calls do nothing.
     */
    public void cancelAutoSlideTimer(){
        if(mAutoScrollTimer != null) {
            mAutoScrollTimer.cancel();
            mAutoScrollTimer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().logScreen("setup");
    }

    @Override
    protected void updateActivity() {
        super.updateActivity();
        // Once setup reaches DONE, no button loop is started.
        if(mSetupState != SetupState.DONE) {
            animateButton();
        }
    }

    private void animateButton(){
        animDown.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if(mAnimatedButton != null){
                    mAnimatedButton.startAnimation(animUp);
                }
            }
        });

        animUp.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if(mAnimatedButton != null){
                    mHandlerAnim.postDelayed(mRunnableContinueButtonAnim, 2000);
                }
            }
        });

        // Both buttons are made visible and their old animations cleared before the start runnable
        // picks one of them.
        mEnableButton.setVisibility(View.VISIBLE);
        mActivateButton.setVisibility(View.VISIBLE);
        mEnableButton.clearAnimation();
        mActivateButton.clearAnimation();
        // Nulling mAnimatedButton and removing both runnables stops any previous loop, so repeated
        // updates never stack loops.
        mAnimatedButton = null;
        mHandlerAnim.removeCallbacks(mRunnableStartButtonAnim);
        mHandlerAnim.removeCallbacks(mRunnableContinueButtonAnim);
        mHandlerAnim.post(mRunnableStartButtonAnim);

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops its thread from posting pager updates after the activity is
        // destroyed.
        cancelAutoSlideTimer();
        super.onDestroy();
    }
}
