// Stand-in for the tmelib ad layer's TMEAdsException (not served): an ad that did not load.
package com.dramerio.tmelib.internal.advertising;

public class TMEAdsException extends Exception {

    public TMEAdsException() {
        super("no ad loaded");
    }
}
