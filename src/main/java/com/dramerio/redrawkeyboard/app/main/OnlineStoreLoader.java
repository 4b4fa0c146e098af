/*
 * Builds the store catalogue for themes, stickers and personalize items from the bundled asset
 * redrawkeyboard.json and hands parts of it to UI callbacks. One loader exists per process, and
 * initialize must run once before any getInstance call. The first request starts
 * LoadDefaultSettingsAsyncTask, which reads and adapts the JSON off the main thread, parses it
 * with Gson and stores the result in mCachedOnlineStoreResponse. Later requests are answered
 * synchronously from that cache. Each downloadXStore method turns one chip list of the response
 * into StoreListing objects with loadStoreListing and keeps them in its own field, and getThemes,
 * getStickers and getPersonalize pick one listing's items for a Callback.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreListing;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.net.responses.OnlineItemResponse;
import com.dramerio.redrawkeyboard.net.responses.OnlineStoreResponse;
import com.dramerio.tmelib.internal.TimmyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class OnlineStoreLoader {

    public final static String TAG = "OnlineStoreLoader";

    /**
     * Set only by initialize; calling initialize a second time, or calling getInstance before
     * initialize, throws IllegalStateException.
     */
    private static OnlineStoreLoader sInstance;

    /**
     * Parsed asset response. It stays null until a load succeeds, and from then on
     * downloadOnlineStoreContent answers from it without starting a task.
     */
    private OnlineStoreResponse mCachedOnlineStoreResponse;
    private long mLastOnlineStoreResponseDownloadTime = 0L;
    private Call<OnlineStoreResponse> mOngoingRequest;
    private final List<OnlineStoreCallback> mPendingRetrofitCallbacks = new ArrayList<>();
    /**
     * Application context, so the long-lived singleton keeps no reference to an activity passed to
     * initialize; the asset task reads it on its worker thread.
     */
    private Context mContext;

    /**
     * Listings built from the cached response, one field per store type. Each stays null until its
     * download method first runs, and these fields are read and written without locking.
     */
    private List<StoreListing> mThemes;
    private List<StoreListing> mStickers;
    private List<StoreListing> mPersonalize;

    private OnlineStoreLoader(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    public static void initialize(@NonNull Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new OnlineStoreLoader(context);
    }

    public static OnlineStoreLoader getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    /**
     * Linear search over every theme listing that returns the first item with a matching id. It
     * returns null when themes have not been built yet or when no item matches.
     */
    public StoreItemInfo getThemeItem(int id) {
        if (mThemes == null) return null;
        for (StoreListing storeListing : mThemes) {
            List<StoreItemInfo> items = storeListing.items;
            for (StoreItemInfo item : items) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same search over the sticker listings. mStickers is null both before the first load and
     * after an empty sticker list, so both cases give null.
     */
    public StoreItemInfo getStickerItem(int id) {
        if (mStickers == null) return null;
        for (StoreListing storeListing : mStickers) {
            List<StoreItemInfo> items = storeListing.items;
            for (StoreItemInfo item : items) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the listing from the first theme chip in the asset's order, or null before themes
     * are loaded.
     */
    public StoreListing getTrending() {
        return mThemes != null ? mThemes.get(0) : null;
    }

    /**
     * On a cache hit the existing mThemes is reused if already built, so repeated calls convert
     * the response only once; onSuccess replaces it with a fresh conversion. mThemes, and so the
     * list passed on, is null when the response has no themes array.
     */
    public void downloadThemesStore(int keyboardId, final StoreListingCallback callback) {
        downloadOnlineStoreContent(keyboardId, new OnlineStoreCallback() {
            @Override
            public void onCacheValid(@NonNull OnlineStoreResponse response) {
                if (mThemes == null) {
                    mThemes = loadStoreListing(response.themes, StoreType.THEME);
                }
                callback.onSuccess(mThemes);
            }

            @Override
            public void onSuccess(@NonNull OnlineStoreResponse response) {
                mThemes = loadStoreListing(response.themes, StoreType.THEME);
                callback.onSuccess(mThemes);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Unlike themes, a null or empty sticker list is reported as failure, and mStickers is reset
     * to null so the next call converts again. Example: a response whose stickers array is []
     * yields a list of size 0, so callback.onFailure runs and getStickerItem keeps returning null.
     */
    public void downloadStickerStore(int keyboardId, final StoreListingCallback callback) {
        downloadOnlineStoreContent(keyboardId, new OnlineStoreCallback() {
            @Override
            public void onCacheValid(@NonNull OnlineStoreResponse response) {
                if (mStickers == null) {
                    mStickers = loadStoreListing(response.stickers, StoreType.STICKER);
                }
                if (mStickers != null && mStickers.size() != 0) {
                    callback.onSuccess(mStickers);
                } else {
                    mStickers = null;
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(@NonNull OnlineStoreResponse response) {
                mStickers = loadStoreListing(response.stickers, StoreType.STICKER);
                if (mStickers != null && mStickers.size() != 0) {
                    callback.onSuccess(mStickers);
                } else {
                    mStickers = null;
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Personalize counterpart of downloadThemesStore, reached only through getPersonalize.
     */
    private void downloadPersonalizeStore(int keyboardId, final StoreListingCallback callback) {
        downloadOnlineStoreContent(keyboardId, new OnlineStoreCallback() {
            @Override
            public void onCacheValid(@NonNull OnlineStoreResponse response) {
                if (mPersonalize == null) {
                    mPersonalize = loadStoreListing(response.personalize, StoreType.PERSONALIZE);
                }
                callback.onSuccess(mPersonalize);
            }

            @Override
            public void onSuccess(@NonNull OnlineStoreResponse response) {
                mPersonalize = loadStoreListing(response.personalize, StoreType.PERSONALIZE);
                callback.onSuccess(mPersonalize);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * With no cached response, this starts an asset load whose result arrives later through
     * onPostExecute on the main thread. With a cache, it calls onCacheValid at once on the
     * caller's thread. Each call made while no cache exists starts its own task, and a null
     * callback with an empty cache starts nothing.
     */
    private void downloadOnlineStoreContent(int keyboardId, final OnlineStoreCallback callback) {
        if (mCachedOnlineStoreResponse == null && callback != null) {
            // Try to load from assets
            new LoadDefaultSettingsAsyncTask(callback).execute();
        } else {
            if (callback != null)
                callback.onCacheValid(mCachedOnlineStoreResponse);
        }
    }

    /**
     * Converts chips into listings one for one and in order, so the result size equals the chip
     * count, and a chip with null items still yields an empty listing. Returns null for a null
     * chip list. Liked and purchased flags are read from FavoritesManager and CashierManager at
     * build time, so memoized listings keep those values until they are rebuilt.
     */
    private List<StoreListing> loadStoreListing(List<OnlineStoreResponse.Chip> chips,
                                                StoreType storeType) {
        if (chips == null) return null;

        List<StoreListing> result = new ArrayList<>(chips.size());

        for (OnlineStoreResponse.Chip chip : chips) {
            String chipName = chip.name;
            StoreListing storeListing = new StoreListing(chipName);

            if (chip.items != null) {
                for (OnlineItemResponse onlineItem : chip.items) {
                    int price = onlineItem.price;
                    Uri previewUri = null;
                    // Preview choice: an explicit preview URL always wins. A personalize item
                    // without one gets a bundled resource URI picked by its type, sound or font,
                    // and any other item without a preview keeps null.
                    if (onlineItem.preview == null && storeType == StoreType.PERSONALIZE) {
                        String type = onlineItem.type;
                        if ("sound".equals(type)) {
                            previewUri = Uri.parse("res:///2131230938");
                        } else if ("font".equals(type)) {
                            previewUri = Uri.parse("res:///2131230937");
                        }
                    } else if (onlineItem.preview != null) {
                        previewUri = Uri.parse(onlineItem.preview);
                    }

                    // An item whose StoreItemInfo constructor throws IllegalArgumentException is
                    // logged and skipped, and the rest of the chip is still added. Low-quality and
                    // large previews fall back to previewUri when absent, whereas pack preview and
                    // gif stay null. An item counts as premium when its chip is named premium in
                    // any letter case.
                    try {
                        StoreItemInfo storeItem = new StoreItemInfo(
                                // The item id.
                                onlineItem.id,
                                // The item name.
                                onlineItem.name,
                                // Item type.
                                onlineItem.type,
                                // Did the user like this item?
                                FavoritesManager.getInstance().isItemLiked(onlineItem.id),
                                // Is this item premium?
                                chipName.equalsIgnoreCase("premium"),
                                // Is this item purchased?
                                CashierManager.getInstance().isItemPurchased(onlineItem.id),
                                // Item likes.
                                onlineItem.likes,
                                // Item shares.
                                onlineItem.shares,
                                // Item resource.
                                onlineItem.resource,
                                // Item low quality preview.
                                onlineItem.low_quality_preview != null
                                        ? Uri.parse(onlineItem.low_quality_preview) : previewUri,
                                // The item preview.
                                previewUri,
                                // Item large preview.
                                onlineItem.large_preview != null
                                        ? Uri.parse(onlineItem.large_preview) : previewUri,
                                // Item pack preview.
                                onlineItem.pack_preview != null
                                        ? Uri.parse(onlineItem.pack_preview) : null,
                                // Item gif.
                                onlineItem.gif != null
                                        ? Uri.parse(onlineItem.gif) : null,
                                // Item description.
                                onlineItem.description,
                                // Item timestamp.
                                onlineItem.timestamp,
                                // Item price.
                                price,
                                0,
                                // Theme, Sticker or Personalize?
                                storeType,
                                null,
                                // Item package name.
                                onlineItem.package_name,
                                onlineItem.size,
                                onlineItem.tracking);

                        storeListing.add(storeItem);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Cannot create StoreItemInfo", e);
                    }
                }
            }

            // Added even when every item was skipped, so listing indexes match chip indexes.
            result.add(storeListing);
        }

        return result;
    }

    /**
     * onSuccess may receive null for themes and personalize when the response lacks that array;
     * getThemes and getPersonalize check for it.
     */
    public interface StoreListingCallback {
        void onSuccess(List<StoreListing> list);

        void onFailure();
    }

    /**
     * Interface passed to the load default settings async task.
     */
    private interface OnlineStoreCallback {
        /**
         * Called both when the asset load succeeds and when a cached response already exists.
         */
        void onCacheValid(@NonNull OnlineStoreResponse onlineStoreResponse);

        void onSuccess(@NonNull OnlineStoreResponse onlineStoreResponse);

        void onFailure();
    }

    /**
     * Inner class, so it can read mContext and write mCachedOnlineStoreResponse of the enclosing
     * loader. doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    private class LoadDefaultSettingsAsyncTask extends AsyncTask<Void, Void, OnlineStoreResponse> {

        private OnlineStoreCallback mOnlineStoreCallback;

        LoadDefaultSettingsAsyncTask(OnlineStoreCallback onlineStoreCallback) {
            mOnlineStoreCallback = onlineStoreCallback;
        }

        @WorkerThread
        @Override
        protected OnlineStoreResponse doInBackground(Void... params) {
            // Load default settings file.
            InputStream inputStream = null;

            try {
                inputStream = mContext.getAssets().open("redrawkeyboard.json");

                // The asset is read into a buffer sized by available() and decoded as UTF-8 into
                // one JSON string.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                String json = new String(buffer, "UTF-8");

                // Maps size tokens found in the asset text, such as 1024x400, to strings returned
                // by TimmyUtils.getDeviceSize. A token is added only when that call returns
                // non-null; otherwise the token stays as written.
                Map<String, String> replaceMap = new HashMap<>();

                String banner = TimmyUtils.getDeviceSize(mContext, 0.8f, 0);

                if (banner != null) {
                    replaceMap.put("1024x400", banner);
                }

                String tiny = TimmyUtils.getDeviceSize(mContext, 0.4f, 0);

                if (tiny != null) {
                    replaceMap.put("512x512", tiny);
                }

                String small = TimmyUtils.getDeviceSize(mContext, 0.2f, 0);

                if (small != null) {
                    replaceMap.put("250x250", small);
                }

                String medium = TimmyUtils.getDeviceSize(mContext, 1.2f, 1);

                if (medium != null) {
                    replaceMap.put("1536x1536", medium);
                }

                String large = TimmyUtils.getDeviceSize(mContext, 0.4f, 0);

                if (large != null) {
                    replaceMap.put("460x460", large);
                }

                // Applies every mapping to the JSON text before parsing, so the parsed fields
                // already carry the replaced sizes.
                json = TimmyUtils.replaceMultiple(json, replaceMap, true);

                Gson gson = new Gson();
                return gson.fromJson(json, OnlineStoreResponse.class);
            } catch (Exception e) {
                return null;
            } finally {
                // The stream is closed on every path, and an error while closing is ignored
                // because the result is already decided.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(OnlineStoreResponse response) {
            // The response is cached before the callback runs, so code inside the callback that
            // asks the loader again is answered from the cache. On failure nothing is cached, so
            // the next request tries the asset again.
            if (response != null) {
                mCachedOnlineStoreResponse = response;
                mOnlineStoreCallback.onCacheValid(response);
                Log.d(TAG, "Default settings loaded successfully.");
            } else {
                mOnlineStoreCallback.onFailure();
                Log.d(TAG, "Default settings file not found.");
            }
        }
    }

    /**
     * type selects the listing: "premium" picks the first listing named premium in any case, and
     * "trending" picks the first listing not named premium. Example: listings Trending, Premium
     * and New give Trending's items for "trending" and Premium's for "premium". Any other type, or
     * a failed load, only logs and never calls callback. type itself is matched case-sensitively.
     */
    public void getThemes(int keyboardId, @NonNull final String type, @NonNull final Callback callback) {
        downloadThemesStore(keyboardId, new StoreListingCallback() {
            @Override
            public void onSuccess(List<StoreListing> list) {
                if (list == null) { // Prevents NPE
                    return;
                }
                Log.d(TAG, "Themes downloaded successfully");
                for (StoreListing storeListing : list) {
                    if (storeListing.name.equalsIgnoreCase("premium")
                            && type != null && type.equals("premium")) {
                        callback.onCallback(storeListing.items);
                        break;
                    } else if (!storeListing.name.equalsIgnoreCase("premium")
                            && type != null && type.equals("trending")) {
                        callback.onCallback(storeListing.items);
                        break;
                    }
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Themes download failed");
            }
        });
    }

    /**
     * The sticker store never reports success with a null or empty list, so the first listing
     * always exists here, and its items are passed on.
     */
    public void getStickers(int keyboardId, String type, @NonNull final Callback callback) {
        downloadStickerStore(keyboardId, new StoreListingCallback() {
            @Override
            public void onSuccess(List<StoreListing> list) {
                if (list == null) { // Prevents NPE
                    return;
                }
                Log.d(TAG, "Stickers downloaded successfully");
                // Use the items of the first listing.
                callback.onCallback(list.get(0).items);
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Stickers download failed");
            }
        });
    }

    /**
     * Picks the first listing whose name equals type while ignoring case; for example, type
     * "fonts" matches a chip named Fonts. mPersonalize is the same list that is passed in as list.
     * When nothing matches, callback is not called.
     */
    public void getPersonalize(int keyboardId, String type, @NonNull final Callback callback) {
        downloadPersonalizeStore(keyboardId, new StoreListingCallback() {
            @Override
            public void onSuccess(List<StoreListing> list) {
                if (list == null) { // Prevents NPE
                    return;
                }
                Log.d(TAG, "Personalize downloaded successfully");
                for (StoreListing storeListing : mPersonalize) {
                    if (storeListing.name.equalsIgnoreCase(type)) {
                        callback.onCallback(storeListing.items);
                        break;
                    }
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "Personalize download failed");
            }
        });
    }

    /**
     * Receiver for one listing's items. onCallback runs at most once per request, and not at all
     * on failure or when no listing matches.
     */
    public interface Callback {
        String getType();

        void onCallback(List<StoreItemInfo> list);
    }
}
