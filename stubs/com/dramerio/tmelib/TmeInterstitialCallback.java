// Stand-in for the tmelib ad layer's TmeInterstitialCallback (not served): callers override what they need.
package com.dramerio.tmelib;

public class TmeInterstitialCallback {

    public void onShow() {
    }

    public void onClosed() {
    }

    public void onDismissed() {
    }

    public void onError() {
    }
}
