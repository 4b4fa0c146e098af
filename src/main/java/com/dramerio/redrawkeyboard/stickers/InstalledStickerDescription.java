/*
 * Describes one installed sticker pack by thumbnail, name and id. It also carries a mutable
 * loaderId, which StickerManager stamps with the key of the loader that listed the pack and later
 * uses to route loading and removal back to that loader.
 */
package com.dramerio.redrawkeyboard.stickers;

import android.net.Uri;

public class InstalledStickerDescription {


    public final Uri thumbnailUri;
    public final String name;
    public final int id;

    /**
     * This field takes part in equals and hashCode. Changing it while the object sits in a
     * hash-based collection breaks lookups there.
     */
    public int loaderId;

    public InstalledStickerDescription(Uri thumbnailUri, String name, int id) {
        this.thumbnailUri = thumbnailUri;
        this.name = name;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstalledStickerDescription)) return false;

        InstalledStickerDescription that = (InstalledStickerDescription) o;

        // Two descriptions are equal only when id, loaderId, thumbnailUri and name all match, with
        // null treated as equal to null.
        if (id != that.id) return false;
        if (loaderId != that.loaderId) return false;
        if (thumbnailUri != null ? !thumbnailUri.equals(that.thumbnailUri) : that.thumbnailUri != null)
            return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = thumbnailUri != null ? thumbnailUri.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + loaderId;
        return result;
    }

    /**
     * Every description reports that it can be deleted. StickerManager.removeSticker checks this
     * before acting.
     */
    public boolean canDelete() {
        return true;
    }
}
