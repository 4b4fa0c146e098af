/*
 * Describes a sticker pack found in the stickers download folder. It adds the kind of install and
 * the pack's folder path, relative to the app files directory, and it always allows the pack to be
 * deleted.
 */
package com.dramerio.redrawkeyboard.stickers.redraw;

import android.net.Uri;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

class RedrawInstalledStickerDescription extends InstalledStickerDescription {

    public static final int TYPE_DOWNLOADED = 1;

    public final int type;
    public final String path;
    public final int id;

    public RedrawInstalledStickerDescription(Uri thumbnail, String name, int id, int type,
                                             String path) {
        super(thumbnail, name, id);
        this.type = type;
        this.path = path;
        this.id = id;
    }

    @Override
    public boolean canDelete() {
        return true;
    }
}
