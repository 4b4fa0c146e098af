package com.dramerio.redrawkeyboard.app.googleapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesUtils {

    /**
     * Checks whether Google Play Services are available on the device. For the missing,
     * update-required, disabled and invalid states an error dialog is shown to the user.
     *
     * @param activity used to display the error dialog if one is needed
     * @return {@code true} if Google Play Services are available -- otherwise {@code false}.
     */
    public static boolean checkGooglePlaySevices(final Activity activity) {
        // This only bails out if getInstance() returns null.
        GoogleApiAvailability apiAvailbility = GoogleApiAvailability.getInstance();
        if (apiAvailbility == null)
            return false;

        int googlePlayServicesCheck = apiAvailbility.isGooglePlayServicesAvailable(activity);

        // Every status other than SUCCESS returns false; only the four listed states show a
        // dialog, and the rest fail silently.
        if (googlePlayServicesCheck != ConnectionResult.SUCCESS) {
            switch (googlePlayServicesCheck) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_INVALID:
                case ConnectionResult.SERVICE_DISABLED:
                    // Request code 0 means any resolution started from the dialog comes back to
                    // onActivityResult with request code 0.
                    Dialog errorDialog = apiAvailbility.getErrorDialog(activity, googlePlayServicesCheck, 0);
                    // Cancelling the dialog does nothing more; the caller has already been told
                    // false.
                    errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    errorDialog.show();
                    break;
            }
            return false;
        }

        return true;
    }

}
