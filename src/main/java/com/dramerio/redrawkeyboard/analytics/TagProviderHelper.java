/*
 * Routes tag-style parameter maps to caller-supplied callbacks and writes debug log lines for
 * them. execute takes the event name out of the map, sends OPEN_SCREEN to the screen callback with
 * its screen name, and sends any other event to the event callback along with the remaining map.
 * The other helpers format a map for logging or turn its values into strings.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagProviderHelper {

    public static void logEvent(String tag, String eventName, Map<String, Object> params) {
        Log.d(tag, "trackEvent: " + eventName + " " + makeParamString(params));
    }

    public static void logScreen(String tag, String screenName) {
        Log.d(tag, "trackScreen: " + screenName);
    }

    public static void execute(
            Map<String, Object> map,
            TrackScreenCallback screenCallback,
            TrackEventCallback eventCallback,
            String tag) {
        try {
            // A value that is not a String throws ClassCastException, which the catch below logs.
            String eventName = (String) map.get(Analytics.Params.EVENT_NAME);
            if (eventName == null) {
                return;
            }

            // The key is removed from the caller's own map, so the event callback receives only
            // the real parameters.
            map.remove(Analytics.Params.EVENT_NAME);

            if (eventName.equals(Analytics.Events.OPEN_SCREEN)) {
                String screenName = (String) map.get(Analytics.Params.SCREEN_NAME);
                // A null or empty screen name is dropped without calling the callback.
                if (!TextUtils.isEmpty(screenName)) {
                    screenCallback.trackScreen(screenName);
                }
            } else {
                eventCallback.trackEvent(eventName, map);
            }
        } catch (Exception e) {
            Log.e(tag, "Error while executing tag.", e);
        }
    }

    /**
     * Every value must be non-null, because toString is called on it; the number 3 becomes "3".
     */
    public static Map<String, String> makeStringMapFromObjectMap(Map<String, Object> params) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toString());
        }

        return result;
    }

    private static String makeParamString(Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        List<String> result = new ArrayList<>();
        for (String key : params.keySet()) {
            // {id=5, name=x} gives "(id=5; name=x)", in the map's iteration order.
            result.add(key + "=" + params.get(key));
        }
        return "(" + TextUtils.join("; ", result) + ")";
    }

    public interface TrackScreenCallback {
        void trackScreen(String screenName);
    }

    public interface TrackEventCallback {
        void trackEvent(String name, Map<String, Object> params);
    }
}
