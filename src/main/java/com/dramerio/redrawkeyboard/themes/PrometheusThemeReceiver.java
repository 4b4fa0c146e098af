/*
 * Applies a theme named in a broadcast, along with an optional font and sound. Package names that
 * RedrawApkThemeInstaller recognizes are handed to it as queued work, carrying any font and sound
 * choice. Other names are selected through ThemeManager right away, or saved to preferences when
 * RedrawPreferences reports that the libraries are not ready yet. In every case the THEME_APPLIED
 * flag is set.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.themes.redraw.RedrawApkThemeInstaller;

public class PrometheusThemeReceiver extends BroadcastReceiver {
    public static final String EXTRA_PACKAGE_NAME = "package-name";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        // Font and sound extras are read before choosing a path, so both install paths get the
        // same choices. Each one is null unless its flag is true.
        StoreItemInfo selectedFont = checkFontExtra(intent);
        StoreItemInfo selectedSound = checkSoundExtra(intent);
        if (RedrawApkThemeInstaller.isThemePackageName(packageName)) {
            final Intent install = new Intent(context, RedrawApkThemeInstaller.class);
            install.putExtra(EXTRA_PACKAGE_NAME, packageName);
            if(selectedFont != null){
                // On the outgoing intent, "selected-font" holds the StoreItemInfo object. On the
                // incoming one, the same key is a boolean flag.
                install.putExtra("selected-font", selectedFont);
            }

            if(selectedSound != null){
                install.putExtra("selected-sound", selectedSound);
            }

            RedrawApkThemeInstaller.enqueueWork(context, install);
        } else {
            // When the libraries are not ready, only the package name is stored. The font and
            // sound choices are not saved on this path.
            if (RedrawPreferences.getInstance().getDataLibsInit()) {
                ThemeManager.getInstance().selectGoTheme(packageName, selectedFont,
                        selectedSound);
            } else {
                // commit() writes synchronously, so the value is on disk before onReceive returns.
                prefs.edit().putString("com.redrawkeyboard.THEME_TO_LOAD",
                        packageName).commit();
            }
        }
        // This runs on all three paths, including the queued one, so the flag is set before the
        // installer has done its work.
        prefs.edit().putBoolean("com.redrawkeyboard.THEME_APPLIED", true).commit();
    }

    public StoreItemInfo checkFontExtra(Intent intent) {
        // A missing flag returns null. Missing fields default to null for strings and -1 for id
        // and size.
        if (intent != null && intent.getBooleanExtra("selected-font", false)) {
            String name = intent.getStringExtra("font_name");
            int id = intent.getIntExtra("font_id", -1);
            String file = intent.getStringExtra("font_resource");
            // Both size and additional are read from "font_size", so they always hold the same
            // value.
            long size = intent.getLongExtra("font_size", -1);
            long additional = intent.getLongExtra("font_size", -1);
            return new StoreItemInfo(id, name, "font", false, false, true, 0, 0, file, null,
                    null, null, null, null, null, additional, 0, 0, StoreType.PERSONALIZE,
                    null, null, size, null);
        }
        return null;
    }

    public StoreItemInfo checkSoundExtra(Intent intent) {
        if (intent != null && intent.getBooleanExtra("selected-sound", false)) {
            String name = intent.getStringExtra("sound_name");
            int id = intent.getIntExtra("sound_id", -1);
            String file = intent.getStringExtra("sound_resource");
            // As with the font, size and additional both come from "sound_size".
            long size = intent.getLongExtra("sound_size", -1);
            long additional = intent.getLongExtra("sound_size", -1);
            return new StoreItemInfo(id, name, "sound", false, false, true, 0, 0, file, null,
                    null, null, null, null, null, additional, 0, 0, StoreType.PERSONALIZE,
                    null, null, size, null);
        }
        return null;
    }
}
