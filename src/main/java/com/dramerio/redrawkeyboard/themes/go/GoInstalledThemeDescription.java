/*
 * Describes an installed theme of one of two kinds: one built from another package's resources, or
 * one of a given type found at a path.
 */
package com.dramerio.redrawkeyboard.themes.go;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

public class GoInstalledThemeDescription extends InstalledThemeDescription {
    public static final int TYPE_ZIP_RESOURCES = 1;
    public static final int TYPE_LOCAL_RESOURCES = 0;

    public String packageName;
    public GoThemeResourceIds resourceIds;
    public int type;
    public String path;
    public int id;


    public GoInstalledThemeDescription(
            Uri thumbnailUri, String label, String packageName, GoThemeResourceIds resourceIds) {
        // The package name's hashCode becomes the base-class id, so a null packageName throws
        // NullPointerException here.
        super(thumbnailUri, label, packageName.hashCode());
        this.packageName = packageName;
        this.resourceIds = resourceIds;
        this.type = TYPE_LOCAL_RESOURCES;
    }
    public GoInstalledThemeDescription(
            Uri thumbnailUri, String label, int id, int type, String path) {
        // Leaves packageName and resourceIds null, and takes type as given without checking it
        // against the two constants.
        super(thumbnailUri, label, id);
        this.type = type;
        this.path = path;
        this.id = id;
    }

}
