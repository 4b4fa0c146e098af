/*
 * Shows a portrait layout and, when launched with a ConnectionResult under
 * SETUP_GOOGLE_API_CONNECT_FAILED, tries to resolve that connection failure. A result that has a
 * resolution is started with RC_SIGN_IN. Otherwise the Google Play services check takes over. When
 * the sign-in result returns, GoogleApiHelper's resolving flag is cleared. The client then
 * reconnects or is told the user cancelled, and the screen finishes.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GooglePlayServicesUtils;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;

public class SetupGoogleGamesActivity extends Activity {

    public static final int RC_SIGN_IN = 9001;
    public static final int RC_RESOLVE = 5000;
    public static final int RC_UNUSED = 5001;

    private ProgressWheel mProgressWheel;
    public static final String SETUP_GOOGLE_API_CONNECT_FAILED = "setup_google_api_connect_failed";
    public static final String SETUP_AUTH_TOKEN_ERROR = "setup_auth_token_error";
    public static final String SETUP_CONNECTION_ERROR = "setup_connection_error";
    public static final String SETUP_CONNECTION_RESULT = "setup_connection_result";
    public static final String SETUP_ACCOUNT_EXTRA = "setup_account_extra";
    public static final int REQUEST_AUTHORIZATION = 1;
    public static final int REQUEST_ACCOUNT_PICKER = 2;
    public static final int REQUEST_CODE_RESOLUTION = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 3;
    private String mAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to lock the orientation is only printed, so the layout is still set below.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_setup_google_games);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without this extra nothing is started, and the screen only shows its layout.
            if (bundle.containsKey(SETUP_GOOGLE_API_CONNECT_FAILED)) {
                Parcelable connectionObject = bundle.getParcelable(SETUP_GOOGLE_API_CONNECT_FAILED);
                setupGoogleApiClientConnectFailed(connectionObject);
            }
        }
    }

    /**
     * A null or non-ConnectionResult value throws inside the outer try and is only printed,
     * leaving the screen open.
     */
    public void setupGoogleApiClientConnectFailed(Parcelable connectionObject) {
        try {
            ConnectionResult connectionResult = (ConnectionResult) connectionObject;
            if (connectionResult.hasResolution()) {
                // Try to resolve the problem here
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was cancelled before it was sent. Return to the default state and
                    // let the user try again.
                    GoogleApiHelper.getInstance().connectGoogleApiClient();
                }

            } else {
                // On this path no RC_SIGN_IN result is expected, so this screen does not finish
                // itself here.
                GooglePlayServicesUtils.checkGooglePlaySevices(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RC_SIGN_IN results are handled; any other request code leaves the screen open.
        if (requestCode == RC_SIGN_IN) {
            // The resolution attempt is over, so clear the resolving flag.
            GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);

            // Result codes other than OK and CANCELED neither reconnect nor report a cancel, but
            // the screen still finishes.
            if (resultCode == RESULT_OK) {
                GoogleApiHelper.getInstance().connectGoogleApiClient();
            } else if (resultCode == RESULT_CANCELED) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            }

            finish();
        }
    }
}
