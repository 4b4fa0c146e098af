/*
 * Shows the online theme store as a RecyclerView list with three row kinds: unlocked themes,
 * locked themes and native ads. Each row is an OnlineStoreItem whose type is read from its theme's
 * isLocked flag at call time, so unlocking a theme turns its row into a theme row on the next
 * bind. Tapping a locked row loads or shows a rewarded video, and the reward callbacks clear
 * isLocked and refresh rows through shared fields such as mRewardPosition, mTMEReward,
 * isRewardLoading and isShowWhenReady. updateItems rebuilds the list, marking locked themes and
 * inserting native ads whenever the activity's ad manager has loaded.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.online;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.NativeAdViewHolder;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.ThemeItemViewHolderOnline;
import com.dramerio.redrawkeyboard.app.main.store.view_holders.ThemeItemViewHolderOnlineLocked;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.ThemeUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ThemesAdapterOnline extends StoreAdapter<ThemesAdapterOnline.OnlineStoreItem> {

  /**
   * Adapter position of the row that last opened the details screen, or -1 until one has been
   * opened; startDetailsActivity sets it.
   */
  protected int mCurrentAnimationView = -1;

  /**
   * One flag per item, sized to the item count given to the constructor.
   */
  protected boolean[] mIsAnimated;
  private final String mStoreType;
  /**
   * Adapter position of the last tapped locked row, or -1 before any tap; the reward callbacks
   * unlock this row.
   */
  private int mRewardPosition = -1;
  /**
   * Reward that is loaded and ready to show; it is cleared after its video closes so the next one
   * can load.
   */
  private TMEReward mTMEReward;
  /**
   * Set while a reward load is in progress, so repeated taps do not start a second load.
   */
  private boolean isRewardLoading;
  /**
   * Set when a locked row was tapped before a reward was ready, so onReady shows the reward as
   * soon as it arrives.
   */
  private boolean isShowWhenReady;

  private final NativeAdsManager.Listener mFacebookNativesListener = new NativeAdsManager.Listener() {
    @Override
    public void onAdsLoaded() {
      // Rebuilds the list once ads arrive, so updateItems can insert ad rows among the themes.
      updateItems();
    }

    @Override
    public void onAdError(AdError adError) {
    }
  };

  public ThemesAdapterOnline(String storeType, MainActivity activity, List<OnlineStoreItem> items) {
    super(activity, items);

    mIsAnimated = new boolean[mItems.size()];

    // Registered here and removed in onDestroy; the listener holds this adapter, so it keeps
    // refreshing it until it is removed.
    activity.addFacebookNativesListener(mFacebookNativesListener);

    mStoreType = storeType;
  }

  public ThemesAdapterOnline(String storeType, MainActivity activity) {
    this(storeType, activity, null);
  }

  /**
   * Must be called when the adapter is discarded, to undo the listener registration done in the
   * constructor.
   */
  public void onDestroy() {
    ((MainActivity) mActivity).removeFacebookListener(mFacebookNativesListener);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    final RecyclerView.ViewHolder viewHolder;

    // The view type values are the OnlineStoreItem constants that getItemViewType returns; any
    // other value fails fast.
    switch (viewType) {
      case OnlineStoreItem.TYPE_THEME:
        viewHolder = new ThemeItemViewHolderOnline(
            inflater.inflate(R.layout.theme_item_view_online, parent, false));
        break;

      case OnlineStoreItem.TYPE_NATIVE_AD:
        viewHolder = new NativeAdViewHolder(
            inflater.inflate(R.layout.view_native_ad, parent, false));
        break;

      case OnlineStoreItem.TYPE_LOCKED_THEME:
        viewHolder = new ThemeItemViewHolderOnlineLocked(
            inflater.inflate(R.layout.theme_item_view_online_locked, parent, false));
        break;

      default:
        throw new IllegalArgumentException();
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {
    super.onBindViewHolder(viewHolder, pos);

    final OnlineStoreItem item = mItems.get(pos);

    // The holder casts below rely on the row's type being unchanged since its holder was created,
    // so a change to isLocked needs a notify call before the row is bound again.
    if (item.getItemType() == OnlineStoreItem.TYPE_THEME) {
      onBindThemeViewHolder(item.getThemeInfo(), (ThemeItemViewHolderOnline) viewHolder, pos);
    } else if (item.getItemType() == OnlineStoreItem.TYPE_NATIVE_AD) {
      onBindNativeAdViewHolder((NativeAdViewHolder) viewHolder, item.getNativeAd());
    } else if (item.getItemType() == OnlineStoreItem.TYPE_LOCKED_THEME) {
      onBindLockedThemeViewHolder(item.getThemeInfo(), (ThemeItemViewHolderOnlineLocked) viewHolder);
    } else {
      throw new IllegalStateException();
    }
  }

  private void onBindNativeAdViewHolder(NativeAdViewHolder holder, NativeAd ad) {
    final View theView = NativeAdView
        .render(holder.itemView.getContext(), ad, NativeAdView.Type.HEIGHT_300);

    // Clears the ad left by a previous bind before adding the rendered one.
    holder.mNativeView.removeAllViews();
    holder.mNativeView.addView(theView);
  }

  /**
   * Shows one of three price states: a check mark if purchased, no price or icons if the theme has
   * no path, or else the cost with a coin (or the free label with no coin when the cost is zero or
   * less).
   */
  private void onBindThemeViewHolder(final StoreItemInfo theme, final
  ThemeItemViewHolderOnline holder, int pos) {
    TextView textTitle = holder.textTitle;
    textTitle.setText(theme.name);

    if (theme.isPurchased) {
      holder.textPrice.setVisibility(View.INVISIBLE);
      holder.imageCoin.setVisibility(View.INVISIBLE);
      holder.imageCheck.setVisibility(View.VISIBLE);
    } else if (theme.path == null) {
      holder.textPrice.setVisibility(View.GONE);
      holder.imageCheck.setVisibility(View.GONE);
      holder.imageCoin.setVisibility(View.GONE);
    } else {
      holder.imageCheck.setVisibility(View.INVISIBLE);
      holder.imageCoin.setVisibility(View.VISIBLE);
      holder.textPrice.setVisibility(View.VISIBLE);

      if (theme.cost > 0) {
        holder.textPrice.setText(String.valueOf(theme.cost));
      } else {
        holder.textPrice.setText(mActivity.getString(R.string.price_free));
        holder.imageCoin.setVisibility(View.GONE);
      }
    }

    // A theme counts as installed only if it names a package and that package is installed and
    // enabled.
    final boolean isInstalled = !TextUtils.isEmpty(theme.package_name) &&
        ContextUtils.isPackageInstalledAndEnabled(mActivity, theme.package_name);

    // A path that contains "http" marks a theme fetched from the web.
    boolean isDynamic = theme.path != null && theme.path.contains("http");

    // The ads marker shows only for themes that are not installed, not locked and not fetched from
    // the web.
    holder.adsMarker.setVisibility(!isInstalled && !theme.isLocked && !isDynamic ?
        View.VISIBLE : View.GONE);

    holder.imageTheme.setScaleType(ImageView.ScaleType.CENTER_CROP);

    // The full-size preview is used on large devices or when no low-resolution preview exists. In
    // every other case the low-resolution one is used.
    final Uri imagePreview = isLargeDevice || theme.lowResImagePreview == null
        ? theme.imagePreview : theme.lowResImagePreview;

    if (imagePreview != null) {
      Picasso.get()
          .load(imagePreview)
          .into(holder.imageTheme);
    }

    // Themes without a path get no click listener; the one a recycled holder kept is removed.
    if (theme.path != null) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The network check runs on each click, so a lost connection shows the network error
          // dialog instead of opening details.
          if (ContextUtils.isNetworkAvailable(mActivity)) {
            // Both transition names include the adapter position so each row's shared elements
            // have their own names; for example, row 4 uses "theme_animation4" and
            // "title_animation4".
            String imageTransitionName = "theme_animation" + holder.getAdapterPosition();
            String titleTransitionName = "title_animation" + holder.getAdapterPosition();
            startDetailsActivity(theme, v, holder.getAdapterPosition(), imageTransitionName,
                titleTransitionName);
          } else {
            VisualUtils.showDialogNetworkError(mActivity);
          }
        }
      });
    } else {
      holder.itemView.setOnClickListener(null);
    }
  }

  /**
   * Binds a locked row with a blurred preview and resets it to the play icon and title, which also
   * clears a progress wheel left on a recycled holder.
   */
  private void onBindLockedThemeViewHolder(
          final StoreItemInfo theme, final ThemeItemViewHolderOnlineLocked holder) {
    final Context context = holder.itemView.getContext();
    final Uri imagePreview = isLargeDevice || theme.lowResImagePreview == null ?
        theme.imagePreview : theme.lowResImagePreview;

    Picasso.get()
        .load(imagePreview)
        .transform(new BlurTransformation(context))
        .into(holder.imageTheme);

    holder.imagePlay.setVisibility(View.VISIBLE);
    holder.textTitle.setVisibility(View.VISIBLE);
    holder.progressWheel.setVisibility(View.GONE);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Recorded before the network check so the reward callbacks can find this row even when
        // the reward is already loaded.
        mRewardPosition = holder.getAdapterPosition();

        if (ContextUtils.isNetworkAvailable(v.getContext())) {
          if (mTMEReward != null) {
            // Reward already loaded, show it
            mTMEReward.show();
          } else {
            // No reward is ready, so the one now loading is shown as soon as onReady runs.
            isShowWhenReady = true;

            if (!isRewardLoading) {
              loadVideoReward();
              mRewardPosition = holder.getAdapterPosition();
            }
            // Swaps the play icon and title for a progress wheel until a later rebind restores
            // them.
            holder.imagePlay.setVisibility(View.GONE);
            holder.textTitle.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.VISIBLE);
          }
        } else {
          Toast.makeText(v.getContext(), v.getResources().getString
              (R.string.generic_no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // Analytics
        try {
          // The analytics event is sent whether or not the network is available. Any exception is
          // only recorded, so it cannot break the click.
          sendVideoRewardEventToAmazon(theme.id, holder.getAdapterPosition());
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      }
    });
  }

  /**
   * Requests one reward from the activity and handles its lifecycle in the callback. onReady
   * stores it, a failure unlocks rows, onRewarded unlocks the tapped row, and closing the video
   * clears the reward and preloads the next.
   */
  private void loadVideoReward() {
    // Only MainActivity can load rewards, so other hosts get no reward and isRewardLoading stays
    // false.
    if (!(mActivity instanceof MainActivity)) {
      return;
    }

    MainActivity mainActivity = (MainActivity) mActivity;

    isRewardLoading = true;

    mainActivity.loadReward(new TmeRewardConfig()
            .setLocation("main")
            .setCallback(new TMERewardCallback() {
              @Override
              public void onReady(TMEReward tmeReward) {
                mTMEReward = tmeReward;
                isRewardLoading = false;
                // Shows at once only if a locked row was tapped while this reward was loading;
                // otherwise it waits for the next tap.
                if (isShowWhenReady) {
                  mTMEReward.show();
                }
              }

              @Override
              public void onProviderFailed(String networkName, TMEAdsException tmeException) {
                // Every theme row is unlocked, so users can still get the themes without watching
                // a video; ad rows carry no theme info and are skipped.
                if (!mItems.isEmpty()) {
                  ListIterator<OnlineStoreItem> iterator = mItems.listIterator();

                  while (iterator.hasNext()) {
                    final OnlineStoreItem item = iterator.next();

                    if (item.getItemType() != OnlineStoreItem.TYPE_NATIVE_AD) {
                      // Unlock every theme when the reward provider fails
                      item.mThemeInfo.isLocked = false;
                      notifyDataSetChanged();
                    }
                  }
                }

                isRewardLoading = false;
              }

              @Override
              public void onFailed(TMEAdsException tmeException) {
                // Only the last tapped row is unlocked, and only if its index still fits the list
                // and holds theme info.
                if (!mItems.isEmpty()) {
                  // mRewardPosition is the last tapped row; if the list changed since the tap,
                  // this index may now name a different item.
                  if (isRewardPositionValid()) {
                    mItems.get(mRewardPosition).mThemeInfo.isLocked = false;
                    notifyItemChanged(mRewardPosition);
                  }
                }

                isRewardLoading = false;
              }

              @Override
              public void onRewarded(TMERewardItem tmeRewardItem) {
                // Clears the lock but does not refresh the row; the refresh comes from
                // onVideoAdClosed once the video is dismissed.
                if (ContextUtils.isActivitySafe(mActivity)) {
                  if (!mItems.isEmpty()) {
                    if (isRewardPositionValid()) {
                      // Set the theme as unlocked
                      mItems.get(mRewardPosition).mThemeInfo.isLocked = false;
                    }
                  }
                }
              }

              @Override
              public void onVideoStarted(TMEReward tmeReward) {
                if (ContextUtils.isActivitySafe(mActivity)) {
                  // Rebinds every row once the video starts, which returns tapped locked rows from
                  // the progress wheel to their play icon.
                  notifyDataSetChanged();
                }
              }

              @Override
              public void onVideoAdClosed(TMEReward tmeReward) {
                if (ContextUtils.isActivitySafe(mActivity)) {
                  // The shown reward is used up, so it is dropped and isShowWhenReady is reset
                  // before preloading, so the next reward waits for a tap.
                  mTMEReward = null;

                  // Load the next reward
                  isShowWhenReady = false;
                  loadVideoReward();

                  if (!mItems.isEmpty()) {
                    // Refreshes the tapped row only if it is now unlocked; its type then changes
                    // from locked to theme, so it is rebound with a theme holder.
                    if (isRewardPositionValid() && !mItems.get(mRewardPosition).mThemeInfo.isLocked) {
                      // Ad was closed we refresh the UI
                      notifyItemChanged(mRewardPosition);
                    }
                  }
                }
              }
            })
    );
  }

  /**
   * True only when mRewardPosition indexes an existing item that holds theme info, which excludes
   * -1, stale indexes past the end and ad rows.
   */
  private boolean isRewardPositionValid() {
    return mRewardPosition >= 0 && mRewardPosition < mItems.size()
        && mItems.get(mRewardPosition) != null
        && mItems.get(mRewardPosition).mThemeInfo != null;
  }

  /**
   * Sends the theme id and position as strings, along with the source label, under the event name
   * DownloadPromotedTheme.
   */
  protected void sendOpenStoreEventToAmazon(final int theme, final int position,
      final String from) {
    Bundle bundle = new Bundle();
    bundle.putString("themeId", "" + theme);
    bundle.putString("pos", "" + position);
    bundle.putString("From", from);

    Analytics.getInstance().logEvent("DownloadPromotedTheme", bundle);
  }

  /**
   * Sends the theme id and position as strings under the event name clickThemeUnlockReward.
   */
  protected void sendVideoRewardEventToAmazon(int theme, int position) {
    Bundle bundle = new Bundle();
    bundle.putString("themeId", "" + theme);
    bundle.putString("pos", "" + position);

    Analytics.getInstance().logEvent("clickThemeUnlockReward", bundle);
  }

  private Uri parseMarketUriFromTheme(StoreItemInfo itemInfo) {
    return TextUtils.isEmpty(itemInfo.marketUrl) ?
        Uri.parse("market://details?id=" + itemInfo.package_name) : Uri.parse(itemInfo.marketUrl);
  }

  /**
   * Falls back to the theme type on an empty or null list, where no row exists to ask.
   */
  @Override
  public int getItemViewType(int pos) {
    if (mItems != null && !mItems.isEmpty()) {
      return mItems.get(pos).getItemType();
    }

    return OnlineStoreItem.TYPE_THEME;
  }

  public int getCurrentAnimationView() {
    return mCurrentAnimationView;
  }

  public void setCurrentAnimationView(int mCurrentAnimationView) {
    this.mCurrentAnimationView = mCurrentAnimationView;
  }

  /**
   * Removes old ad rows, marks locked themes through ThemeUtils, then inserts fresh ads if the
   * manager has loaded, and hands the result to the base class.
   */
  @Override
  public void updateItems(List<OnlineStoreItem> items) {

    List<OnlineStoreItem> newItems = new ArrayList<>();

    if (items != null) {
      for (OnlineStoreItem item : items) {
        if (item.getItemType() != OnlineStoreItem.TYPE_NATIVE_AD) {
          newItems.add(item);
        }
      }
    }

    newItems = ThemeUtils.setLockedThemes(newItems);

    final NativeAdsManager desiredManager = ((MainActivity) mActivity)
        .getFacebookNativesManager();

    // Taken before any ads are inserted, so the loop bound counts only themes.
    final int size = newItems.size();

    if (desiredManager != null && desiredManager.isLoaded()) {
      final int firstAd = 6;
      final int interval = 11;

      // Ads go at index 6 and then every 11 indexes while the index is below the theme count. With
      // 20 themes, ads go at 6 and 17 (17 < 20) but not 28, leaving 10 themes between the two ads;
      // with 6 or fewer themes no ad is inserted.
      for (int i = firstAd; i < size; i += interval) {
        newItems.add(i, OnlineStoreItem.newNativeAdItem(desiredManager.nextNativeAd()));
      }
    }

    super.updateItems(newItems);
  }

  /**
   * Opens the theme details screen with a shared-element transition. It does nothing if the theme
   * or view is missing or the activity is not running.
   */
  protected void startDetailsActivity(StoreItemInfo theme, View view, int position,
      String imageTransitionName, String titleTransitionName) {
    if (theme == null || view == null) {
      return;
    }

    if (!mActivity.isRunning()) {
      return;
    }

    // Remembers which row launched the details screen, which getCurrentAnimationView reports.
    mCurrentAnimationView = position;

    mActivity.setForceRunning(false);

    Bundle bundle = new Bundle();
    bundle.putParcelable("extra_item", theme);
    Intent intent = new Intent(mActivity, DetailsActivityThemes.class);
    intent.putExtra("bundle", bundle);
    intent.putExtra("screen_path", getScreenPath());
    intent.putExtra("current_position_animation", position);
    intent.putExtra("extra_from", mStoreType);

    View imageView = view.findViewById(R.id.image_preview);
    View textView = view.findViewById(R.id.text_name);

    // Transition names are set only on API 21 and above, both on the views and through
    // CompatMaterial.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      imageView.setTransitionName(imageTransitionName);

      if (textView != null) {
        textView.setTransitionName(titleTransitionName);
      }

      CompatMaterial.setViewTransitionName(imageView, imageTransitionName);

      if (textView != null) {
        CompatMaterial.setViewTransitionName(textView, titleTransitionName);
      }
    }

    // Rows without a title view use the single shared-element transition; rows with one animate
    // both the image and the title.
    if (textView == null) {
      Compat.startActivityWithTransition(mActivity, intent, DetailsActivityThemes.REQUEST_CODE,
          imageView, imageTransitionName);
    } else {
      Compat.startActivityWithTransition(mActivity, intent, DetailsActivityThemes.REQUEST_CODE,
          imageView, textView, imageTransitionName, titleTransitionName);
    }
  }

  /**
   * A fresh one-element list holding "themes", sent with the details intent.
   */
  private ArrayList<String> getScreenPath() {
    ArrayList<String> screenPathList = new ArrayList<>();
    screenPathList.add("themes");
    return screenPathList;
  }

  @Override
  public DiffUtil.Callback getDiffCallback(List<OnlineStoreItem> oldList,
      List<OnlineStoreItem> newList) {
    return new OnlineStoreItemDiffCallback(oldList, newList);
  }

  /**
   * Matches themes by package name, or by id when both have no package name, and matches ads by
   * object identity. Rows whose type differs, including a theme that changed between locked and
   * unlocked, never match.
   */
  private static class OnlineStoreItemDiffCallback extends DiffUtil.Callback {

    private final List<OnlineStoreItem> oldList;
    private final List<OnlineStoreItem> newList;

    public OnlineStoreItemDiffCallback(List<OnlineStoreItem> oldList,
        List<OnlineStoreItem> newList) {
      this.oldList = oldList;
      this.newList = newList;
    }

    @Override
    public int getOldListSize() {
      // A null list counts as empty, so a diff from or to no list is still valid.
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

      if (oldItem.getItemType() == OnlineStoreItem.TYPE_THEME
              || oldItem.getItemType() == OnlineStoreItem.TYPE_LOCKED_THEME) {
        final StoreItemInfo oldTheme = oldItem.getThemeInfo();
        final StoreItemInfo newTheme = newItem.getThemeInfo();
        return (oldTheme.package_name == null && newTheme.package_name == null
            && oldTheme.id == newTheme.id) ||
            (oldTheme.package_name != null && oldTheme.package_name.equals(newTheme.package_name));

      } else {
        return oldItem.getNativeAd() ==
            newItem.getNativeAd();
      }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      // Content counts as unchanged whenever the items match, so changes to a matched theme's
      // other fields alone do not refresh its row.
      return areItemsTheSame(oldItemPosition, newItemPosition);
    }
  }

  /**
   * Wraps either a theme or a native ad; a theme item holds no ad and an ad item holds no theme,
   * which getItemType relies on.
   */
  public static class OnlineStoreItem {

    public static final int TYPE_THEME = 0;
    public static final int TYPE_NATIVE_AD = 1;
    public static final int TYPE_LOCKED_THEME = 2;

    private final StoreItemInfo mThemeInfo;
    private final NativeAd mNativeAd;

    public static OnlineStoreItem newThemeItem(StoreItemInfo itemInfo) {
      return new OnlineStoreItem(itemInfo);
    }

    public static OnlineStoreItem newNativeAdItem(NativeAd nativeAd) {
      return new OnlineStoreItem(null, nativeAd);
    }

    private OnlineStoreItem(StoreItemInfo themeInfo) {
      mThemeInfo = themeInfo;
      mNativeAd = null;
    }

    private OnlineStoreItem(StoreItemInfo themeInfo, NativeAd nativeAd) {
      mThemeInfo = themeInfo;
      mNativeAd = nativeAd;
    }

    /**
     * The lock check comes first, so a locked theme reports TYPE_LOCKED_THEME rather than
     * TYPE_THEME, and an item with no theme is an ad.
     */
    public int getItemType() {
      if (mThemeInfo != null && mThemeInfo.isLocked) {
        return TYPE_LOCKED_THEME;
      }
      else if (mThemeInfo != null) {
        return TYPE_THEME;
      } else {
        return TYPE_NATIVE_AD;
      }
    }

    /**
     * Throws for ad items, so callers must check the type first; both theme types return the
     * theme.
     */
    public StoreItemInfo getThemeInfo() {
      if (getItemType() == TYPE_NATIVE_AD) {
        throw new IllegalStateException();
      }

      return mThemeInfo;
    }

    /**
     * Throws for any theme item, locked or not, so only ad rows may call it.
     */
    public NativeAd getNativeAd() {
      if (getItemType() != TYPE_NATIVE_AD) {
        throw new IllegalStateException();
      }

      return mNativeAd;
    }
  }
}
