/*
 * Row holder that also carries the installed theme bound to it, which stays null until a binder
 * sets it.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.local;

import android.view.View;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

public class ThemeViewHolderLocal extends ItemViewHolderLocal {
    public InstalledThemeDescription themeDescription = null;

    public ThemeViewHolderLocal(View v) {
        super(v);
    }
}
