/*
 * The progress bar is driven by a runnable posted on a Handler, which re-posts itself until
 * progress reaches 100. At the same time a native ad is requested through the activity. The ad
 * callback calls speedUpLoading, which shortens the tick delay and doubles the step. The runnable
 * and the callback share progress, update_per_tick and updateFast, and the runnable reads them
 * again on every tick.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.tmelib.TmeNativeCallback;
import com.dramerio.tmelib.TmeNativeConfig;

/**
 * Full-screen, non-cancelable loading dialog. Its fake progress bar runs to 100% while a native ad
 * loads; its dismiss button, shown at the end, hands over to MainActivity.onCountDownTimerFinish.
 */
public class SplashScreenDialog extends Dialog {
    private MainActivity mActivity;

    /**
     * Percentage from 0 to 100, kept as a float so fractional steps add up before being cast for
     * display.
     */
    private float progress = 0;
    private ProgressBar mProgressBar;
    private TextView mLoadingScreenText;
    private Runnable progressRunnable;

    private Button mDismissButton;

    private Handler progressHandler;

    /**
     * With update_ms of 50 this gives 100 ticks of normal-speed progress.
     */
    private int timeout = 5000; // 5 seconds
    private int update_ms = 50;
    private int update_ms_fast = 1;
    private float update_per_tick;

    private ViewGroup mNativeView;
    private TextView mSponsoredText;

    private boolean updateFast = false;

    public SplashScreenDialog(MainActivity activity) {
        super(activity, R.style.FullScreenDialogTheme);
        mActivity = activity;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_dialog_layout);

        mLoadingScreenText = (TextView) findViewById(R.id.loading_text);
        mProgressBar = (ProgressBar) findViewById(R.id.splash_progress_bar);
        mDismissButton = (Button) findViewById(R.id.btn_dismiss);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onCountDownTimerFinish();
            }
        });

        // timeout / update_ms is integer division: 5000 / 50 = 100, so each tick adds 100 / 100 =
        // 1.0 percent.
        update_per_tick = (100.0f / (timeout / update_ms));

        progressHandler = new Handler();
        progressRunnable = new Runnable() {

            @Override
            public void run() {

                progress += update_per_tick;
                // The clamp makes the last tick land exactly on 100. For example, 99.0 plus a
                // doubled step of 2.0 stops at 100.0, so the finish branch runs.
                progress = Math.min(progress, 100.0f);
                mProgressBar.setProgress((int) progress);
                mLoadingScreenText.setText(mActivity.getResources().getString(R.string.splash_loading_percentage, (int) progress));

                // The dismiss button appears only in the else branch, so the user cannot leave
                // before progress reaches 100.
                if (progress < 100.0f) {

                    if (updateFast)
                        progressHandler.postDelayed(progressRunnable, update_ms_fast);
                    else
                        progressHandler.postDelayed(progressRunnable, update_ms);
                } else {
                    // loading finished
                    mLoadingScreenText.setText(R.string.splash_loaded);
                    mDismissButton.setVisibility(View.VISIBLE);
                }
            }
        };

        // The first tick runs as soon as the main looper gets to it, without the 50 ms delay.
        progressHandler.post(progressRunnable);

        // configure ad
        mNativeView = (ViewGroup) findViewById(R.id.fl_native);
        mSponsoredText = (TextView) findViewById(R.id.tv_sponsored);


        // The dialog shows no ad itself; MainActivity loads it into the container, and either
        // callback speeds up the remaining progress.
        mActivity.loadNative(new TmeNativeConfig()
                .setContainer(mNativeView)
                .setLocation("main")
                .setCallback(new TmeNativeCallback() {
                    @Override
                    public void onReady() {
                        speedUpLoading(true);
                    }

                    @Override
                    public void onError() {
                        speedUpLoading(false);
                    }
                }));
    }

    /**
     * Both outcomes reveal the ad container and the sponsored label. On error a clickable promo
     * image is added in place of the ad.
     */
    private void speedUpLoading(boolean isAdAdded) {
        if (mNativeView != null) {
            mNativeView.setVisibility(View.VISIBLE);
        }

        if (mSponsoredText != null) {
            mSponsoredText.setVisibility(View.VISIBLE);
        }

        if (!isAdAdded) {
            final ImageView promoAd = new ImageView(getContext());
            promoAd.setImageResource(R.drawable.promoted_launcher);
            promoAd.setAdjustViewBounds(true);
            promoAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContextUtils.openPromotedApp(getContext());
                }
            });

            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            promoAd.setLayoutParams(layout);

            if (mNativeView != null) {
                mNativeView.addView(promoAd);
            }
        }


        // Takes effect on the next tick. From 40 percent, the 60 remaining points take 30 ticks of
        // 2.0 at 1 ms each, instead of 60 ticks at 50 ms.
        updateFast = true;
        update_per_tick *= 2;
    }
}
