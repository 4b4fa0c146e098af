// Stand-in for the tmelib ad layer's AdvertisingError (not served): a provider's error code and message.
package com.dramerio.tmelib.internal.advertising;

public class AdvertisingError {

    private final int mCode;
    private final String mMessage;

    public AdvertisingError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
