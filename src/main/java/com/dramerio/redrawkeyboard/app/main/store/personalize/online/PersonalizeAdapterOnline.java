/*
 * Backs a RecyclerView store list of online fonts, sounds or wallpapers, with native ads mixed in.
 * updateItems rebuilds the list: it drops incoming ads and path-less entries, inserts fresh ads at
 * fixed slots, prepends a default entry for font and sound lists, and hands the result to the
 * superclass to diff. Binding reads item flags and the current font or sound to draw price, check
 * and apply icons. A click runs through purchaseItem, then handleItemClick, which downloads the
 * item or opens a wallpaper preview. Font, sound, preference and ad-load callbacks redraw rows,
 * and onDestroy must unregister them.
 */
package com.dramerio.redrawkeyboard.app.main.store.personalize.online;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeDownloader;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.NativeAdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.PersonalizeItemViewHolderOnline;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.fonts.FontDescription;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.SoundPoolManager;
import com.dramerio.redrawkeyboard.utils.StringUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeAdapterOnline extends StoreAdapter<PersonalizeAdapterOnline.OnlineStoreItem> implements FontManager.Listener, SoundManager.Listener, RedrawPreferences.Listener {

	/**
	 * Adapter position whose image gets the shared transition name on bind; NO_POSITION means
	 * none.
	 */
	protected int mCurrentAnimationView = RecyclerView.NO_POSITION;
	/**
	 * Sized once to the item count at construction; updateItems only allocates it when it is still
	 * null.
	 */
	protected boolean[] mIsAnimated = new boolean[mItems.size()];
	/**
	 * Position of the last clicked row; click handlers, purchase callbacks and font or sound
	 * callbacks use it to redraw the previous and current selection.
	 */
	private int lastPos = RecyclerView.NO_POSITION;
	/**
	 * Position of the row last bound with the apply icon shown, so onSoundChanged can clear that
	 * icon.
	 */
	private int lastAppliedPos = 0;
	/**
	 * Adapter position of a clicked wallpaper, kept so a later purchased-items preference change
	 * can mark that row purchased.
	 */
	private int selectedWallpaperItem = RecyclerView.NO_POSITION;

	/**
	 * One list entry that holds either store item info or a native ad; the type is decided solely
	 * by whether the info is null.
	 */
	public static class OnlineStoreItem {
		public static final int TYPE_PERSONALIZE = 0;
		public static final int TYPE_NATIVE_AD = 1;

		public static OnlineStoreItem newPersonalizeItem(StoreItemInfo themeInfo) {
			return new OnlineStoreItem(themeInfo);
		}

		private final StoreItemInfo mThemeInfo;
		private final NativeAd mNativeAd;

		private OnlineStoreItem(StoreItemInfo themeInfo) {
			mThemeInfo = themeInfo;
			mNativeAd = null;
		}

		/**
		 * The info is null here, so the entry counts as an ad even when the ad passed in is null.
		 */
		public static OnlineStoreItem newNativeAdItem(NativeAd nativeAd) {
			return new OnlineStoreItem(null, nativeAd);
		}

		private OnlineStoreItem(StoreItemInfo themeInfo, NativeAd nativeAd) {
			mThemeInfo = themeInfo;
			mNativeAd = nativeAd;
		}

		public int getItemType() {
			return mThemeInfo != null ? TYPE_PERSONALIZE : TYPE_NATIVE_AD;
		}

		/**
		 * Throws IllegalStateException on an ad entry, so callers check getItemType first unless
		 * they know the position holds store info.
		 */
		public StoreItemInfo getPersonalizeInfo() {
			if (getItemType() != TYPE_PERSONALIZE) {
				throw new IllegalStateException();
			}
			return mThemeInfo;
		}

		public NativeAd getNativeAd() {
			if (getItemType() != TYPE_NATIVE_AD) {
				throw new IllegalStateException();
			}
			return mNativeAd;
		}
	}

	/**
	 * Tells DiffUtil how the old and new lists match; a null list counts as empty.
	 */
	private static class OnlineStoreItemDiffCallback extends DiffUtil.Callback {

		private final List<OnlineStoreItem> oldList;
		private final List<OnlineStoreItem> newList;

		public OnlineStoreItemDiffCallback(List<OnlineStoreItem> oldList, List<OnlineStoreItem> newList) {
			this.oldList = oldList;
			this.newList = newList;
		}

		@Override
		public int getOldListSize() {
			return oldList != null ? oldList.size() : 0;
		}

		@Override
		public int getNewListSize() {
			return newList != null ? newList.size() : 0;
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			final OnlineStoreItem oldItem = oldList.get(oldItemPosition);
			final OnlineStoreItem newItem = newList.get(newItemPosition);
			if (oldItem.getItemType() != newItem.getItemType()) {
				return false;
			}
			if (oldItem.getItemType() == OnlineStoreItem.TYPE_PERSONALIZE) {
				final StoreItemInfo oldInfo = oldItem.getPersonalizeInfo();
				final StoreItemInfo newInfo = newItem.getPersonalizeInfo();
				// && binds tighter than ||, so this reads (both package names null and ids equal)
				// or (old package name set and equal to the new one). For example, two entries
				// with null package names and id 7 match, while "a.b" and null do not.
				return oldInfo.package_name == null && newInfo.package_name == null &&
						oldInfo.id == newInfo.id || oldInfo.package_name != null &&
						oldInfo.package_name.equals(newInfo.package_name);
			} else {
				return oldItem.getNativeAd() == newItem.getNativeAd();
			}
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			// Contents equal identity, so DiffUtil never reports a content change for a kept item;
			// changed flags such as isPurchased reach the screen only through explicit
			// notifyItemChanged calls.
			return areItemsTheSame(oldItemPosition, newItemPosition);
		}
	}

	/**
	 * Ad slots are only filled when the ads manager reports loaded, so once ads arrive the list
	 * update runs again; load errors are ignored and the list stays without ads.
	 */
	private final NativeAdsManager.Listener mFacebookNativesListener = new NativeAdsManager.Listener() {
		@Override
		public void onAdsLoaded() {
			updateItems();
		}

		@Override
		public void onAdError(AdError adError) {
		}
	};

	public PersonalizeAdapterOnline(MainActivity activity, List<OnlineStoreItem> themes) {
		super(activity, themes);
		// The kind of list is judged by its first entry; getPersonalizeInfo throws if that entry
		// is an ad.
		if (mItems != null && mItems.size() > 0 && "font".equals(mItems.get(0).getPersonalizeInfo().type)) {
			// Listen to font changes
			FontManager.getInstance().addListener(PersonalizeAdapterOnline.this);
		}

		if (mItems != null && mItems.size() > 0 && "sound".equals(mItems.get(0).getPersonalizeInfo().type)) {
			// Listen to sound changes
			SoundManager.getInstance().addListener(PersonalizeAdapterOnline.this);
		}
		RedrawPreferences.getInstance().addListener(this);
		// Volume keys adjust the same stream that deviceIsMuted checks: music before Lollipop,
		// system from Lollipop on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} else {
			mActivity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		}

		// Facebook
		activity.addFacebookNativesListener(mFacebookNativesListener);
	}

	public PersonalizeAdapterOnline(MainActivity activity) {
		this(activity, null);
	}

	/**
	 * This must be called to drop the ad, font, sound and preference listeners registered in the
	 * constructor, since the activity and the singletons keep references to them.
	 */
	public void onDestroy() {
		((MainActivity) mActivity).removeFacebookListener(mFacebookNativesListener);
		FontManager.getInstance().removeListener(this);
		SoundManager.getInstance().removeListener(this);
		RedrawPreferences.getInstance().removeListener(this);
	}

	@Override
	public int getItemViewType(int position) {
		// An empty or null list reports 0, the store item type.
		return mItems == null || mItems.isEmpty() ? 0 : mItems.get(position).getItemType();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case OnlineStoreItem.TYPE_PERSONALIZE:
				return new PersonalizeItemViewHolderOnline(inflater.inflate(
						R.layout.personalize_item_view_online, parent, false));

			case OnlineStoreItem.TYPE_NATIVE_AD:
				return new NativeAdViewHolder(inflater.inflate(R.layout.view_native_ad, parent, false));

			default:
				// Only the two view types from OnlineStoreItem are expected; anything else is
				// rejected.
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
		// The superclass bind runs first, then the row is filled by entry type.
		super.onBindViewHolder(viewHolder, pos);
		final OnlineStoreItem item = mItems.get(pos);
		if (item.getItemType() == OnlineStoreItem.TYPE_PERSONALIZE) {
			onBindPersonalizeViewHolder(item.getPersonalizeInfo(), (PersonalizeItemViewHolderOnline) viewHolder, pos);
		} else if (item.getItemType() == OnlineStoreItem.TYPE_NATIVE_AD) {
			onBindNativeAdViewHolder((NativeAdViewHolder) viewHolder, item.getNativeAd());
		} else {
			throw new IllegalStateException();
		}
	}

	private void onBindPersonalizeViewHolder(final StoreItemInfo item, final PersonalizeItemViewHolderOnline holder, final int pos) {
		// In font and sound lists position 0 is always the default entry prepended by updateItems,
		// so it gets a fixed title and no price or check.
		if (pos == 0 && ("font".equals(mItems.get(0).getPersonalizeInfo().type) || "sound".equals(mItems.get(0).getPersonalizeInfo().type))) {
			holder.textTitle.setText(R.string.personalize_default_item_title);

			holder.textPrice.setVisibility(View.INVISIBLE);
			holder.imageCoin.setVisibility(View.INVISIBLE);
			holder.imageCheck.setVisibility(View.INVISIBLE);

			holder.soundMenu.setVisibility(View.GONE);
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Default entries are selected with id -1, which onKeyboardTypefaceChanged
					// treats as the default font.
					updateList(pos);
					if (mItems != null && mItems.size() > 0) {
						if ("font".equals(mItems.get(0).getPersonalizeInfo().type)) {
							FontManager.getInstance().selectFont(FontDescription.DEFAULT, -1);
						} else if ("sound".equals(mItems.get(0).getPersonalizeInfo().type)) {
							SoundManager.getInstance().selectSound(SoundDescription.DEFAULT, -1);
							// Play a standard key press so that the user can
							// preview the default sound briefly
							final AudioManager audioManager = (AudioManager) mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
							audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
						}
					}
				}
			});
			if (mItems != null && mItems.size() > 0) {
				if ("font".equals(mItems.get(0).getPersonalizeInfo().type)) {
					// A null file name for the current font means the default is active, so the
					// default row shows the apply icon.
					if (FontManager.getInstance().getCurrentFontDescription().getFileName() == null) {
						holder.imageApply.setVisibility(View.VISIBLE);
					} else {
						holder.imageApply.setVisibility(View.GONE);
					}
					Picasso.get()
					                  .load(R.drawable.default_font)
					                  .into(holder.imageTheme);

				} else if ("sound".equals(mItems.get(0).getPersonalizeInfo().type)) {
					if (SoundManager.getInstance().getCurrentSound().getFileFromPath() == null) {
						holder.imageApply.setVisibility(View.VISIBLE);
					} else {
						holder.imageApply.setVisibility(View.GONE);
					}
					Picasso.get()
									  .load(R.drawable.default_sound)
									  .into(holder.imageTheme);
				}
			}
		} else {
			// Bind data
			holder.textTitle.setText(item.name);
			// Purchased rows show a check instead of a price; in sound lists the play and download
			// menu is also hidden.
			if (item.isPurchased) {
				holder.textPrice.setVisibility(View.INVISIBLE);
				holder.imageCoin.setVisibility(View.INVISIBLE);
				holder.imageCheck.setVisibility(View.VISIBLE);
				if ("sound".equals(mItems.get(0).getPersonalizeInfo().type)) {
					holder.soundMenu.setVisibility(View.GONE);
					holder.fabDownload.hide();
					holder.fabPlay.hide();
				}
			} else {
				holder.textPrice.setVisibility(View.VISIBLE);
				holder.imageCheck.setVisibility(View.INVISIBLE);
				holder.textPrice.setVisibility(View.VISIBLE);
				// A cost of zero or less shows the free label without the coin icon.
				if (item.cost > 0) {
					holder.textPrice.setText(String.valueOf(item.cost));
					holder.imageCoin.setVisibility(View.VISIBLE);
				} else {
					holder.textPrice.setText(mActivity.getString(R.string.price_free));
					holder.imageCoin.setVisibility(View.GONE);
				}
				// Holders are recycled, so each bind hides the sound menu again; the menu's
				// visibility is only cleared after the play button's hide animation ends.
				if ("sound".equals(mItems.get(0).getPersonalizeInfo().type)) {
					holder.fabDownload.hide();
					holder.fabPlay.hide(new FloatingActionButton.OnVisibilityChangedListener() {
						@Override
						public void onHidden(FloatingActionButton fab) {
							super.onHidden(fab);
							holder.soundMenu.setVisibility(View.GONE);
						}
					});
					holder.fabDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// lastPos is set before purchasing so font or sound callbacks can find
							// and redraw this row.
							lastPos = pos;
							purchaseItem(item);
						}
					});
					// The button's own click sound is turned off so it does not overlap the
					// preview sound.
					holder.fabPlay.setSoundEffectsEnabled(false);
					holder.fabPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(deviceIsMuted()) {
								Toast.makeText(mActivity, R.string.warning_muted_sound, Toast.LENGTH_SHORT).show();
							} else {
								// The preview is looked up by the file name taken from the item
								// path.
								SoundPoolManager.getInstance().playSound(mActivity, StringUtils.getFileName(item.path));
							}
						}
					});
				}
			}
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Every click needs network access; without it an error dialog is shown and
					// nothing else happens.
					if (!ContextUtils.isNetworkAvailable(mActivity)) {
						VisualUtils.showDialogNetworkError(mActivity);
						return;
					}
					// While the sound menu is open, row clicks are ignored so only the menu
					// buttons act.
					if (holder.soundMenu.getVisibility() == View.VISIBLE) return;

					// For an unpurchased sound the previous row is redrawn first, which hides its
					// menu through the bind above, and then this row's menu is revealed.
					if (!item.isPurchased && "sound".equals(mItems.get(0).getPersonalizeInfo().type)){
						notifyItemChanged(lastPos);
						lastPos = pos;
						revealHolder(holder);
					} else {
						updateList(pos);
						lastPos = pos;
						purchaseItem(item);
						// The adapter position is kept only for wallpapers, for
						// onPreferenceChanged.
						if ("wallpaper".equals(item.type)) {
							selectedWallpaperItem = holder.getAdapterPosition();
						} else {
							selectedWallpaperItem = RecyclerView.NO_POSITION;
						}
					}
				}
			});
			if ("font".equals(item.type)) {
				if ((FontManager.getInstance().getCurrentFontDescription() != null) && (FontManager.getInstance().getCurrentFontDescription().getFileName() != null)) {
					// Compares the last path segment with the current font file name, ignoring
					// case; for a path ending in "/fonts/Bold.ttf" the segment is "Bold.ttf". A
					// match marks the item purchased and shows it as applied.
					if (item.path != null && item.path.substring(item.path.lastIndexOf("/") + 1).equalsIgnoreCase(FontManager.getInstance().getCurrentFontDescription().getFileName())) {
						holder.imageApply.setVisibility(View.VISIBLE);
						lastAppliedPos = pos;
						item.isPurchased = true;
						holder.textPrice.setVisibility(View.INVISIBLE);
						holder.imageCoin.setVisibility(View.INVISIBLE);
						holder.imageCheck.setVisibility(View.VISIBLE);
					} else {
						holder.imageApply.setVisibility(View.GONE);
					}
				} else {
					holder.imageApply.setVisibility(View.GONE);
				}
			} else if ("sound".equals(item.type)) {
				// Same matching as for fonts, against the current sound's file name; the null
				// check is on getPath while the comparison uses getFileFromPath.
				if ((SoundManager.getInstance().getCurrentSound() != null && (SoundManager.getInstance().getCurrentSound().getPath() != null) && item.path != null && item.path.substring(item.path.lastIndexOf("/") + 1).equalsIgnoreCase(SoundManager.getInstance().getCurrentSound().getFileFromPath()))) {
					holder.imageApply.setVisibility(View.VISIBLE);
					lastAppliedPos = pos;
					item.isPurchased = true;
					holder.textPrice.setVisibility(View.INVISIBLE);
					holder.imageCoin.setVisibility(View.INVISIBLE);
					holder.imageCheck.setVisibility(View.VISIBLE);
				}  else {
					holder.imageApply.setVisibility(View.GONE);
				}
			} else if ("wallpaper".equals(item.type)) {
				holder.imageApply.setVisibility(View.GONE);
			}
			// Sound rows always show the fixed sound drawable; fonts, or any item on a large
			// device, load the full preview, and others load the low-resolution one.
			if ("sound".equals(item.type)) {
				Picasso.get()
								  .load(R.drawable.default_sound)
								  .into(holder.imageTheme);
			} else if (isLargeDevice || "font".equals(item.type)) {
				Picasso.get()
								  .load(item.imagePreview)
								  .into(holder.imageTheme);
			} else {
				Picasso.get()
								  .load(item.lowResImagePreview)
								  .into(holder.imageTheme);
			}
		}
		// Only the row at mCurrentAnimationView gets the transition name, so just that image takes
		// part in the theme_animation transition.
		if (pos == mCurrentAnimationView) {
			CompatMaterial.setViewTransitionName(holder.imageTheme, "theme_animation");
		}
	}

	private void onBindNativeAdViewHolder(final NativeAdViewHolder holder, final NativeAd nativeAd) {
		// A fresh ad view is added on every bind, after views left from an earlier bind of the
		// same holder are cleared.
		holder.mNativeView.removeAllViews();
		// The ad is rendered with the fixed 300-height template from the ads library.
		holder.mNativeView.addView(NativeAdView.render(holder.itemView.getContext(), nativeAd, NativeAdView.Type.HEIGHT_300));
	}

	/**
	 * Redraws the clicked row and, when an earlier row is recorded, that row too, then records the
	 * new one; with no earlier row lastPos stays unchanged here, so callers set it themselves.
	 */
	private void updateList(int index) {
		notifyItemChanged(index);
		if (lastPos != RecyclerView.NO_POSITION) {
			notifyItemChanged(lastPos);
			lastPos = index;
		}

	}

	/**
	 * Treats the device as muted when the checked stream's volume is 0, using the same stream the
	 * constructor gave to the volume keys.
	 */
	private boolean deviceIsMuted() {
		final AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
		} else {
			return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0;
		}
	}

	/**
	 * Shows the menu container first so the two buttons can animate in inside it.
	 */
	private void revealHolder(final PersonalizeItemViewHolderOnline holder) {
		holder.soundMenu.setVisibility(View.VISIBLE);
		holder.fabDownload.show();
		holder.fabPlay.show();
	}

	public int getCurrentAnimationView() {
		return mCurrentAnimationView;
	}

	public void setCurrentAnimationView(int currentAnimationView) {
		this.mCurrentAnimationView = currentAnimationView;
	}

	/**
	 * Wallpapers skip the coin check and go straight to the preview. Other items run
	 * handleItemClick at once if already owned; otherwise a confirmation dialog runs it only when
	 * purchase returns true, or a not-enough-coins dialog is shown.
	 */
	private void purchaseItem(final StoreItemInfo item) {
		if (item.type.equals("wallpaper")) {
			handleItemClick(item);
			return;
		}
		// Enable the keyboard button
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).enableKeyboardFab();
		}
		if (CashierManager.getInstance().isItemPurchased(item.id)) {
			handleItemClick(item);
		} else if (CashierManager.getInstance().hasEnoughCoins(item)) {
			final String purchaseMessage;
			if (item.type.equals("sound")) {
				purchaseMessage = mActivity.getResources().getString(R.string.store_purchase_sound_confirmation_format_start);
			} else if (item.type.equals("font")) {
				purchaseMessage = mActivity.getResources().getString(R.string.store_purchase_font_confirmation_format_start);
			} else {
				// Any type other than sound or font gets the wallpaper wording.
				purchaseMessage = mActivity.getResources().getString(R.string.store_purchase_wallpaper_confirmation_format_start);
			}
			VisualUtils.showDialogConfirmPurchase(mActivity, R.layout.purchase_text_view, item.cost, purchaseMessage, new Runnable() {
				@Override
				public void run() {
					if (CashierManager.getInstance().purchase(item)) {
						handleItemClick(item);
					}
				}
			});
		} else {
			VisualUtils.showDialogNotEnoughCoins(mActivity);
		}
	}

	/**
	 * Sounds and fonts go to the downloader, wallpapers to the preview screen; any other type
	 * throws IllegalArgumentException.
	 */
	private void handleItemClick(StoreItemInfo itemInfo) {
		switch (itemInfo.type) {
			case "wallpaper":
				openPreviewActivity(itemInfo);
				break;
			case "sound":
			case "font":
				PersonalizeDownloader.checkAndDownload(mActivity, itemInfo);
				break;
			default:
				throw new IllegalArgumentException("Invalid StoreItemInfo type");
		}
	}

	private void openPreviewActivity(final StoreItemInfo item) {
		Intent intent = new Intent(mActivity, WallpaperActivity.class);
		// The item is passed whole as an extra under this key, which the preview screen must read
		// with the same key.
		intent.putExtra("wallpaper_item_extra", item);
		mActivity.startActivity(intent);
	}
	private ArrayList<String> getScreenPath() {
		final ArrayList<String> list = new ArrayList<>();
		return list;
	}

	@Override
	public void updateItems(List<OnlineStoreItem> themes) {
		// size counts the incoming entries, ads included, and bounds the ad slots below.
		final int size = themes == null ? 0 : themes.size();
		if (mIsAnimated == null) {
			mIsAnimated = new boolean[size];
		}
		final List<OnlineStoreItem> items = new ArrayList<>();
		if (themes != null) {
			for (OnlineStoreItem item : themes) {
				// Incoming ad entries are dropped so that fresh ads can be placed at fixed slots
				// on every update.
				// The default entry (no path) is prepended again below.
				if (item.getItemType() == OnlineStoreItem.TYPE_PERSONALIZE && item.getPersonalizeInfo().path != null) {
					items.add(item);
				}
			}
		}

		// Get the ad manager
		final NativeAdsManager facebookManager = ((MainActivity) mActivity).getFacebookNativesManager();
		if (facebookManager != null && facebookManager.isLoaded()) {
			// Ads go in at indices 6, 17, 28 and so on while the index stays below the incoming
			// count. With 20 incoming entries ads land at 6 and 17, and prepending the default
			// entry later moves them to 7 and 18.
			for (int i = 6; i < size; i += 11) {
				items.add(i, OnlineStoreItem.newNativeAdItem(facebookManager.nextNativeAd()));
			}
		}

		// addListenerIfNotExists covers lists that were empty at construction, when the
		// constructor registered nothing.
		if (items.size() > 0 && "font".equals(items.get(0).getPersonalizeInfo().type)) {
			// Listen to font changes
			FontManager.getInstance().addListenerIfNotExists(PersonalizeAdapterOnline.this);
			// Add the default font entry at the beginning; binding knows it by position 0 and the type
			StoreItemInfo defaultFont = new StoreItemInfo();
			defaultFont.type = "font";
			items.add(0, OnlineStoreItem.newPersonalizeItem(defaultFont));
		}
		// After a font default is prepended the first entry is a font, so this branch is taken
		// only for sound lists.
		if (items.size() > 0 && "sound".equals(items.get(0).getPersonalizeInfo().type)) {
			SoundManager.getInstance().addListenerIfNotExists(PersonalizeAdapterOnline.this);
			// Sound paths are collected before the default entry is added, so its null path is
			// left out of the download.
			final List<String> soundPaths = new ArrayList<>();
			for (OnlineStoreItem item : items) {
				if (item.getItemType() == OnlineStoreItem.TYPE_PERSONALIZE) {
					soundPaths.add(item.getPersonalizeInfo().path);
				}
			}
			SoundPoolManager.getInstance().downloadSounds(mActivity, soundPaths);
			// Add the default sound entry at the beginning
			StoreItemInfo defaultSound = new StoreItemInfo();
			defaultSound.type = "sound";
			items.add(0,OnlineStoreItem.newPersonalizeItem(defaultSound));

		}
		// The superclass takes the rebuilt list and compares it with the old one using
		// getDiffCallback.
		super.updateItems(items);
	}

	@Override
	public DiffUtil.Callback getDiffCallback(List<OnlineStoreItem> oldList, List<OnlineStoreItem> newList) {
		return new OnlineStoreItemDiffCallback(oldList, newList);
	}

	@Override
	public void onKeyboardTypefaceChanged(boolean forceRefresh, int currentFontId, int prevFontId) {
		// Only font lists react; the row clicked last is marked purchased, since the font just
		// changed to it.
		if (mItems != null && mItems.size() > 0 && "font".equals(mItems.get(0).getPersonalizeInfo().type)) {
			// Redraw items that need it for updated present/not present icons
			if (lastPos != RecyclerView.NO_POSITION && this.getItems().get(lastPos).getItemType() == OnlineStoreItem.TYPE_PERSONALIZE) {
				this.getItems().get(lastPos).getPersonalizeInfo().isPurchased = true;
			}
			// Example: moving from font id 5 to the default (currentFontId -1) finds the row with
			// id 5, then redraws the default row at 0 and the last clicked row. Moving from the
			// default (prevFontId -1) redraws row 0 and the last clicked row.
			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i).getItemType() == OnlineStoreItem.TYPE_PERSONALIZE) {
					// The loop index already matches the adapter position, since the default
					// entry sits at position 0 of mItems.
					if (mItems.get(i).getPersonalizeInfo().id == prevFontId) {
						// Toggled from a font different to the default, refresh
						// the previously selected one to show the present icon
						if (currentFontId == -1) {
							// Refresh default font view
							notifyItemChanged(0);
						} else {
							// Refresh other font view
							notifyItemChanged(i);
						}
						// Refresh the selected view (added present icon)
						notifyItemChanged(lastPos);
					} else if (prevFontId == -1) {
						// Toggled from default, refresh only default
						notifyItemChanged(0);
						notifyItemChanged(lastPos);
					}
				}
			}
		}
	}

	@Override
	public void onSoundChanged(SoundDescription description, int prevSoundId) {
		if (mItems != null && mItems.size() > 0 && "sound".equals(mItems.get(0).getPersonalizeInfo().type)) {
			// Redraws the row that showed the apply icon and the row clicked last, so the icon
			// moves to the new sound.
			notifyItemChanged(lastAppliedPos);
			notifyItemChanged(lastPos);
		}
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	@Override
	public void onPreferenceChanged(int key) {
		// Only reacts to changes of the purchased-items list after a wallpaper click, marking that
		// wallpaper purchased and redrawing its row.
		if (key == R.string.pref_key_purchased_items_list && selectedWallpaperItem != RecyclerView.NO_POSITION) {
			this.getItems().get(selectedWallpaperItem).getPersonalizeInfo().isPurchased = true;
			notifyItemChanged(selectedWallpaperItem);
		}
	}
}
