/*
 * Abstract source of sticker packs. Subclasses list installed packs, load one pack's stickers, and
 * remove a pack. The async variant runs the synchronous listing as a job on the shared
 * PriorityExecutor at normal priority and hands the result to the callback.
 */
package com.dramerio.redrawkeyboard.stickers;

import com.dramerio.redrawkeyboard.utils.PriorityExecutor;

import java.util.List;

public abstract class StickerLoader {
    public interface GetCallback {
        void onResponse(List<InstalledStickerDescription> stickers);
    }

    public abstract List<InstalledStickerDescription> getInstalledStickers();

    public void getInstalledStickersAsync(final GetCallback callback) {
        StickerManager.getExecutor().addJob(new Runnable() {
            @Override
            public void run() {
                List<InstalledStickerDescription> installedStickers = getInstalledStickers();
                // The callback runs on the executor's thread, not the main thread. StickerManager
                // locks and posts to the main looper for this reason.
                callback.onResponse(installedStickers);
            }
        }, PriorityExecutor.PRIORITY_NORMAL);
    }

    public abstract StickerPack loadStickers(InstalledStickerDescription stickerItem);

    public abstract void removeSticker(InstalledStickerDescription stickerItem);
}
