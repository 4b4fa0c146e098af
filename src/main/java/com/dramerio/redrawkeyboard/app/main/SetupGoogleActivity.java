/*
 * Runs one or more Google setup flows chosen by the launch extras: the account picker, once
 * GET_ACCOUNTS is held, or a resolution or recovery Intent passed in by the caller. Each flow
 * starts an activity for result, and onActivityResult takes the answer from there. A picked
 * account name is kept in mAccountName while READ_CONTACTS is requested if needed, then handed to
 * GoogleApiHelper before the screen finishes. Permission answers come back through
 * onRequestPermissionsResult, which either carries the flow on or finishes the screen.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

public class SetupGoogleActivity extends Activity {

    public static final String SETUP_AUTH_TOKEN_ERROR = "setup_auth_token_error";
    public static final String SETUP_CONNECTION_ERROR = "setup_connection_error";
    public static final String SETUP_CONNECTION_RESULT = "setup_connection_result";
    public static final String SETUP_ACCOUNT_EXTRA = "setup_account_extra";
    public static final String SETUP_ALWAYS_PROMPT_EXTRA = "setup_account_extra";
    public static final int REQUEST_AUTHORIZATION = 1;
    public static final int REQUEST_ACCOUNT_PICKER = 2;
    public static final int REQUEST_CODE_RESOLUTION = 5;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 3;
    public static final int MY_PERMISSIONS_GET_ACCOUNTS = 4;
    /**
     * Set from the picker or authorization result and read once READ_CONTACTS is granted; stays
     * null if no result carried KEY_ACCOUNT_NAME.
     */
    private String mAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();
        Bundle bundle = launchIntent.getExtras();
        // The four keys are checked independently, so one launch bundle can start several flows in
        // a row.
        if (bundle != null) {
            if (bundle.containsKey(SETUP_ACCOUNT_EXTRA)) {
                // Without GET_ACCOUNTS the picker is deferred; onRequestPermissionsResult opens it
                // after a grant.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            MY_PERMISSIONS_GET_ACCOUNTS);
                } else {
                    // The extra's boolean decides whether the picker is shown even when only one
                    // Google account exists.
                    boolean promptForAccount = false;
                    if (bundle.containsKey(SETUP_ACCOUNT_EXTRA))
                        promptForAccount = bundle.getBoolean(SETUP_ACCOUNT_EXTRA);
                    setupGoogleAccount(promptForAccount);
                }
            }
            if (bundle.containsKey(SETUP_CONNECTION_RESULT)) {
                Parcelable connectionObject = bundle.getParcelable(SETUP_CONNECTION_RESULT);
                setupConnectionResult(connectionObject);
            }
            if (bundle.containsKey(SETUP_CONNECTION_ERROR)) {
                Parcelable intentObject = bundle.getParcelable(SETUP_CONNECTION_ERROR);
                setupConnectionError(intentObject);
            }
            if (bundle.containsKey(SETUP_AUTH_TOKEN_ERROR)) {
                Parcelable intentObject = bundle.getParcelable(SETUP_AUTH_TOKEN_ERROR);
                setupAuthTokenError(intentObject);
            }
        }
    }

    /**
     * The picker lists only accounts of type "com.google". If no activity can handle it, the
     * exception goes to Crashlytics and this screen stays open with nothing pending.
     */
    public void setupGoogleAccount(boolean alwaysPromptForAccount) {

        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, alwaysPromptForAccount, null, null, null, null);
        try {
            startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException anfe) {
            FirebaseCrashlytics.getInstance().recordException(anfe);
        }
    }

    /**
     * A null or non-ConnectionResult value throws inside the try and is only printed, leaving the
     * screen open. A started resolution reports back under REQUEST_CODE_RESOLUTION.
     */
    public void setupConnectionResult(Parcelable connectionObject) {
        try {
            ConnectionResult connectionResult = (ConnectionResult) connectionObject;
            connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses REQUEST_AUTHORIZATION, so its result takes the same path as a picked account in
     * onActivityResult.
     */
    public void setupConnectionError(Parcelable intentObject) {
        try {
            Intent intent = (Intent) intentObject;
            startActivityForResult(intent, REQUEST_AUTHORIZATION);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as setupConnectionError: the Intent's result is treated like a picker result.
     */
    public void setupAuthTokenError(Parcelable intentObject) {
        try {
            Intent intent = (Intent) intentObject;
            startActivityForResult(intent, REQUEST_AUTHORIZATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Picker and authorization results share one path. Any result code other than RESULT_OK
        // finishes the screen.
        if (requestCode == REQUEST_ACCOUNT_PICKER || requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK with no extras does nothing, so the screen stays open.
                if (data != null && data.getExtras() != null) {
                    // An authorization result without an account name keeps whatever name was
                    // stored before.
                    if (data.getExtras().containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                        mAccountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    }
                    // If READ_CONTACTS is missing, the name is passed on only after the permission
                    // callback reports a grant.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        GoogleApiHelper.getInstance().setAccountName(mAccountName);
                        finish();
                    }
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            GoogleApiHelper.getInstance().retryToGetToken();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // If the request is cancelled, grantResults is empty and the denial branch below runs.
            // The screen finishes without passing the account name.
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    GoogleApiHelper.getInstance().setAccountName(mAccountName);
                    finish();
                } else if (grantResults.length == 0
                        || grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
                    finish();
                }
                break;
            }    //MY_PERMISSIONS_REQUEST_READ_CONTACTS

            // On a grant, the picker opens with the prompt setting from the launch extra. On a
            // denial, the screen finishes.
            case MY_PERMISSIONS_GET_ACCOUNTS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Bundle extras = getIntent().getExtras();
                    // The launch extras are read again because onCreate keeps no copy of them;
                    // missing extras mean no forced prompt.
                    setupGoogleAccount(extras != null && extras.getBoolean(SETUP_ACCOUNT_EXTRA));
                } else {
                    finish();
                }
                break;
            }    //MY_PERMISSIONS_GET_ACCOUNTS
        }
    }
}
