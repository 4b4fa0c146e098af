// Stand-in for the tmelib ad layer's TmeNativeCallback (not served).
package com.dramerio.tmelib;

public interface TmeNativeCallback {

    void onReady();

    void onError();
}
