// Stand-in for the tmelib ad layer's TmeLib (the ad mediation library is not served): no ad network
// is ever started, so the global switch has nothing to turn on or off.
package com.dramerio.tmelib;

public class TmeLib {

    public static void setAdsEnabledGlobally(boolean enabled) {
    }
}
