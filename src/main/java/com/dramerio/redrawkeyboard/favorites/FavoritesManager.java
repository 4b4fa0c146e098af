/*
 * Keeps the liked store items, stored in RedrawPreferences, in step with a remote like/unlike API.
 * toggleItemLike changes the local set first, sends the request and tells OnItemListUpdated
 * listeners at once. When the server answers, resetThemes reloads the stored set and pushes it to
 * LikeListeners. initialize must run once before getInstance, which throws otherwise.
 */
package com.dramerio.redrawkeyboard.favorites;

import android.content.Context;
import android.provider.Settings;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.net.Api;
import com.dramerio.redrawkeyboard.net.NetService;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesManager {

	public static final String TAG = "com.dramerio.redrawkeyboard.favorites.FavoritesManager";

	private static FavoritesManager sInstance;

	private final WeakList<LikeListener> mLikeListeners = new WeakArrayList<>();
	private final Context mContext;
	private List<StoreItemInfo> mLikedItems;

	/**
	 * Entries are WeakReferences, so notifyUpdated skips any whose referent is gone.
	 */
	private List<WeakReference<OnItemListUpdated>> mUpdates;

	private FavoritesManager(final Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
		mUpdates = new ArrayList<>();
	}

	public static void initialize(final Context context) {
		// A second call throws IllegalStateException instead of replacing the instance.
		if (sInstance != null) {
			throw new IllegalStateException();
		}

		sInstance = new FavoritesManager(context);
	}

	/**
	 * Reloads the favorites from preferences and passes the fresh list to every LikeListener.
	 */
	public void resetThemes() {
		mLikedItems = getFavorites();
		notifyUpdated();
	}

	private void notifyUpdated() {
		for (final LikeListener listener : mLikeListeners) {
			listener.onLikeCheckUpdated(mLikedItems);
		}
	}

	/**
	 * Adds listener to api response callback.
	 *
	 * @param checkListener like listener
	 */
	public void addLikeListener(final LikeListener checkListener) {
		mLikeListeners.add(checkListener);
	}

	/**
	 * Removes listener from api response callback.
	 *
	 * @param checkListener like listener
	 */
	public void removeCheckListener(final LikeListener checkListener) {
		// Matches by identity, not equals, and removes each occurrence; a failed remove is logged
		// and the loop goes on.
		final Iterator<LikeListener> iterator = mLikeListeners.iterator();
		while (iterator.hasNext()) {
			final LikeListener next = iterator.next();
			if (checkListener == next) {
				try {
					iterator.remove();
				} catch (final IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like manager instance.
	 *
	 * @return FavoritesManager
	 */
	public static FavoritesManager getInstance() {
	  if(sInstance == null) {
		  throw new IllegalStateException();
	  }
		return sInstance;
	}

	/**
	 * Returns a new list on each call, so callers may change it without touching the stored set; a
	 * missing set gives an empty list.
	 */
	public List<StoreItemInfo> getFavorites() {
		final Set<StoreItemInfo> favorites = RedrawPreferences.getInstance().getFavorites();

		if (favorites == null) {
			return new ArrayList<>();
		}

		return new ArrayList<>(favorites);
	}

	/**
	 * Performs check like action.
	 *
	 * @param itemInfo store item info model
	 */
	public void toggleItemLike(final StoreItemInfo itemInfo) {
		// The device's ANDROID_ID identifies the liker to the server.
		final Api api = NetService.getRestApi(NetService.ApiType.API, mContext);
		final String deviceId = Settings.Secure.getString(
				mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID
		);

		// isLiked is read as the state to apply: true adds the item and sends a like, false
		// removes it and sends an unlike.
		if (itemInfo.isLiked) {
			RedrawPreferences.getInstance().addFavorite(itemInfo);
			// Any response, even an error status, reloads the stored set and notifies
			// LikeListeners; on failure nothing happens and the local change stays.
			api.likeTheme(itemInfo.id, deviceId).enqueue(new Callback<String>() {
				@Override
				public void onResponse(final Call<String> call, final Response<String> response) {
					resetThemes();
				}

				@Override
				public void onFailure(final Call<String> call, final Throwable t) {
				}
			});

			// OnItemListUpdated listeners hear about the change right away, before the request
			// finishes.
			notifyUpdated(itemInfo, true);
			return;
		}

		RedrawPreferences.getInstance().removeFavorite(itemInfo);
		api.unlikeTheme(itemInfo.id, deviceId).enqueue(new Callback<String>() {
			@Override
			public void onResponse(final Call<String> call, final Response<String> response) {
				resetThemes();
			}

			@Override
			public void onFailure(final Call<String> call, final Throwable t) {
			}
		});

		notifyUpdated(itemInfo, false);
	}

	/**
	 * Checks is item liked.
	 *
	 * @param themeId store item id
	 */
	public boolean isItemLiked(final int themeId) {
		// Matches only by id against the stored set.
		final Set<StoreItemInfo> favorites = RedrawPreferences.getInstance().getFavorites();

		for (StoreItemInfo item : favorites) {
			if (themeId == item.id) {
				return true;
			}
		}
		return false;
	}

	private void notifyUpdated(final StoreItemInfo item, final boolean isLiked) {
		// Null and cleared references are skipped below.
		if (mUpdates == null) {
			return;
		}

		for (final WeakReference<OnItemListUpdated> reference : mUpdates) {
			if (reference != null && reference.get() != null) {
				if (isLiked) {
					reference.get().onItemLiked(item);
				} else {
					reference.get().onItemUnliked(item);
				}

			}
		}
	}

	public interface LikeListener {
		void onLikeCheckUpdated(List<StoreItemInfo> likedItems);
	}

	public interface OnItemListUpdated {
		void onItemLiked(StoreItemInfo itemInfo);

		void onItemUnliked(StoreItemInfo itemInfo);
	}
}
