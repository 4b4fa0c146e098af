/*
 * Shows one online store item (a theme or a sticker) with its preview image, price, likes and
 * shares, and lets the user like, share, buy and download it. A subclass supplies the layout and
 * owns the download task through the abstract hooks, and this class only asks it to create, look
 * up, cancel or drop that task. The single download button changes role as the item moves through
 * its states: buy, then download, then cancel while running, then hidden once finished. onCreate
 * binds the views before reading the item, because the lookup sets transition names on them.
 * onResume chooses the button state again and reattaches any running download, and onPause tells
 * that download the screen is hidden.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.SmallBang;
import com.dramerio.redrawkeyboard.api.components.KeyboardToggleActivity;
import com.dramerio.redrawkeyboard.app.details.transition.TransitionUtils;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.BeforeShareDialog;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for theme & sticker detail. Lets the user purchase and download
 * the selected online item.
 */
public abstract class DetailsActivity extends KeyboardToggleActivity {
    public static final String ANIMATION_CURRENT_POSITION = "current_position_animation";
    public static final String ANIMATION_THEMES = "theme_animation";
    public static final String ANIMATION_TITLE = "title_animation";
    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_ITEM_BUNDLE = "bundle";
    public static final String EXTRA_ITEM_ID = "item_id";

    public static final String EXTRA_SCREEN_PATH = "screen_path";

    //request and response codes
    public static final int REQUEST_CODE = 90;

    /**
     * Result code sent when leaving with back; its intent carries the "extra_like_changed" flag.
     */
    public static final int ITEM_LIKE_CHANGED = 88;
    /**
     * Result code sent by the apply listener, together with the applied theme id under
     * "extra_theme".
     */
    public static final int RESULT_CODE = 15;

    /**
     * Gate for starting a download: true allows a start, the download listener sets it false at
     * the start, and the cancel listener and the ready states set it back to true.
     */
    private boolean mCanDownload = true;
    /**
     * Stays false for the first 1000 ms after onCreate, so back presses made during that time are
     * ignored.
     */
    private boolean isBackButtonEnable = false;
    /**
     * Flips on each like tap, so after two taps it is false again and the caller sees no change.
     */
    private boolean likedStatusChanged = false;

    private String mFrom;

    private ImageView mButtonDownload;
    private ImageView mButtonLike;
    private ImageView mImageCoin;
    private DownloadFileAsync mDownloader;

    private ImageView mImagePreview;

    /**
     * Shows the download progress; it is separate from progressBar, which is the loading spinner
     * shown over the overlay while a rewarded video loads.
     */
    private ProgressBar mProgressBar;

    private TextView mTextNumberLikes;
    private TextView mTextNumberShares;

    private TextView mTextPrice;

    /**
     * True while the screen is paused or already leaving; onBackPressed checks it so the exit
     * steps run once, and onResume clears it.
     */
    public boolean mIsExiting;
    private AppBarLayout appBarLayout;

    private LinearLayout likeButton;
    private LinearLayout shareButton;
    private AppCompatTextView mToolbarTitle;
    /**
     * Index of the item in the list that opened this screen; it names the shared-element
     * transitions and goes into the analytics events.
     */
    private int mCurrentPosition;
    /**
     * Text for the purchase confirmation dialog; it stays null until setPreviewBuyMessage is
     * called.
     */
    private String previewBuyMessage;


    private StoreItemInfo mStoreItem;

    private ProgressBar progressBar;

    private View.OnClickListener mListenerLikeTheme = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // reverseLike runs before the like count is read below, so the label shows the updated
            // count.
            mStoreItem.reverseLike();
            // For premium items the coin icon and the cost are shown again whenever the like state
            // changes.
            if (mStoreItem.isPremium) {
                mImageCoin.setVisibility(View.VISIBLE);
                mTextPrice.setText(String.valueOf(mStoreItem.cost));
            }

            mTextNumberLikes.setText(mStoreItem.likes + " " + getResources().getString(R.string.activity_detail_likes));

            int likedColor;

