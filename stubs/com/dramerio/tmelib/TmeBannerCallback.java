// Stand-in for the tmelib ad layer's TmeBannerCallback (not served).
package com.dramerio.tmelib;

public class TmeBannerCallback {

    public void onReady() {
    }
}
