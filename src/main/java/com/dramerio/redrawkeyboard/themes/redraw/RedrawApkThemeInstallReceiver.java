/*
 * Turns package-install broadcasts for theme packages into queued work for the installer service,
 * carrying only the package name.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Responsible for invoking {@link RedrawApkThemeInstaller} when a theme apk is installed
 */
public class RedrawApkThemeInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast data is a package URI, so its scheme-specific part is the bare name, e.g.
        // "package:com.redraw.keyboard.theme.blue" gives "com.redraw.keyboard.theme.blue"; an
        // intent with no data throws NullPointerException.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (RedrawApkThemeInstaller.isThemePackageName(packageName)) {
            Intent workIntent = new Intent(context, RedrawApkThemeInstaller.class);
            workIntent.putExtra(RedrawApkThemeInstaller.EXTRA_PACKAGE_NAME, packageName);

            // The install then runs on the service's worker thread, not the main thread that
            // onReceive runs on.
            RedrawApkThemeInstaller.enqueueWork(context, workIntent);
        }
    }


}
