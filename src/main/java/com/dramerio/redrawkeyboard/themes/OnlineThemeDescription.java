/*
 * Describes a theme offered online, adding the package name and the store link that point to it.
 */
package com.dramerio.redrawkeyboard.themes;

import android.net.Uri;

public class OnlineThemeDescription extends InstalledThemeDescription {
    /**
     * This field hides the parent's final id. The constructor sets both to the same value, but
     * equals and hashCode read the parent's id.
     */
    public int id;
    public String packageName;
    public String marketUrl;

    public OnlineThemeDescription(Uri thumbnail, String name, int id, String packageName,
                                  String marketUrl) {
        super(thumbnail, name, id);
        this.id = id;
        this.packageName = packageName;
        this.marketUrl = marketUrl;
    }
}
