// Stand-in for the tmelib ad layer's TmeAdvertisingId (not served; no Play services advertising id
// here): a random id made once and kept in the app's preferences, handed to listeners on the main looper.
package com.dramerio.tmelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TmeAdvertisingId {

    public interface Listener {
        void onAdvertisingId(String advertisingId);
    }

    private static final String PREFS = "tme_advertising_id";
    private static final String KEY_ID = "id";
    private static TmeAdvertisingId sInstance;

    private final String mId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TmeAdvertisingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        mId = id;
    }

    public static synchronized TmeAdvertisingId getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TmeAdvertisingId(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addListener(final Listener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdvertisingId(mId);
            }
        });
    }
}
