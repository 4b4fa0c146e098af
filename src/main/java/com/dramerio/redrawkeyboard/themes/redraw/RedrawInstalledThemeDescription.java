package com.dramerio.redrawkeyboard.themes.redraw;

import android.net.Uri;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

/**
 * A description of a Redraw theme. Either stored in the assets folder or downloaded.
 */
class RedrawInstalledThemeDescription extends InstalledThemeDescription {

    /**
     * Only downloaded themes can be deleted; asset themes ship with the app.
     */
    public static final int TYPE_DOWNLOADED = 1; // from zip file
    public static final int TYPE_ASSETS = 0;  // local files in the assets folder

    public final int type;
    public final String path;
    public final int id;

    /**
     * Throws IllegalArgumentException for any type other than the two constants, so type is always
     * one of them.
     */
    public RedrawInstalledThemeDescription(Uri thumbnailUri, String label, int id, int type, String path) {
        super(thumbnailUri, label, id);
        if (type != TYPE_ASSETS && type != TYPE_DOWNLOADED) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.path = path;
        this.id = id;
    }

    @Override
    public boolean canDelete() {
        return type == TYPE_DOWNLOADED;
    }
}
