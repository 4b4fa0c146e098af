/*
 * Lists launcher entries as AppSettingsInfo and turns a stored package and icon id back into a
 * drawable loaded from that app's own resources.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * One entry per launcher activity; an app with two launcher entries is listed twice.
     */
    public static List<AppSettingsInfo> getAppSettingsInfoList(Context context) {
        List<AppSettingsInfo> list = new ArrayList<>();
        for (ResolveInfo resolveInfo : ContextUtils.getAppsWithLaunchIntent(context)) {
            // getIconResource() gives 0 when neither the entry nor its app has an icon resource.
            list.add(new AppSettingsInfo(resolveInfo.activityInfo.packageName, resolveInfo.getIconResource()));
        }
        return list;
    }

    /**
     * Falls back to the app's own icon when the resource cannot be loaded, and to null when the
     * app is gone.
     */
    public static Drawable getAppDrawable(Context context, String packageName, int iconRes) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The id belongs to the other app, so it is looked up in that app's resources; 0 skips
            // straight to the app icon.
            if (iconRes != 0) {
                Drawable drawable = ResourcesCompat.getDrawable(
                        packageManager.getResourcesForApplication(packageName), iconRes, null);
                if (drawable != null) {
                    return drawable;
                }
            }
        } catch (Exception ignored) {
        }
        // Missing resources fall through to here; an uninstalled package also fails this lookup.
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
