/*
 * Guides the user through two steps before handing off to MainActivity: enabling the keyboard in
 * the system input settings, then choosing it as the active input method. A SetupState field
 * records progress. It is seeded from the current system state in onCreate, set to an "opened"
 * state just before a settings screen or picker is shown, and recomputed by updateSetupState each
 * time the window regains focus. After each recompute both step buttons are restyled, and once the
 * state is DONE the activity starts MainActivity and finishes. A content observer on secure
 * settings brings setup back to the front when the keyboard becomes enabled while the enable
 * screen is open, and both Google sign-in outcomes also lead to MainActivity.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleSetupActivity extends AppCompatActivity implements GoogleSignInInterface {
    static {
        // Enable vector drawables loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Setup progress per step: SHOULD means the step is pending, OPENED means its system screen
     * was just shown, and DID_NOT means the user came back from it without finishing;
     * onBackPressed groups each step's three states to choose its message.
     */
    protected enum SetupState {
        USER_SHOULD_ENABLE_KEYBOARD,
        USER_OPENED_ENABLE_SCREEN,
        USER_DID_NOT_ENABLE_KEYBOARD,
        USER_SHOULD_ACTIVATE_KEYBOARD,
        USER_OPENED_ACTIVATE_SCREEN,
        USER_DID_NOT_ACTIVATE_KEYBOARD,
        DONE
    }
    protected LinearLayout mEnableButton;
    protected LinearLayout mActivateButton;
    /**
     * Null until onCreate calls setState; every other method reads it assuming it is already set.
     */
    protected SetupState mSetupState;

    private InputMethodManager inputMethodManager;
    private KeyboardEnabledObserver keyboardEnabledObserver;
    /**
     * Key of the boolean extra that relaunchSetupActivity sets to true.
     */
    private static final String BACK_FROM_ENABLE_SETTINGS = "back_from_enable_settings";

    private TextView termsOfService;
    private TextView privacyAndPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CompatMaterial.setStatusBarColor(getWindow(), Compat.getColor(this, R.color.colorPrimaryDark));

        setContentView(R.layout.activity_setup);

        // Registered here and unregistered in onDestroy, so the observer stays active while a
        // settings screen covers this activity.
        inputMethodManager = initInputMethodManager();
        keyboardEnabledObserver = initKeyboardEnabledObserver();

        initViews();

        TextView enableTitle = (TextView) findViewById(R.id.enable_redraw);
        TextView activateTitle = (TextView) findViewById(R.id.activate_redraw);

        SpannableStringBuilder builderEnable = new SpannableStringBuilder(getString(R.string.setup_enable_keyboard));
        SpannableStringBuilder builderActivate = new SpannableStringBuilder(getString(R.string.setup_activate_keyboard));

        // The term resource is compiled as a regular expression, so any regex metacharacters in it
        // act as pattern syntax; matching ignores case.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.on_boarding_redraw_term), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(getString(R.string.setup_enable_keyboard));

        // Bold the first occurrence
        if (matcher.find()) {
            // Only the first match is bolded: if the term appears twice, the second stays plain.
            // The matcher runs on the same string the builder was made from, so its offsets line
            // up with the builder.
            builderEnable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start() , matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        matcher = pattern.matcher(getString(R.string.setup_activate_keyboard));

        // Bold the first occurrence
        if (matcher.find()) {
            builderActivate.setSpan(new StyleSpan(Typeface.BOLD), matcher.start() , matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        enableTitle.setText(builderEnable);
        activateTitle.setText(builderActivate);

        // initSetupState only looks at system state, so a fresh start never begins in an OPENED or
        // DID_NOT state.
        setState(initSetupState());

        // A finished setup skips straight to MainActivity; startNextActivity finishes this
        // activity, but the rest of onCreate still runs.
        if (mSetupState == SetupState.DONE) {
            startNextActivity(MainActivity.class);
        }

        termsOfService.setOnClickListener(termsOfServiceListener);
        privacyAndPolicy.setOnClickListener(privacyAndPolicyListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GoogleApiHelper holds this activity as its callback only between onResume and onPause.
        GoogleApiHelper.getInstance().setGamesInterface(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleApiHelper.getInstance().setGamesInterface(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterKeyboardEnabledObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Coming back from the settings screen or the picker returns focus here, and that is when
        // progress is rechecked.
        if (hasFocus) {
            updateActivity();
        }
    }

    @Override
    public void onBackPressed() {
        if (mSetupState != SetupState.DONE) {
            String message = "";
            if (mSetupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD
                    || mSetupState == SetupState.USER_OPENED_ENABLE_SCREEN
                    || mSetupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD) {
                message = getString(R.string.setup_dialog_keyboard_not_enabled);
            } else if(mSetupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                    || mSetupState == SetupState.USER_OPENED_ACTIVATE_SCREEN
                    || mSetupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD) {
                message = getString(R.string.setup_dialog_keyboard_not_activated);
            }

            VisualUtils.showDialogConfirmExit(this, message, getString(R.string.setup_exit_confirmation_question));
        } else {
            super.onBackPressed();
        }
    }

    public void initViews() {
        mEnableButton = (LinearLayout) findViewById(R.id.enableKbButton);
        mActivateButton = (LinearLayout) findViewById(R.id.activateKbButton);

        termsOfService = (TextView) findViewById(R.id.terms_of_service_txt);
        privacyAndPolicy = (TextView) findViewById(R.id.privacy_and_policy_txt);

        mEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnableKeyboardClicked();
            }
        });

        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivateKeyboardClicked();
            }
        });
    }

    /**
     * The show_loading extra is always true, and finish removes setup from the back stack, so
     * pressing back from the next screen does not return here.
     */
    public void startNextActivity(Class activityToLaunch) {
        Intent intent = new Intent(SimpleSetupActivity.this, activityToLaunch);
        intent.putExtra("show_loading", true);
        startActivity(intent);
        finish();
    }

    public void updateViewsState() {
        // For each button: clickable while its step is pending, selected when the system reports
        // the step done, and a mistake when the user returned without finishing it.
        updateButtonViews(mEnableButton, userShouldEnableKeyboard(), ContextUtils.isKeyboardEnabled(this),
                mSetupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD);

        updateButtonViews(mActivateButton, userShouldActivateKeyboard(), ContextUtils.isKeyboardActivated(this),
                mSetupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD);
    }

    private void updateButtonViews(LinearLayout button, boolean enabled, boolean stepDone, boolean stepMistake) {
        // A step can't be both done and a mistake; updateSetupState leaves the DID_NOT states once
        // a step is done, so this holds when the buttons are updated after it.
        if (stepDone && stepMistake)
            throw new IllegalArgumentException();

        // Elevation is reset to normal each time and raised only for a button that is clickable
        // and not done. For example, with USER_SHOULD_ACTIVATE_KEYBOARD and the keyboard not
        // active, the activate button is raised while the enable button is selected and flat.
        CompatMaterial.setElevation(button, R.dimen.redraw_button_elevation_normal);
        button.setEnabled(enabled);
        if (stepDone) {
            button.setSelected(true);
        } else {
            button.setSelected(false);
        }

        if (enabled && !stepDone) {
            CompatMaterial.setElevation(button, R.dimen.redraw_button_elevation_active);
        }
    }

    protected void updateActivity() {
        SetupState lastState = mSetupState;
        updateSetupState();

        final SetupState newState = mSetupState;
        // Each event fires only on the exact step out of an OPENED state, but updateSetupState can
        // move several steps in one call. From USER_OPENED_ENABLE_SCREEN with both steps done, it
        // goes to USER_SHOULD_ACTIVATE_KEYBOARD and then to DONE, so neither event matches.
        if (lastState == SetupState.USER_OPENED_ENABLE_SCREEN &&
                newState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD) {
            Analytics.getInstance().logEvent("keyboardEnabled");
        }

        if (lastState == SetupState.USER_OPENED_ACTIVATE_SCREEN &&
                newState == SetupState.DONE) {
            Analytics.getInstance().logEvent("keyboardActivated");
        }

        updateViewsState();

        if (mSetupState == SetupState.DONE) {
            onSetupComplete();
        }
    }

    public void onSetupComplete() {
        startNextActivity(MainActivity.class);
    }

    private void onEnableKeyboardClicked() {
        // The state is set inside the disclaimer's Runnable, before the settings screen opens, so
        // the focus check on return takes the OPENED branch.
        if (userShouldEnableKeyboard()) {
            // Display our disclaimer on whats going to happen to the user
            VisualUtils.showDialogConfirmDisclaimer(this, R.layout.dialog_enable_disclaimer_view,
                    getResources().getString(R.string.app_name), new Runnable() {
                @Override
                public void run() {
                    // The user is about to be brought to a settings screen, lets update our state
                    // to inform us that we have left this activity
                    setState(SetupState.USER_OPENED_ENABLE_SCREEN);
                    Analytics.getInstance().logEvent("keyboardEnableScreenOpened");
                    invokeLanguageAndInputSettings();
                }
            });

        }
    }

    private void onActivateKeyboardClicked() {
        // Refresh the setup state first
        onWindowFocusChanged(true);
        if (userShouldActivateKeyboard()) {
            // Update our state before opening the input method picker
            setState(SetupState.USER_OPENED_ACTIVATE_SCREEN);
            Analytics.getInstance().logEvent("keyboardActivateScreenOpened");
            invokeInputMethodPicker();
        }
    }

    private KeyboardEnabledObserver initKeyboardEnabledObserver() {
        KeyboardEnabledObserver observer =  new KeyboardEnabledObserver();
        // With notifyForDescendants true, a change to any secure setting calls onChange, which
        // filters for the relevant case.
        getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, observer);
        return observer;
    }

    private void unregisterKeyboardEnabledObserver() {
        getContentResolver().unregisterContentObserver(keyboardEnabledObserver);
    }

    /**
     * Update the setup state according the users current progress.
     * It first looks to decide if the user has completed any setup steps,
     * then it update the state according to that result
     */
    private void updateSetupState() {
        SetupState newState = mSetupState;

        boolean enabled = ContextUtils.isKeyboardEnabled(this);
        boolean activated = ContextUtils.isKeyboardActivated(this);

        // A disabled keyboard sends the user back to the first step from any state, including
        // DONE.
        if (!enabled) { // If the user hasn't enabled the keyboard yet, its our first step
            newState = SetupState.USER_SHOULD_ENABLE_KEYBOARD;
        } else {
            // In this branch enabled is true, so each enable-step state moves to
            // USER_SHOULD_ACTIVATE_KEYBOARD and the activation states depend on activated alone.
            switch (mSetupState) {
                case USER_SHOULD_ENABLE_KEYBOARD:
                    if (enabled) {
                        newState = SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
                    }
                    break;
                case USER_OPENED_ENABLE_SCREEN:
                    newState = enabled ? SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                            : SetupState.USER_DID_NOT_ENABLE_KEYBOARD;
                    break;
                case USER_DID_NOT_ENABLE_KEYBOARD:
                    if (enabled) {
                        newState = SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
                    }
                    break;
                case USER_SHOULD_ACTIVATE_KEYBOARD:
                    if (activated) {
                        newState = SetupState.DONE;
                    }
                    break;
                case USER_OPENED_ACTIVATE_SCREEN:
                    newState = activated ? SetupState.DONE
                            : SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD;
                    break;
                case USER_DID_NOT_ACTIVATE_KEYBOARD:
                    if (activated) {
                        newState = SetupState.DONE;
                    }
                    break;
                case DONE:
                    // Choosing another input method after setup drops the user back to the
                    // activate step.
                    if (!activated) {
                        newState = SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
                    }
                    break;
            }
        }

        // Recursion repeats until a pass changes nothing. From USER_OPENED_ENABLE_SCREEN with both
        // steps done, it takes three passes: to USER_SHOULD_ACTIVATE_KEYBOARD, then to DONE, then
        // no change.
        if (mSetupState != newState) {
            mSetupState = newState;
            updateSetupState();
        }
    }

    /**
     * Decides what is the next setup step for the given user
     */
    private SetupState initSetupState() {
        SetupState initialState;

        // Activation is checked first, so an active keyboard counts as DONE without checking
        // whether it is enabled.
        if(ContextUtils.isKeyboardActivated(this)){
            initialState = SetupState.DONE;
        } else if(ContextUtils.isKeyboardEnabled(this)){
            initialState = SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
        } else {
            initialState = SetupState.USER_SHOULD_ENABLE_KEYBOARD;
        }

        return initialState;
    }

    private void setState(SetupState state) {
        mSetupState = state;
    }

    protected boolean userShouldEnableKeyboard() {
        return mSetupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD
                || mSetupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD;
    }

    protected boolean userShouldActivateKeyboard() {
        return mSetupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                || mSetupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD;
    }

    private void invokeInputMethodPicker(){
        // The picker returns no result to this activity; the choice is only seen by the focus
        // check afterwards.
        inputMethodManager.showInputMethodPicker();
    }

    private void invokeLanguageAndInputSettings(){
        final Intent result = new Intent();
        // Opens the system input method settings screen; NO_HISTORY drops it from the back stack
        // once the user leaves it.
        result.setAction("android.settings.INPUT_METHOD_SETTINGS");
        CompatMaterial.setIntentNewTaskFlag(result);
        result.addCategory("android.intent.category.DEFAULT");

        result.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // If no activity handles the intent, the error is only printed; the state stays OPENED,
        // and the next focus check, with the keyboard still disabled, resets it to
        // USER_SHOULD_ENABLE_KEYBOARD.
        try {
            startActivity(result);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private InputMethodManager initInputMethodManager(){
        return (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    }

    private void relaunchSetupActivity() {
        // REORDER_TO_FRONT brings an existing SetupActivity instance forward instead of stacking a
        // new one, and the extra marks that the launch came from the enable settings.
        Intent intent = new Intent(getApplicationContext(), SetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(BACK_FROM_ENABLE_SETTINGS, true);
        startActivity(intent);
    }

    /**
     * Relaunches the setup activity once the user has enabled the keyboard
     */
    private class KeyboardEnabledObserver extends ContentObserver {
        public KeyboardEnabledObserver() {
            // With a null Handler, onChange is not posted to a particular thread's queue.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Ensures we are within our setup, and the user has opened the enable setting
            if (mSetupState == SetupState.USER_OPENED_ENABLE_SCREEN &&
                    ContextUtils.isKeyboardEnabled(getBaseContext())) {
                relaunchSetupActivity();
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes reported as caused by this observer itself are not delivered.
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onSignInFailed() {
        // Failed and successful sign-in both move on to MainActivity.
        startNextActivity(MainActivity.class);
    }

    @Override
    public void onSignInFailedNeedMoreInfo() {

    }

    @Override
    public void onSignInSuccessful() {
        startNextActivity(MainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for request code 9001 always clear the resolving flag. RESULT_OK reconnects,
        // RESULT_CANCELED and 10002 are both reported as a cancelled sign-in, and any other code
        // only clears the flag.
        switch (requestCode) {
            case 9001:
                GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);
                if (resultCode == RESULT_OK) {
                    GoogleApiHelper.getInstance().connectGoogleApiClient();
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    // user canceled sign in
                    GoogleApiHelper.getInstance().userCancelledSignIn();
                } else if(resultCode == 10002){
                    // sign in failed, treated like a cancelled sign in
                    GoogleApiHelper.getInstance().userCancelledSignIn();
                }
                break;
        }
    }

    @Override
    public Activity getSignInCallingActivity() {
        // Supplies this activity to the sign-in code as the one that starts sign-in screens.
        return this;
    }

    /**
     * Opens the terms URI from resources in a viewer; if no app can handle it, the exception is
     * recorded with Crashlytics instead of crashing.
     */
    private View.OnClickListener termsOfServiceListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.eula_uri)));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Same as the terms listener, but opens the privacy policy URI.
     */
    private View.OnClickListener privacyAndPolicyListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_and_policy_uri)));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };
}
