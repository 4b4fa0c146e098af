/*
 * Row holder that also carries the installed sticker pack bound to it, which stays null until a
 * binder sets it.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.local;

import android.view.View;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;

public class StickerViewHolderLocal extends ItemViewHolderLocal {
    public InstalledStickerDescription packDescription = null;

    public StickerViewHolderLocal(View v) {
        super(v);
    }
}
