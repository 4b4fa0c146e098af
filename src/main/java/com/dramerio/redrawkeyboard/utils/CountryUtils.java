/*
 * Finds the user's country from up to three sources and passes the first non-empty ISO code, with
 * the source it came from, to a listener. SIM and network country are read on two background
 * threads and posted to a Handler on the calling thread, while the locale country is posted on
 * that Handler after 50 ms. All three results go through the same Handler, so the filtering
 * listener runs on one thread and needs no locking.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryUtils {
    public enum Method {
        TELEPHONY_MANAGER_SIM,
        TELEPHONY_MANAGER_NETWORK,
        LOCALE
    }

    public interface UserCountryReadyListener {
        void onUserCountryReady(String countryCodeIso, Method method);
    }

    public static void getUserCountry(final Context context,
                                      final UserCountryReadyListener listener) {
        // Handler() binds to the calling thread's Looper, so the caller must be on a thread that
        // has one.
        final Handler handler = new Handler();

        // Forwards only the first non-empty country to the caller
        final UserCountryReadyListener localListener = new UserCountryReadyListener() {
            // Set after the first accepted result; later ones, such as a locale answer after a SIM
            // answer, are dropped.
            boolean resultReceiver = false;
            @Override
            public void onUserCountryReady(String s, Method method) {
                if (resultReceiver || TextUtils.isEmpty(s))
                    return;

                resultReceiver = true;

                if (listener != null)
                    listener.onUserCountryReady(s, method);
            }
        };

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service no source is queried, the locale included, and the listener
        // is never called.
        if (telephonyManager != null) {
            Thread threadSimCountry = new Thread() {
                @Override
                public void run() {
                    super.run();
                    final String countryCodeIso = telephonyManager.getSimCountryIso();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            localListener.onUserCountryReady(countryCodeIso, Method.TELEPHONY_MANAGER_SIM);
                        }
                    });
                }
            };
            threadSimCountry.start();

            Thread threadNetworkCountry = new Thread() {
                @Override
                public void run() {
                    super.run();
                    final String countryCodeIso = telephonyManager.getNetworkCountryIso();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            localListener.onUserCountryReady(countryCodeIso, Method.TELEPHONY_MANAGER_NETWORK);
                        }
                    });
                }
            };
            threadNetworkCountry.start();

            Runnable runnableCountry = new Runnable() {
                @Override
                public void run() {
                    String country = Locale.getDefault().getCountry();
                    localListener.onUserCountryReady(country, Method.LOCALE);
                }
            };

            // The 50 ms delay gives the telephony threads a head start but guarantees no order.
            handler.postDelayed(runnableCountry, 50);
        }
    }
}
