/*
 * Sticker-pack details screen, locked to portrait, that fills in the DetailsActivity hooks with
 * its own layout, a preview image, a sticker downloader and an installed check against
 * StickerManager. It registers with StickerManager in onCreate and unregisters in onDestroy, so
 * sticker list updates recompute the download state only while the screen is alive. A finished
 * download shows a toast, then posts a task that opens the keyboard and sets static switcher
 * flags.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.List;

public class DetailsActivityStickers extends DetailsActivity implements StickerManager.OnStickerListUpdated {

    private ImageView previewStickers;
    private DownloadFileAsyncStickers mDownloader;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed orientation lock is only logged, so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) { e.printStackTrace(); }
        StickerManager.getInstance().registerUpdater(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StickerManager.getInstance().unregisterUpdater(this);
    }

    @Override
    protected int setContentCustomView() {
        return R.layout.activity_details_stickers;
    }

    @Override
    protected void initUi() {
        super.initUi();
        frameLayout = (FrameLayout) findViewById(R.id.placeholder);
        // Created here but attached only in updateItemDetails, once an item is known.
        previewStickers = new ImageView(this);
        setPreviewBuyMessage(getString(R.string.store_purchase_stickers_confirmation_format_start));
    }

    @Override
    protected void updateItemDetails() {
        super.updateItemDetails();
        Picasso.get().load(getStoreItem().imagePreviewStickers).into(previewStickers);
        previewStickers.setAdjustViewBounds(true);
        // Removing first keeps repeated updates from adding the same view twice; Android throws if
        // a view that already has a parent is added again.
        this.frameLayout.removeView(previewStickers);
        this.frameLayout.addView(previewStickers);
    }

    @Override
    protected void hideGiftIcon() {
        // nothing
    }

    @Override
    protected void setFinishState(boolean setDownload) {
        super.setFinishState(setDownload);
        if (setDownload) {
            Toast.makeText(getApplicationContext(), R.string.activity_detail_finish_sticker, Toast.LENGTH_SHORT).show();

            // The Handler is bound to the calling thread's looper, so the keyboard work runs after
            // the current message finishes.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enableKeyboardFab();
                    showKeyboard();
                    // Both static flags are set in the same posted task, right after showKeyboard.
                    RedrawKeyboardSwitcher.sIsFromStickers = true;
                    RedrawKeyboardSwitcher.mStickersScreenSet = false;
                }
            });
        }
    }

    @Override
    protected void createDownloader() {
        mDownloader = new DownloadFileAsyncStickers(this, getStoreItem());
    }

    @Override
    protected DownloadFileAsync getDownloader() {
        return mDownloader;
    }

    @Override
    protected void removeDownloader() {
        mDownloader = null;
    }

    /**
     * Reuses a downloader already registered for this item, and only when this screen holds none.
     */
    @Override
    protected void updateDownloader() {
        if (mDownloader == null) {
            mDownloader = DownloadFileAsyncStickers.getDownloader(getStoreItem());
        }
    }

    @Override
    protected boolean isItemFinished() {
        // A null list, or a null store item, counts as not installed; a match compares numeric
        // ids.
        List<InstalledStickerDescription> installedSets = StickerManager.getInstance().getInstalledStickers();
        if (installedSets != null) {
            for (InstalledStickerDescription description : installedSets) {
                StoreItemInfo storeItem = getStoreItem();
                if (storeItem != null && description.id == storeItem.id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> items) {
        // The updated list is ignored; the state is re-derived through isItemFinished.
        setDownloadState();
    }

    @Override
    public String getType() {
        return "DETAILS_ACTIVITY";
    }
}
