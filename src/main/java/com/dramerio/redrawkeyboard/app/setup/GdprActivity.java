/*
 * Shows a one-time consent screen and then hands off to SetupActivity. If the preferences already
 * record that the libraries were initialized, it forwards at once. Otherwise it registers with the
 * application as the init callback and waits for either that callback or a tap on the agree
 * button. The agree path initializes the libraries, stores the flag, moves on and logs an
 * analytics event. While the screen is visible, the agree button bounces in a loop: down, up, a
 * 2-second pause, then down again. The loop is driven by a main-thread Handler and animation
 * listeners that share mAnimatedButton.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.AnimationAdapter;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.tmelib.TmeAdvertisingId;

public class GdprActivity extends AppCompatActivity implements
        RedrawApplication.LibsInitCallback {

    /**
     * Button currently in the bounce loop. Setting it to null stops the loop, because both
     * animation-end listeners check it before scheduling the next step.
     */
    private View mAnimatedButton;
    /**
     * Created in onCreate with no looper argument, so it posts to the main thread, where view
     * animations must start.
     */
    private Handler mHandlerAnim;
    private Button mAgreeGdprButton;

    private Animation animDown;
    private Animation animUp;

    /**
     * Opens the EULA URI in whichever app handles ACTION_VIEW. If no app can, the exception is
     * caught and printed, so the tap does nothing rather than crashing the activity.
     */
    private View.OnClickListener termsOfServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Uri uri = Uri.parse(getString(R.string.eula_uri));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same as the terms listener, but for the privacy-policy URI.
     */
    private View.OnClickListener privacyAndPolicyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Uri uri = Uri.parse(getString(R.string.privacy_and_policy_uri));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts the loop. Assigning mAnimatedButton first is required, because the listeners set in
     * animateButton only continue while it is non-null.
     */
    private Runnable mRunnableStartButtonAnim = new Runnable() {
        @Override
        public void run() {
            mAnimatedButton = mAgreeGdprButton;
            mAnimatedButton.startAnimation(animDown);
        }
    };

    /**
     * Posted only from animUp's end listener, after it has checked that mAnimatedButton is
     * non-null. It restarts the down bounce after the 2-second pause.
     */
    private Runnable mRunnableContinueButtonAnim = new Runnable() {
        @Override
        public void run() {
                mAnimatedButton.startAnimation(animDown);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RedrawPreferences prefs = RedrawPreferences.getInstance();
        // Consent was given on an earlier run, so the screen is skipped and the return avoids
        // inflating the layout. On the other path, the activity registers as the application's
        // data-init callback, so onLibsInitCallback can forward it when the application reports
        // initialization.
        if (prefs.getDataLibsInit()) {
            launchNextActivity();
            return;
        }
        ((RedrawApplication) getApplication()).addOnDataInitCallback(this);

        CompatMaterial.setStatusBarColor(getWindow(), Compat.getColor(this, R.color.colorPrimaryDark));

        setContentView(R.layout.activity_gdpr);

        mHandlerAnim = new Handler();

        mAgreeGdprButton = (Button) findViewById(R.id.btn_agree_gdpr);
        mAgreeGdprButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedrawApplication redrawApp = (RedrawApplication) getApplication();
                // The activity is detached from the init callback before initLibs runs, since it
                // launches SetupActivity itself a few lines below.
                redrawApp.removeDataInitCallback();

                redrawApp.initLibs();
                // Once stored, every later onCreate takes the early-return branch above.
                RedrawPreferences.getInstance().setDataLibsInit(true);

                // finish() only schedules the teardown, so the analytics calls below still run
                // inside this click.
                launchNextActivity();

                // The event is logged once without data. It is logged again under the same name
                // with the advertising id in a bundle, but only when the id arrives non-empty. Any
                // error in that second log is swallowed.
                Analytics.getInstance().logEvent("gdpr-agree");
                TmeAdvertisingId.getInstance(getApplicationContext()).addListener(new TmeAdvertisingId.Listener() {
                    @Override
                    public void onAdvertisingId(String advertisingId) {
                        try {
                            if(!TextUtils.isEmpty(advertisingId)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("gdpr-agree-hash", advertisingId);
                                Analytics.getInstance().logEvent("gdpr-agree", bundle);
                            }
                        }catch (Throwable ignored){}
                    }
                });
            }
        });


        // Only loaded here. Their chaining listeners are attached in animateButton.
        animDown = AnimationUtils.loadAnimation(this, R.anim.bounce_down);
        animUp = AnimationUtils.loadAnimation(this, R.anim.bounce_up);

        TextView termsServiceTV = (TextView) findViewById(R.id.terms_of_service_txt);
        termsServiceTV.setOnClickListener(termsOfServiceListener);
        TextView privacyPolicyTV = (TextView) findViewById(R.id.privacy_and_policy_txt);
        privacyPolicyTV.setOnClickListener(privacyAndPolicyListener);

        findViewById(R.id.rl_bottom_layout).setBackground(getResources().getDrawable(R.drawable.transparent_to_black_gradient));
        ((TextView)findViewById(R.id.tv_gdpr_info)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)findViewById(R.id.tv_clicking)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)findViewById(R.id.tv_and)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * finish() removes the consent screen from the back stack, so Back from setup does not return
     * to it.
     */
    private void launchNextActivity(){
        startActivity(new Intent(this, SetupActivity.class));
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the bounce loop is restarted from scratch.
        if(hasFocus){
            animateButton();
        }
    }

    private void animateButton(){

        // Chain: the end of the down bounce starts the up bounce, and the end of the up bounce
        // posts the continue runnable 2000 ms later. The result is down, up, 2 s wait, down, and
        // so on.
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

        // Reset before restarting: clearing the animation and nulling mAnimatedButton stops any
        // pending listener step. Removing both runnables keeps at most one loop alive when focus
        // returns repeatedly.
        mAgreeGdprButton.clearAnimation();
        mAnimatedButton = null;
        mHandlerAnim.removeCallbacks(mRunnableStartButtonAnim);
        mHandlerAnim.removeCallbacks(mRunnableContinueButtonAnim);
        mHandlerAnim.post(mRunnableStartButtonAnim);

    }

    /**
     * Unregisters so the application no longer holds this activity as its callback once it is
     * gone.
     */
    @Override
    public void onDestroy() {
        ((RedrawApplication) getApplication()).removeDataInitCallback();
        super.onDestroy();
    }

    /**
     * Invoked through RedrawApplication.LibsInitCallback while this activity is registered; it
     * simply moves on to setup.
     */
    @Override
    public void onLibsInitCallback() {
        launchNextActivity();
    }
}