            if (mStoreItem.isLiked) {
                mButtonLike.setImageResource(R.drawable.ic_item_favorites);
                likedColor = Compat.getColor(DetailsActivity.this, R.color.redraw_color_persian_red);
            } else {
                mButtonLike.setImageResource(R.drawable.ic_item_favorite_outline);
                likedColor = Compat.getColor(DetailsActivity.this, R.color.redraw_color_persian_red);
            }

            likedStatusChanged = !likedStatusChanged;
            // The favorites list is updated in the same tap, so it follows each change of the like
            // state.
            FavoritesManager.getInstance().toggleItemLike(mStoreItem);

            // Plays the burst effect over the like button, using the colour chosen above.
            SmallBang smallBang = SmallBang.attach2Window(DetailsActivity.this);
            smallBang.setColors(new int[]{likedColor, likedColor});
            smallBang.bang(mButtonLike, null);
        }
    };

    private View.OnClickListener mListenerApplyTheme = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Makes this item the current theme, then returns its id to the caller with
            // RESULT_CODE and closes the screen.
            ThemeManager.getInstance().selectThemeById(mStoreItem.id);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("extra_theme", mStoreItem.id);
            setResult(RESULT_CODE, returnIntent);
            finish();
        }
    };

    private View.OnClickListener mListenerEmpty = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener mListenerPlayStore = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Uri uri;

                if (!TextUtils.isEmpty(mStoreItem.marketUrl))
                    uri = Uri.parse(mStoreItem.marketUrl);
                else
                    uri = Uri.parse("market://details?id=" + mStoreItem.package_name);

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anfe) {
                // When no installed app can open the market link, the same package is opened as a
                // web page.
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + mStoreItem.package_name)));
            }
            // Analytics runs in its own try block with the exception ignored, so a logging error
            // cannot undo the store launch above.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("themeId", "" + mStoreItem.id);
                bundle.putString("pos", "" + mCurrentPosition);
                bundle.putString("From", mFrom);
                Analytics.getInstance().logEvent("DownloadPromotedTheme", bundle);
            } catch (Exception ignored) {
            }
        }
    };

    private View.OnClickListener mListenerCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel downloading
            updateDownloader();
            // With no running download there is nothing to cancel and the download gate is left as
            // it is.
            if (getDownloader() == null) {
                return;
            }
            mCanDownload = true;

            // The task is cancelled and interrupted first, then the subclass drops its reference
            // to it, so a later tap can create a new one.
            getDownloader().cancel(true);
            removeDownloader();
        }
    };

    private View.OnClickListener mListenerDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps while a download runs, or while the button points to the store, return
            // here, so only one task is started.
            if (mCanDownload == false) {
                return;
            }
            if (!ContextUtils.isNetworkAvailable(DetailsActivity.this)) {
                VisualUtils.showDialogNetworkError(DetailsActivity.this);
                return;
            }


            // The gate closes before the task is created, so a second tap that comes in during
            // setup is also ignored.
            mCanDownload = false;

            // Switches the button to cancel and resets the progress bar before the task exists;
            // the getDownloader check inside lets this run with no task.
            setDownloadingState();

            createDownloader();

            // The thread pool executor lets this download run alongside other AsyncTasks rather
            // than queue behind them on the serial executor.
            getDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mStoreItem.path);

            // Only items whose type string is "theme" log a purchase event, premium and trending
            // themes under different event names; stickers log only the event below.
            if (mStoreItem.type.equals("theme")) {
                String eventName;

                if (mStoreItem.isPremium)
                    eventName = "purchasedPremiumTheme";
                else
                    eventName = "purchasedTrendingTheme";

                Bundle paramsTheme = new Bundle();
                paramsTheme.putInt("themeId", mStoreItem.id);
                paramsTheme.putString("themeName", mStoreItem.name);

                Analytics.getInstance().logEvent(eventName, paramsTheme);
            }

            try {
                Bundle bundle = new Bundle();
                bundle.putString("themeId", "" + mStoreItem.id);
                bundle.putString("pos", "" + mCurrentPosition);
                bundle.putString("From", mFrom);
                Analytics.getInstance().logEvent("DownloadPromotedThemeZip", bundle);
            } catch (Exception ignored) {
            }
        }
    };

    private View.OnClickListener mListenerPurchase = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!ContextUtils.isNetworkAvailable(DetailsActivity.this)) {
                VisualUtils.showDialogNetworkError(DetailsActivity.this);
                return;
            }

            // The coin balance is checked before the dialog; too few coins shows a dialog instead
            // and no purchase is attempted.
            if (CashierManager.getInstance().hasEnoughCoins(mStoreItem)) {
                VisualUtils.showDialogConfirmPurchase(
                        DetailsActivity.this,
                        R.layout.purchase_text_view,
                        mStoreItem.cost,
                        previewBuyMessage,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The download starts only when the purchase call reports success.
                                if (CashierManager.getInstance().purchase(mStoreItem)) {
                                    startDownloadingTheme();
                                }

                                // Game achievements are chosen by the item's store type: themes
                                // get an achievement and a score, stickers only an achievement.
                                if (mStoreItem.storeType == StoreType.THEME) {
                                    GoogleApiHelper.getInstance().buyThemeAchievement();
                                    GoogleApiHelper.getInstance().addThemeBoughtScore();
                                } else if (mStoreItem.storeType == StoreType.STICKER) {
                                    GoogleApiHelper.getInstance().buyStickersAchievement();
                                }
                            }
                        });
            } else {
                VisualUtils.showDialogNotEnoughCoins(DetailsActivity.this);
            }
        }
    };

    private View.OnClickListener mListenerShareTheme = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle paramsScreenView = new Bundle();
            paramsScreenView.putString(
                    "location",
                    Analytics.getInstance().getScreenPathString(getScreenPath())
            );
            Analytics.getInstance().logEvent("openShareDialog", paramsScreenView);
            // The share dialog is opened after the event is logged, using the screen path that
            // ends in "details" as its location.
            new BeforeShareDialog().show(getSupportFragmentManager(), null);
        }
    };

    /**
     * Reuses the download listener, so the network check, the gate and the analytics events all
     * apply here as well; the caller's view is ignored and the download button is passed in its
     * place.
     */
    public void startDownloadingTheme() {
        if (!mCanDownload)
            return;

        mListenerDownload.onClick(mButtonDownload);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Posted before super.onCreate; once the 1000 ms delay passes, onBackPressed starts
        // working.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBackButtonEnable = true;
            }
        }, 1000);
        super.onCreate(savedInstanceState);

        // Views must be bound first, because getItemInfo sets transition names on the preview and
        // the title views.
        initUi();
        getItemInfo();

        // The item could not be found by id or read from the bundle, so the screen closes without
        // filling the views.
        if (mStoreItem == null) {
            finish();
            return;
        }

        updateToolbar();
        updateItemDetails();
        mCurrentActivity = this;

        // The source tag is read last and goes into the analytics events of the store and download
        // listeners.
        mFrom = getIntent().getStringExtra(EXTRA_FROM);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // setIntent comes before getItemInfo, which reads getIntent() and so loads the item from
        // the new intent.
        setIntent(intent);
        disableKeyboardFab();

        getItemInfo();

        if (mStoreItem == null) {
            finish();
            return;
        }

        updateToolbar();
        updateItemDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the like icon is set again from the item's like state after each
        // return to the screen.
        initializeOverlay();
        addFunctionality();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the exit flag set in onPause, so back works again after the screen comes back.
        mIsExiting = false;
        // The button state is chosen before the downloader is told the screen is visible.
        setDownloadState();
        createAnimations();
        updateDownloader();
        if (getDownloader() != null) {
            // Lets a download that is still running know its screen is visible again.
            getDownloader().setActivityVisible(true);
        }
        trackScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also makes onBackPressed ignore presses until onResume runs.
        mIsExiting = true;
        updateDownloader();
        if (getDownloader() != null)
            getDownloader().setActivityVisible(false);
    }


    /**
     * The overlay comes from the superclass and always changes; the spinner changes only if the
     * layout has one.
     */
    public void displayProgressBar(boolean show) {
        if (show) {
            getOverlay().setVisibility(View.VISIBLE);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

        } else {
            getOverlay().setVisibility(View.GONE);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Every callback that ends loading hides the spinner: a ready video is shown, and a failure of
     * the whole load or of any single provider shows the no-video dialog.
     */
    public void displayRewardVideo(String rewardLocation) {
        displayProgressBar(true);
        /**
         * Load and displays rewarded video
         */
        TmeRewardConfig config = new TmeRewardConfig()
                .setLocation(rewardLocation)
                .setCallback(new TMERewardCallback() {
                    @Override
                    public void onReady(TMEReward reward) {
                        displayProgressBar(false);
                        // triggered when the reward is ready to be displayed
                        reward.show();
                    }

                    @Override
                    public void onFailed(TMEAdsException e) {
                        //triggered when the reward fails to load on every source or any one of its providers
                        displayProgressBar(false);
                        VisualUtils.showDialogNoVideoRewardAvailable(DetailsActivity.this);
                    }

                    @Override
                    public void onProviderFailed(String s, TMEAdsException e) {
                        //triggered when any provider fails to load the reward
                        displayProgressBar(false);
                        VisualUtils.showDialogNoVideoRewardAvailable(DetailsActivity.this);
                    }

                    @Override
                    public void onVideoStarted(TMEReward reward) {

                    }

                    @Override
                    public void onVideoAdClosed(TMEReward reward) {

                    }

                    @Override
                    public void onRewarded(TMERewardItem tmeRewardItem) {
                        // Credits the coins for a watched video through the cashier; starting or
                        // closing the video does nothing.
                        CashierManager.getInstance().claimReward(RewardModel.SKU_WATCH_VIDEO);
                    }

                });
        loadReward(config);
    }

    /**
     * Logs a screen view with the full path, the item id and the item name; it runs on each
     * resume, so one view is logged per return to the screen.
     */
    private void trackScreen() {
        Bundle paramsScreenView = new Bundle();
        paramsScreenView.putString(
                "screenName",
                Analytics.getInstance().getScreenPathString(getScreenPath())
        );
        paramsScreenView.putString("id", Integer.toString(mStoreItem.id));
        paramsScreenView.putString("name", mStoreItem.name);
        Analytics.getInstance().logEvent("viewScreen", paramsScreenView);
    }

    /**
     * Copies the caller's path and adds "details" at the end, for example ["main", "store"] gives
     * ["main", "store", "details"], and no extra gives ["details"]; a new list is built on each
     * call, so the intent's list is never changed.
     */
    public List<String> getScreenPath() {
        List<String> rv = null;
        if (getIntent().hasExtra(EXTRA_SCREEN_PATH)) {
            List<String> list =
                    getIntent().getExtras().getStringArrayList(EXTRA_SCREEN_PATH);
            if (list != null) {
                rv = new ArrayList<>(list);
            }
        }
        if (rv == null) {
            rv = new ArrayList<>();
        }
        rv.add("details");
        return rv;
    }


    private String getThemeUrlSegment(StoreItemInfo storeItem) {
        String[] splitName = storeItem.name.trim().split("\\s");
        String name = "";
        if (splitName.length != 0) {
            for (String eachName : splitName) {
                name += "-" + eachName.toLowerCase();
            }
        }
        return Integer.toString(storeItem.id) + name;
    }

    private void prepareWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

            mCurrentPosition = getIntent().getIntExtra(ANIMATION_CURRENT_POSITION, 0);
            String titleTransitionName = ANIMATION_TITLE + mCurrentPosition;

            getWindow().setEnterTransition(
                    TransitionUtils.makeEnterTransition(250 + 100)
            );

            getWindow().setExitTransition(
                    TransitionUtils.makeEnterTransition(50)
            );

            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, R.color.colorPrimaryDark)
            );

            getWindow().setSharedElementEnterTransition(
                    TransitionUtils.makeSharedElementEnterTransition(
                            250 + 100, titleTransitionName)
            );

            getWindow().setSharedElementReturnTransition(
                    TransitionUtils.makeSharedElementEnterTransition(
                            200, titleTransitionName)
            );
        }
    }

    /**
     * Sets the subclass layout and binds the views; the transition on API 21 and above is held
     * back until the preview image has loaded.
     */
    protected void initUi() {
        setContentView(setContentCustomView());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            postponeEnterTransition();

        mToolbarTitle = (AppCompatTextView) findViewById(R.id.text_name);

        mImagePreview = (ImageView) findViewById(R.id.image_preview);
        mButtonDownload = (ImageView) findViewById(R.id.button_download);


        mButtonLike = (ImageView) findViewById(R.id.button_like);

        mTextPrice = (TextView) findViewById(R.id.text_price);
        mImageCoin = (ImageView) findViewById(R.id.image_coin);
        mTextNumberLikes = (TextView) findViewById(R.id.text_likes);
        mTextNumberShares = (TextView) findViewById(R.id.text_shares);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        likeButton = (LinearLayout) findViewById(R.id.layout_likes_button);
        shareButton = (LinearLayout) findViewById(R.id.layout_share_button);

        mProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        progressBar = (ProgressBar) findViewById(R.id.progress_loading_bar);
    }

    //creates the downloader
    protected abstract void createDownloader();

    //returns the downloader
    protected abstract DownloadFileAsync getDownloader();

    //returns if the item is fully downloaded and ready to apply
    protected abstract boolean isItemFinished();

    /**
     * Tells the subclass to drop its reference to the current download task, so getDownloader no
     * longer returns it.
     */
    protected abstract void removeDownloader();

    /**
     * Returns the layout resource id that initUi passes to setContentView.
     */
    protected abstract int setContentCustomView();

    //updates the downloader
    protected abstract void updateDownloader();

    private void createAnimations() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
    }

    @Override
    public void onCurrencyUpdated() {

    }

    /**
     * Three ways to get the item: a theme or sticker id looked up in the store loader, chosen by
     * the subclass type, or else a parcelable item in the bundle extra.
     */
    private void getItemInfo() {
        final Intent intent = getIntent();
        // An id is used only when the extra is present, so the default 0 is never looked up.
        if (this instanceof DetailsActivityThemes && intent.hasExtra(EXTRA_ITEM_ID)) {
            int id = intent.getIntExtra(EXTRA_ITEM_ID, 0);
            mStoreItem = OnlineStoreLoader.getInstance().getThemeItem(id);
        } else if (this instanceof DetailsActivityStickers && intent.hasExtra(EXTRA_ITEM_ID)) {
            int id = intent.getIntExtra(EXTRA_ITEM_ID, 0);
            mStoreItem = OnlineStoreLoader.getInstance().getStickerItem(id);
        } else {
            mCurrentPosition = intent.getIntExtra(ANIMATION_CURRENT_POSITION, 0);
            // The names must match those the opening list used, for example position 3 gives
            // "theme_animation3" and "title_animation3"; only this branch sets them.
            String imagePreviewTransitionName = ANIMATION_THEMES + mCurrentPosition;
            String titleTransitionName = ANIMATION_TITLE + mCurrentPosition;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mImagePreview.setTransitionName(imagePreviewTransitionName);
                mToolbarTitle.setTransitionName(titleTransitionName);

                CompatMaterial.setViewTransitionName(mImagePreview, imagePreviewTransitionName);
                CompatMaterial.setViewTransitionName(mToolbarTitle, titleTransitionName);
            }

            mStoreItem = intent.getBundleExtra(EXTRA_ITEM_BUNDLE).getParcelable(EXTRA_ITEM);
        }
    }

    private void updateToolbar() {
        mToolbarTitle.setText(mStoreItem.name);
    }

    protected void updateItemDetails() {
        // The postponed transition is started after the image load succeeds and also after it
        // fails, so the entry animation runs in both cases.
        Picasso.get().load(mStoreItem.imagePreview).fit().centerCrop().into(mImagePreview, new Callback() {
            @Override
            public void onSuccess() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    scheduleStartPostponedTransition(mImagePreview);
            }

            @Override
            public void onError(Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    scheduleStartPostponedTransition(mImagePreview);
            }
        });

        mImagePreview.setAdjustViewBounds(true);

        // Cost above zero and below full_cost shows the discount, cost equal to or above full_cost
        // shows only the cost, and cost zero or below shows the free label and hides the coin.
        if (mStoreItem.cost > 0) {
            if (mStoreItem.cost < mStoreItem.full_cost) {
                setMegaOfertaText(mStoreItem.full_cost, mStoreItem.cost);
            } else {
                mTextPrice.setText(String.valueOf(mStoreItem.cost));
            }
        } else {
            mTextPrice.setText(getString(R.string.price_free));
            mImageCoin.setVisibility(View.GONE);
        }

        mTextNumberLikes.setText(mStoreItem.likes + " " + getResources().getString(R.string.activity_detail_likes));
        mTextNumberShares.setText(mStoreItem.shares + " " + getResources().getString(R.string.activity_detail_shares));
    }

    /**
     * Writes both prices with only the full price struck through, for example 200 and 150 give
     * "200 150" with a span over indices 0 to 3.
     */
    private void setMegaOfertaText(int fullCost, int cost) {
        String strikethrough = String.valueOf(fullCost);
        SpannableString text = new SpannableString(strikethrough + " " + cost);
        text.setSpan(new StrikethroughSpan(), 0, strikethrough.length(), 0);

        mTextPrice.setText(text);
    }

    /**
     * Reads the laid-out height, so it is 0 until the app bar has been measured.
     */
    protected int getAppBarLayoutHeight() {
        return appBarLayout.getHeight();
    }


    private void addFunctionality() {
        // SRC_IN keeps the icon's shape and paints it in the red colour, so both the filled and
        // the outline icon are red.
        mButtonLike.setColorFilter(Compat.getColor(this, R.color.redraw_color_persian_red), PorterDuff.Mode.SRC_IN);

        if (mStoreItem.isLiked) {
            mButtonLike.setImageResource(R.drawable.ic_item_favorites);
        } else {
            mButtonLike.setImageResource(R.drawable.ic_item_favorite_outline);
        }

        likeButton.setOnClickListener(mListenerLikeTheme);
        shareButton.setOnClickListener(mListenerShareTheme);
    }

    /**
     * Checks in priority order: finished, then a download in progress, then purchased but not
     * downloaded, then not bought; isItemDownloading also reattaches a running task to this
     * screen.
     */
    public void setDownloadState() {
        if (isItemFinished()) {
            setFinishState(false);
        } else if (isItemDownloading()) {
            setDownloadingState();
        } else if (isItemPurchased()) {
            setReadyToDownloadState();
        } else {
            setReadyToPurchaseState();
        }
    }


    /**
     * Closing the gate here makes startDownloadingTheme do nothing, and the button opens the store
     * instead.
     */
    public void setReadyToGoToPlayStore() {
        mCanDownload = false;

        mProgressBar.setVisibility(View.GONE);
        mButtonDownload.setVisibility(View.VISIBLE);
        mButtonDownload.setOnClickListener(mListenerPlayStore);
    }

    /**
     * The button shows the download icon, but a tap goes through the purchase flow first.
     */
    public void setReadyToPurchaseState() {
        mCanDownload = true;

        mProgressBar.setVisibility(View.GONE);
        mButtonDownload.setVisibility(View.VISIBLE);
        mButtonDownload.setImageResource(R.drawable.ic_item_download);
        mButtonDownload.setOnClickListener(mListenerPurchase);
    }

    /**
     * The button is tinted with the primary colour and starts the download directly.
     */
    public void setReadyToDownloadState() {
        mCanDownload = true;

        mProgressBar.setVisibility(View.GONE);
        mButtonDownload.setVisibility(View.VISIBLE);
        mButtonDownload.setImageResource(R.drawable.ic_item_download);
        mButtonDownload.setColorFilter(Compat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mButtonDownload.setOnClickListener(mListenerDownload);
    }

    private void setDownloadingState() {
        mButtonDownload.setVisibility(View.VISIBLE);
        mButtonDownload.setImageResource(R.drawable.ic_close_translate);
        mButtonDownload.setColorFilter(Compat.getColor(this, R.color.fabPrimary), PorterDuff.Mode.SRC_IN);
        mButtonDownload.setOnClickListener(mListenerCancel);

        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);


        // The subclass is asked to refresh its task reference before the task is passed this
        // activity and the item.
        updateDownloader();

        if (getDownloader() != null && mStoreItem != null) {
            getDownloader().updateDownloader(this, mStoreItem);
        }
    }

    /**
     * Drops the download task and hides the button, since a finished item needs no further action
     * here.
     */
    protected void setFinishState(final boolean wasDownloadFinish) {
        removeDownloader();

        mButtonDownload.setVisibility(View.GONE);
    }

    /**
     * Puts the button back to the download state, then shows a snackbar whose retry runs the same
     * download listener.
     */
    public void setNetworkErrorState() {
        setReadyToDownloadState();
        VisualUtils.makeTextSnackbar(this, "Network error. Try again", "Retry", mListenerDownload);
    }

    /**
     * Public entry points for the end of a download: finishing hides the button, cancelling
     * returns it to the download state.
     */
    public void finishDownload() {
        setFinishState(true);
    }

    public void cancelDownload() {
        setReadyToDownloadState();
    }

    /**
     * A null item counts as not purchased.
     */
    private boolean isItemPurchased() {
        if (mStoreItem == null) {
            return false;
        }
        return CashierManager.getInstance().isItemPurchased(mStoreItem.id);
    }

    /**
     * A task the subclass still holds counts as a download in progress; it is also passed this
     * activity and the item.
     */
    private boolean isItemDownloading() {
        updateDownloader();
        if (getDownloader() == null) {
            return false;
        }
        getDownloader().updateDownloader(this, mStoreItem);
        return true;
    }

    /**
     * Only Integer values reach the progress bar; null and any other type are ignored.
     */
    public void onDownloadProgressUpdate(Object values) {
        if (values == null) {
            return;
        }

        if (values instanceof Integer) {
            int progress = (Integer) values;
            mProgressBar.setProgress(progress);
        }
    }


    /**
     * Its View parameter matches the signature a layout onClick handler needs, so it can be wired
     * from XML.
     */
    public void onBackPressedArrow(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the first second and also after exiting has started or while
        // paused.
        if (isBackButtonEnable) {
            if (mIsExiting) {
                return;
            }

            mIsExiting = true;

            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);

            // The download button is hidden before the return transition starts.
            mButtonDownload.setVisibility(View.INVISIBLE);

            // The result reports whether the like state flipped an odd number of times.
            Intent sendIntent = new Intent();
            sendIntent.putExtra("extra_like_changed", likedStatusChanged);

            // ITEM_LIKE_CHANGED is set as the result code every time back succeeds, so the boolean
            // extra tells the caller whether anything changed.
            setResult(ITEM_LIKE_CHANGED, sendIntent);
            super.onBackPressed();
        }
    }

    private Animation getButtonShowAnimation(Point size) {
        final long animationDuration = 700;
        Animation anim = VisualUtils.getNewTranslateYAnimation(
                size.y,
                0f,
                0,
                animationDuration,
                null
        );
        anim.setInterpolator(new OvershootInterpolator(0.8f));
        return anim;
    }

    private Animation getDetailsShowAnimation(Point size) {
        final long animationDuration = 700;
        Animation anim = VisualUtils.getNewTranslateYAnimation(
                size.y,
                0f,
                200,
                animationDuration,
                null
        );
        anim.setInterpolator(new DecelerateInterpolator(2.5f));
        return anim;
    }


    private Animation getFabProgeessAnimation(float fromX, float fromY, float toX, float toY, long duration) {
        Animation anim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setFillAfter(true);
        anim.setDuration(duration);

        return anim;
    }

    public StoreItemInfo getStoreItem() {
        return mStoreItem;
    }

    public String getFrom() {
        return mFrom;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public String getPreviewBuyMessage() {
        return previewBuyMessage;
    }

    /**
     * Set before the buy button is tapped; the purchase dialog reads this value when it opens.
     */
    public void setPreviewBuyMessage(String previewBuyMessage) {
        this.previewBuyMessage = previewBuyMessage;
    }


    /**
     * Waits for the next pre-draw of the view, so the loaded image is laid out before the
     * postponed transition starts; the listener removes itself so it runs once, and returning true
     * lets that frame draw.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }
}
