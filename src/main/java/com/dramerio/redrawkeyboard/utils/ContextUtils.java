/*
 * Answers questions about this app's input method, other installed packages, connectivity and
 * screen size by querying system services, and starts a few system actions. The input method
 * checks build on one another: isKeyboardSetupComplete needs both isKeyboardEnabled and
 * isKeyboardActivated, and each of those looks the package up through findInputMethodInfo. Other
 * methods switch a manifest receiver on or off, list launchable activities, and open a fixed
 * package or its store listing. No method keeps state between calls.
 */
package com.dramerio.redrawkeyboard.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dramerio.redrawkeyboard.app.main.ConnectivityChangeReceiver;

import java.util.List;

public class ContextUtils {

    /**
     * @param context
     * @return Whether this app is added and enabled in the system's input method list
     * <b>and</b> if this app is the currently selected default input method.
     */
    public static boolean isKeyboardSetupComplete(final @NonNull Context context) {
        // Short-circuits, so the default input method setting is read only when the method is
        // already enabled.
        return isKeyboardEnabled(context)
                && isKeyboardActivated(context);
    }

    /**
     * @param context
     * @return Whether this app is added and enabled in the system's input method list.
     */
    public static boolean isKeyboardEnabled(final @NonNull Context context) {
        final String packageName = context.getPackageName();
        return isInputMethodEnabled(context, packageName);
    }

    /**
     * @param context a {@link Context} instance
     * @return Whether this app is the currently selected default input method.
     */
    public static boolean isKeyboardActivated(final @NonNull Context context) {
        final String packageName = context.getPackageName();
        // Searches every installed input method, not only enabled ones; a null result makes the
        // method return false.
        final InputMethodInfo imi = findInputMethodInfo(context, packageName, false /* enabledOnly */);
        // The secure setting holds the selected method's id string; a null value simply fails the
        // equals check below.
        final String selectedInputMethodId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return imi != null && imi.getId().equals(selectedInputMethodId);
    }

    /**
     * @param context     a {@link Context} instance
     * @param packageName the package name of the target input method
     * @return Whether the specified package name is present and enabled in the system's input method list
     */
    public static boolean isInputMethodEnabled(final @NonNull Context context,
                                               final @NonNull String packageName) {
        // Passing true limits the search to the enabled list, so an input method that is installed
        // but not enabled gives false.
        return findInputMethodInfo(context, packageName, true /* enabledOnly */) != null;
    }

    /**
     * @param context     a {@link Context} instance
     * @param packageName the package name of the target input method
     * @param enabledOnly whether to restrict the input methods enumerated to enabled ones
     * @return {@link InputMethodInfo} for the specified package if any, or null otherwise
     */
    @Nullable
    public static InputMethodInfo findInputMethodInfo(final @NonNull Context context,
                                                      final @NonNull String packageName,
                                                      final boolean enabledOnly) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the package name is matched, so when one package declares several input methods the
        // first in the system's list is returned.
        for (InputMethodInfo imi : enabledOnly ? inputMethodManager.getEnabledInputMethodList()
                : inputMethodManager.getInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return imi;
            }
        }

        return null;
    }

    /**
     * Scans the whole installed-application list on each call; a null or empty name returns false
     * before the package manager is used.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the package directly and returns its enabled flag, so an installed but disabled
     * package also gives false; an unknown package raises NameNotFoundException, mapped to false.
     */
    public static boolean isPackageInstalledAndEnabled(Context context, String packageName) {
        try {
            return context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when some network whose type name is WIFI or MOBILE, compared without case, is
     * connected; other types are not counted. A null context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // From Lollipop, each Network is mapped to its NetworkInfo and null entries are skipped;
        // older releases read the NetworkInfo array directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null) {
                    String typeName = networkInfo.getTypeName();
                    if ((typeName.equalsIgnoreCase("WIFI") || typeName.equalsIgnoreCase("MOBILE")) && networkInfo.isConnected()) {
                        return true;
                    }
                }

            }
            return false;

        } else {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo anInfo : info) {
                if ((anInfo.getTypeName().equalsIgnoreCase("WIFI") || anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                        && anInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Converts the default display's pixel size to dp and returns the shorter side, e.g. 1080 x
     * 1920 px at density 3.0 gives 360 x 640 dp and returns 360.
     */
    public static float getSmallestWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;
        float density = metrics.density;
        float widthDp = widthPx / density;
        float heightDp = heightPx / density;

        return Math.min(widthDp, heightDp);
    }

    /**
     * Sets the receiver's component state in the package manager, which persists across restarts;
     * DONT_KILL_APP keeps the running process alive during the change.
     */
    public static void enableConnectivityChangeReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables the same receiver so it gets no broadcasts until enabled again.
     */
    public static void disableConnectivityChangeReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Milliseconds since the epoch when the fixed package below was first installed, or 0 when it
     * is not installed.
     */
    public static long getFirstInstallTime(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.redraw.keyboard.theme.newkeyboard20181", 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return 0;
    }

    /**
     * isDestroyed exists only from JELLY_BEAN_MR1, so older releases test isFinishing alone; null
     * gives false.
     */
    public static boolean isActivitySafe(Activity activity) {
        if (activity == null)
            return false;

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                !activity.isFinishing() && !activity.isDestroyed() : !activity.isFinishing();
    }

    /**
     * Activities answering MAIN with the LAUNCHER category, the entries a home screen lists, with
     * their meta-data loaded.
     */
    public static List<ResolveInfo> getAppsWithLaunchIntent(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        return packageManager.queryIntentActivities(i, PackageManager.GET_META_DATA);
    }

    /**
     * Opens the fixed package when it has a launch intent; when it has none, or starting it
     * throws, its store listing is shown instead.
     */
    public static void openPromotedApp(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.gau.go.launcherex.theme.newlauncher2017");
            if (launchIntent != null) {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(launchIntent);
            } else {
                openStoreForPromoted(context, "com.gau.go.launcherex.theme.newlauncher2017");
            }
        } catch (Exception e) {
            openStoreForPromoted(context, "com.gau.go.launcherex.theme.newlauncher2017");
        }
    }

    /**
     * Tries the market: scheme first; when no app handles it, the same listing opens as an https
     * web page.
     */
    private static void openStoreForPromoted(Context context, String promotedPackage) {
        try {
            Uri uri = Uri.parse("market://details?id=" + promotedPackage);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + promotedPackage)));
        }
    }
}
