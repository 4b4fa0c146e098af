/*
 * Handles an external launch that names a store item by type and id. It starts loading the
 * matching store catalogue, and only after that load succeeds does it look the item up and open
 * the matching details activity. Every path ends in finish(), so this screen never stays on top.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreListing;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;

import java.util.List;

/**
 * Opened from outside the app with the extras item-type (a StoreType value) and item-id. Loads the
 * store catalogue, and when it holds the item, opens its details screen; then closes itself.
 */
public class PreDetailsActivity extends Activity {

    public static final String EXTRA_ITEM_TYPE = "item-type";
    public static final String EXTRA_ITEM_ID = "item-id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as -1.
        final int itemType = getIntent().getIntExtra(EXTRA_ITEM_TYPE, -1);
        final int itemId = getIntent().getIntExtra(EXTRA_ITEM_ID, -1);

        OnlineStoreLoader.StoreListingCallback callback = new OnlineStoreLoader.StoreListingCallback() {
            @Override
            public void onSuccess(List<StoreListing> list) {
                // The details screen is started before this activity finishes, so the user lands
                // on it directly.
                openDetails(itemType, itemId);
                finish();
            }

            @Override
            public void onFailure() {
                // On a failed load nothing is opened; the activity just closes.
                finish();
            }
        };

        // Only the theme and sticker types trigger a load. Any other value closes the activity at
        // once without opening anything.
        if (itemType == StoreType.THEME.getValue()) {
            OnlineStoreLoader.getInstance().downloadThemesStore(0, callback);
        } else if (itemType == StoreType.STICKER.getValue()) {
            OnlineStoreLoader.getInstance().downloadStickerStore(0, callback);
        } else {
            finish();
        }
    }

    private void openDetails(int itemType, int itemId) {
        Class<? extends DetailsActivity> detailsClass;
        if (itemType == StoreType.THEME.getValue()) {
            // If the loaded catalogue lacks the id, this returns without opening anything.
            // onSuccess still calls finish() afterwards.
            if (OnlineStoreLoader.getInstance().getThemeItem(itemId) == null) return;
            detailsClass = DetailsActivityThemes.class;
        } else {
            if (OnlineStoreLoader.getInstance().getStickerItem(itemId) == null) return;
            detailsClass = DetailsActivityStickers.class;
        }
        Intent intent = new Intent(this, detailsClass);
        // Only the id is passed on, not the item itself.
        intent.putExtra(DetailsActivity.EXTRA_ITEM_ID, itemId);
        startActivity(intent);
    }
}
