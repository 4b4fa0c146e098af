package com.dramerio.redrawkeyboard.host;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Host glue: Robolectric's networks carry a type but no type name, while Android names each network by
 * its type ("WIFI", "MOBILE"), which ContextUtils.isNetworkAvailable reads.
 */
@Implements(NetworkInfo.class)
public class ShadowNetworkInfoTypeName extends ShadowNetworkInfo {
    @Implementation
    protected String getTypeName() {
        return ConnectivityManager.getNetworkTypeName(getType());
    }
}
