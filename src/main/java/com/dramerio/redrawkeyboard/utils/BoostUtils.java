/*
 * Asks ActivityManager to end the background processes of every package that has a launch intent,
 * except this app's own, and reports the packages it asked about. Everything runs on the calling
 * thread, so the listener gets its list before the method returns.
 */
package com.dramerio.redrawkeyboard.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class BoostUtils {

    public interface OnBackgroundAppsKilledListener {
        void onBackgroundAppsKilled(List<String> packageNames);
    }

    /**
     * Asks the system to end the background processes of every launcher app except this one.
     * Needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public static void killBackgroundApps(Context context, OnBackgroundAppsKilledListener listener) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> killed = new ArrayList<>();
        // Without an ActivityManager nothing is killed, yet the listener below still runs, with an
        // empty list.
        if (activityManager != null) {
            for (ResolveInfo resolveInfo : ContextUtils.getAppsWithLaunchIntent(context)) {
                String packageName = resolveInfo.activityInfo.packageName;
                // A package with several launcher activities comes up more than once; the contains
                // check keeps it to one request and one list entry.
                if (packageName.equals(context.getPackageName()) || killed.contains(packageName)) {
                    continue;
                }
                activityManager.killBackgroundProcesses(packageName);
                killed.add(packageName);
            }
        }
        if (listener != null) {
            listener.onBackgroundAppsKilled(killed);
        }
    }
}
