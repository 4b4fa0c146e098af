/*
 * Callbacks a sign-in flow reports its outcome to, plus the Activity it runs from.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.app.Activity;

public interface GoogleSignInInterface {
    void onSignInSuccessful();
    void onSignInFailed();
    void onSignInFailedNeedMoreInfo();
    Activity getSignInCallingActivity();
}
