/*
 * Finishes a pending games sign-out once connectivity returns. It reads the current network state
 * on each broadcast and acts only when online.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

/**
 * Enabled only while a games sign-out could not reach the network. Once the device is back
 * online it finishes the sign-out and disables itself again.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while still offline are ignored, and the receiver stays enabled
        // for the next change.
        if (!ContextUtils.isNetworkAvailable(context)) {
            return;
        }
        GoogleApiHelper.getInstance().signOutGamesApi();
        // The pending sign-out flag is cleared right after sign-out is requested, then the
        // receiver is switched off so later connectivity changes do nothing.
        RedrawPreferences.getInstance().updateNeedSignOut(false);
        ContextUtils.disableConnectivityChangeReceiver(context);
    }
}
