/*
 * An immutable pair of package name and launcher icon resource id, as collected by AppUtils.
 */
package com.dramerio.redrawkeyboard.utils;

/**
 * An app that has a launcher entry, with the icon resource of that entry.
 */
public class AppSettingsInfo {

    private final String packageName;
    /**
     * 0 when the entry has no icon of its own.
     */
    private final int iconResource;

    public AppSettingsInfo(String packageName, int iconResource) {
        this.packageName = packageName;
        this.iconResource = iconResource;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconResource() {
        return iconResource;
    }
}
