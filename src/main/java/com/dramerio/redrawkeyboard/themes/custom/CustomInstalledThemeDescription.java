/*
 * Represents the user-built custom theme as an installed theme, passing the current time in
 * milliseconds to the parent constructor when created.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

public class CustomInstalledThemeDescription extends InstalledThemeDescription {

    public CustomInstalledThemeDescription(Uri previewFileUri, String name, int themeId) {
        super(previewFileUri, name, themeId, System.currentTimeMillis());
    }

}
