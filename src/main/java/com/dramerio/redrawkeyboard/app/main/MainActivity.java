/*
 * Hosts the main screen: a drawer-driven shell that swaps content fragments into one placeholder.
 * It also runs a toolbar with the coin balance, a banner ad, and entry points for reward videos.
 * Launch intents are inspected by checkIntent from onResumeFragments and onNewIntent, which
 * dispatches to open* helpers; most of them remove their extra once handled. Fragment changes
 * funnel through addFragmentToActivity, which keeps the main fragment at the bottom of the back
 * stack and drops the top entry before stacking a new one. A drawer pick made while the drawer is
 * open is deferred through mChangeDrawerItem until DrawerListener sees it close. The activity
 * mirrors Google games sign-in state into the drawer header and applies a saved app locale before
 * inflating views. After the loading dialog closes, it resumes a pending external theme install or
 * opens the keyboard for a freshly applied theme.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.KeyboardToggleActivity;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.dialogs.CustomRewardVideoDialog;
import com.dramerio.redrawkeyboard.app.dialogs.RatingDialogHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;
import com.dramerio.redrawkeyboard.app.googleapi.ui.AchievementsFragment;
import com.dramerio.redrawkeyboard.app.main.favorites.FavoritesFragment;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.app.main.onboarding.OnBoardingManager;
import com.dramerio.redrawkeyboard.app.main.purchase.CashierFragment;
import com.dramerio.redrawkeyboard.app.main.settings.SettingsFragment;
import com.dramerio.redrawkeyboard.app.views.GDPRDataPrivacyDialog;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.go.GoApkThemeInstaller;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard, overlay, banner, interstitial and reward helpers called below (showKeyboard,
 * isKeyboardVisible, getOverlay, loadBanner, showInterstitial, loadReward, enableKeyboardFab) are
 * not defined here and come from KeyboardToggleActivity. The three interfaces let this class
 * receive drawer clicks, back stack changes and games sign-in callbacks.
 */
public class MainActivity extends KeyboardToggleActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentManager.OnBackStackChangedListener,
        GoogleSignInInterface {

    /**
     * Callback type a screen can register through addShowMenuListener; the activity keeps at most
     * one, replacing any earlier registration.
     */
    public interface ShowMenu {
        public void showThemeMenu();
    }

    public static final String EXTRA_COMING_FROM_KB = "coming_from_kb";
    /**
     * Written by onSaveInstanceState while the keyboard is visible, so that onRestoreInstanceState
     * can reopen the keyboard after recreation.
     */
    private static final String STATE_KEY_KEYBOARD_SHOWING = "keyboard_showing";

    /**
     * These names double as back stack entry names. getNavigationIdFromFragmentName and
     * getTitleFromFragmentName map them back and throw IllegalFragmentName for any other string,
     * so a new screen must be added to every switch.
     */
    public static final String FRAGMENT_MAIN = "main";
    public static final String FRAGMENT_SETTINGS = "settings";
    public static final String FRAGMENT_LANGUAGES = "languages";
    public static final String FRAGMENT_FAVORITES = "favorites";
    public static final String FRAGMENT_ACHIEVEMENTS = "achievements";
    public static final String FRAGMENT_PURCHASE = "purchase";

    /**
     * The value must be one of the FRAGMENT_* names. showFragment catches an unknown name, logs it
     * and removes the extra.
     */
    public static final String EXTRA_SHOW_FRAGMENT = "show_fragment";
    public static final String EXTRA_SHOW_MORE = "show_more";
    public static final String EXTRA_OPEN_DRAWER = "open_drawer";
    public static final String EXTRA_SHOW_CASHIER = "show_cashier";
    public static final String EXTRA_DAILY_REWARD = "daily_reward";
    public static final String EXTRA_SHOW_SHARE_DIALOG = "show_share_dialog";
    public static final String EXTRA_SHOW_ROULETTE = "show_roulette";
    public static final String EXTRA_SHOW_VIDEO_REWARD_DIALOG = "show_video_reward_dialog";
    public static final String EXTRA_SHOW_CHEST = "show_chest";
    /**
     * Read once in onCreate and then removed from the intent, so later reads of the same intent
     * object in this instance don't show the splash again.
     */
    public static final String EXTRA_SHOW_LOADING = "show_loading";
    public static final String EXTRA_ANALYTICS_SCREEN_ROOT = "achievements_leaderboards_screen_root";
    /**
     * The EXTRA_GO_TO_* keys serve twice: as boolean extras that checkIntent tests, and as the
     * string argument MainFragment.newInstance receives to pick the section to open.
     */
    public static final String EXTRA_GO_TO_PREMIUM_THEMES = "extra_go_to_premium_themes";
    public static final String EXTRA_GO_TO_CUSTOM = "extra_go_to_custom";
    public static final String EXTRA_GO_TO_WALLPAPERS = "extra_go_to_wallpapers";
    public static final String EXTRA_GO_TO_FONTS = "extra_go_to_fonts";
    public static final String EXTRA_GO_TO_SOUNDS = "extra_go_to_sounds";
    public static final String EXTRA_GO_TO_TRENDING_STICKERS = "extra_go_to_trending_stickers";
    public static final String EXTRA_GO_TO_MY_THEMES = "extra_go_to_my_themes";
    public static final String EXTRA_GO_TO_TRENDING_THEMES = "extra_go_to_trending_themes";

    /**
     * REQUEST_ACHIEVEMENTS and REQUEST_LEADERBOARDS are passed to startActivityForResult, and
     * onActivityResult signs out of the games API when either returns response code 10001.
     */
    public static final int REQUEST_ACHIEVEMENTS = 102;
    public static final int REQUEST_LEADERBOARDS = 103;
    public static final int REQUEST_CODE_CLAIMED_DAILY = 104;
    /**
     * Both codes are routed in onRequestPermissionsResult: the first resumes a pending external
     * theme install, the second resumes the privacy-data download in mGDPRDataPrivacyDialog.
     */
    public static final int ZIP_THEMES_EXTERNAL_STORAGE_REQUEST_CODE = 1001;
    public static final int GDPR_DOWNLOAD_DATA_EXTERNAL_STORAGE_REQUEST_CODE = 1002;
    private static final String STATE_KEY_FEEDBACK_DIALOG_SHOWING = "feedback_dialog_showing";

    private Toolbar mToolbar;
    private FrameLayout mAbarCoinsView;

    private DrawerListener mDrawerListener;
    private TextView mCashierTextView;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    /**
     * mSelectedItem and the two "previous" fields let returnToPreviouslySelectedItem restore the
     * drawer check after an item that shouldn't stay selected. The previous id is -1 until a
     * second item has been picked.
     */
    private MenuItem mSelectedItem;
    private MenuItem mPreviousSelectedMenuItem;
    private int mPreviousSelectedItemId;
    /**
     * Set by onNavigationItemSelected when an item is chosen while the drawer is open;
     * DrawerListener.onDrawerClosed then runs the selection and clears it.
     */
    private boolean mChangeDrawerItem;
    private MaterialDialog mFeedbackDialog;
    private LinearLayout mSignInBar;
    private LinearLayout mSignOutBar;
    private SignInButton mSignInButton;
    private Button mSignOutButton;
    public ImageView mProfilePic;
    private TextView mPlayerName;
    private ProfileImageLoadedListener mProfileListener;
    private ShowMenu mShowMenu;
    /**
     * When true, onSignInSuccessful clears it and opens the cashier fragment, so a sign-in started
     * from purchases returns there.
     */
    private boolean mIsSignedInFromCashierPurchases;
    private RelativeLayout mAbarContent;
    private TabLayout mTabs;
    private ImageView mChestView;
    private LinearLayout mCoinsLayout;
    /**
     * Copied from the DetailsActivity result in onActivityResult and exposed through
     * isLikeStatsChanged.
     */
    private boolean likeStatsChanged;
    private MaterialDialog mDialog;
    /**
     * Name of the private preference file and the two keys under which the chosen app language and
     * country are stored.
     */
    private String langPref = "Language";
    private String countryPref = "Country";
    private String commonPrefs = "CommonPrefs";
    /**
     * True between onResume and onPause; isForegroundActivity reports it.
     */
    private boolean mInForeground;
    private RatingDialogHelper mRatingDialogHelper;
    /**
     * Navigation id of the last fragment added through addFragmentToActivity, or nav_themes after
     * resetBackStackToMain. It stays 0 until something is loaded, and showsFragment compares
     * against it.
     */
    private int mLastLoadedFragment = 0;
    private OnBoardingManager mOnBoardingManager;
    private FortuneWheelManager mFortuneWheelManager;
    private SplashScreenDialog mLoadingDialog;
    private GDPRDataPrivacyDialog mGDPRDataPrivacyDialog;
    /**
     * Set by showFragment. Once true, a back press with more than one stack entry finishes the
     * activity instead of popping back to the main fragment.
     */
    private boolean isFromKeyboard = false;
    private ImageView giftIcon;
    private NativeAdsManager mFacebookNativeManager;
    /**
     * Fans native-ad callbacks out to the screens registered through addFacebookNativesListener.
     */
    private final FacebookNativeListener mFacebookNativeListener = new FacebookNativeListener();

    private ProgressBar progressBar;


    /**
     * The order matters here. The splash starts first, and the locale is applied before
     * setContentView so inflated text uses it. initViews must run before any listener setup
     * touches the views.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows when the network is up; see showLoadingDialog.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_LOADING, false)) {
            showLoadingDialog();
            getIntent().removeExtra(EXTRA_SHOW_LOADING);
        }

        // Must precede setContentView; afterwards, a change only takes effect through the restart
        // done by setLocaleLang.
        loadLocaleLanguage();
        setContentView(R.layout.activity_main);
        initViews();
        giftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomRewardVideoDialog rewardVideoDialog = new CustomRewardVideoDialog();
                rewardVideoDialog.show(getFragmentManager(), "rewardVideo");
            }
        });
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Initial coin count; onCurrencyUpdated keeps it current once initGoogleViews registers
        // this activity as a currency listener.
        mCashierTextView.setText(String.valueOf(RedrawPreferences.getInstance().getTotalCoins()));
        // The toolbar variant of the toggle puts the drawer indicator in the toolbar. syncState
        // aligns the indicator with the drawer's current open or closed state.
        mDrawerListener = new DrawerListener(this, mDrawer, mToolbar, R.string.app_name, R.string.app_name);
        mDrawer.addDrawerListener(mDrawerListener);
        mDrawerListener.syncState();
        if (mNavigationView != null) {
            mNavigationView.setNavigationItemSelectedListener(this);
            Menu menu = mNavigationView.getMenu();
            if (menu != null) {
                // The GDPR privacy item is only offered to users not flagged as outside the EU.
                boolean isOutsideEUUser = RedrawPreferences.getInstance().getUserOutsideEU();
                if (isOutsideEUUser) {
                    MenuItem gdprMenu = menu.findItem(R.id.nav_gdpr);
                    gdprMenu.setVisible(false);
                }
            }
            // Achievements and leaderboards are hidden regardless of sign-in state.
            if (menu != null) {
                MenuItem achievements = menu.findItem(R.id.nav_achievements);
                achievements.setVisible(false);
                MenuItem leaderboards = menu.findItem(R.id.nav_leaderboards);
                leaderboards.setVisible(false);
            }
        }

        // onBackStackChanged finishes the activity once the stack empties, so popping the last
        // entry closes the screen.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        mOnBoardingManager = new OnBoardingManager(this);
        // On a fresh start, a first run loads the plain themes fragment, because the onboarding
        // tutorial started in onStart drives that screen. Other launches open the main fragment on
        // its premium-themes section.
        if (savedInstanceState == null) {
            if (RedrawPreferences.getInstance().isFirstRun()) {
                loadFragment(R.id.nav_themes);
            } else {
                addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_PREMIUM_THEMES),
                        FRAGMENT_MAIN);
            }

        } else {
            // After recreation the FragmentManager restores the fragments, so only the drawer's
            // checked item needs resyncing from the top back stack entry.
            updateToolbarTitle();
        }
        initGoogleViews();
        mAbarCoinsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(R.id.nav_purchase);
            }
        });

        mChestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //here is the call for chest start animation
                startDailyRewardActivity();
            }
        });
        // -1 marks "no previous item"; returnToPreviouslySelectedItem then falls back to the first
        // menu entry.
        mPreviousSelectedItemId = -1;
        mChangeDrawerItem = false;
        RatingDialogHelper.sendAnalyticsEvent(this);
        final ViewGroup mAdBanner = findViewById(R.id.fl_banner);

        // When the banner is ready, the content placeholder gets a bottom margin equal to the
        // banner height, so the banner doesn't cover content.
        TmeBannerCallback callback = new TmeBannerCallback() {
            @Override
            public void onReady() {
                super.onReady();
                updateBannerMargins(mAdBanner);
            }
        };

        TmeBannerConfig config = new TmeBannerConfig()
                .setContainer(mAdBanner)
                .setLocation("main")
                .setCallback(callback);

        loadBanner(config);
    }

    /**
     * Reads the banner's laid-out height. For example, a 150 px banner gives the placeholder a 150
     * px bottom margin; a banner not yet measured yields 0. The cast requires the placeholder's
     * parent to be a CoordinatorLayout.
     */
    private void updateBannerMargins(ViewGroup mAdBanner) {
        if (mAdBanner == null) {
            return;
        }

        FrameLayout v = findViewById(R.id.fragment_placeholder);
        CoordinatorLayout.LayoutParams mParams = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
        mParams.bottomMargin = mAdBanner.getHeight();
        v.setLayoutParams(mParams);
    }

    /**
     * Runs on every return to the foreground, not just creation. While the app is on its first
     * run, it restarts the tutorial instead of setting up the keyboard overlay.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (RedrawPreferences.getInstance().isFirstRun()) {
            if (mOnBoardingManager != null) {
                mOnBoardingManager.startTutorial();
            }
        } else {
            initializeOverlay();
        }
    }

    /**
     * The coin text, coin image and chest are looked up inside the toolbar, while the remaining
     * views are looked up in the whole layout.
     */
    private void initViews() {
        mAbarContent = findViewById(R.id.abar_content);
        mToolbar = findViewById(R.id.toolbar);
        mCashierTextView = mToolbar.findViewById(R.id.text_coins);
        giftIcon = findViewById(R.id.bonus_icon);
        mTabs = findViewById(R.id.tabs);
        mCoinsLayout = findViewById(R.id.layout_coins_toolbar);
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mAbarCoinsView = mToolbar.findViewById(R.id.abar_image_coin);
        progressBar = findViewById(R.id.progress_loading_bar);
        mChestView = mToolbar.findViewById(R.id.image_chest);
    }


    /**
     * Threshold example: 999 coins shows the gift icon, while 1000 or more hides it.
     */
    private void loadGiftIcon() {
        if (RedrawPreferences.getInstance().getTotalCoins() < 1000) {
            giftIcon.setVisibility(View.VISIBLE);
        } else {
            giftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay and spinner are toggled together so input is blocked while a reward ad loads.
     */
    public void displayProgressBar(boolean display) {
        if (display) {
            getOverlay().setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            getOverlay().setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, then requests a reward ad for the given placement. Readiness and both
     * failure callbacks hide the spinner; a failure also shows the "no video available" dialog.
     * Coins are granted only in onRewarded, through CashierManager with the watch-video SKU, so
     * closing the video early gives nothing.
     */
    public void displayRewardVideo(String location) {
        displayProgressBar(true);
        TmeRewardConfig config = new TmeRewardConfig()
                .setLocation(location)
                .setCallback(new TMERewardCallback() {
                    @Override
                    public void onReady(final TMEReward reward) {
                        displayProgressBar(false);
                        reward.show();
                    }

                    @Override
                    public void onProviderFailed(final String network, TMEAdsException e) {
                        displayProgressBar(false);
                        VisualUtils.showDialogNoVideoRewardAvailable(MainActivity.this);
                    }

                    @Override
                    public void onVideoStarted(final TMEReward reward) {
                    }

                    @Override
                    public void onVideoAdClosed(final TMEReward reward) {
                    }

                    @Override
                    public void onRewarded(final TMERewardItem tmeRewardItem) {
                        CashierManager.getInstance().claimReward(RewardModel.SKU_WATCH_VIDEO);
                    }

                    @Override
                    public void onFailed(TMEAdsException e) {
                        displayProgressBar(false);
                        VisualUtils.showDialogNoVideoRewardAvailable(MainActivity.this);
                    }
                });
        loadReward(config);
    }

    /**
     * Shows the "open-store" interstitial and closes the splash on whichever callback arrives:
     * shown, dismissed or closed.
     */
    public void onCountDownTimerFinish() {
         showInterstitial("open-store", new TmeInterstitialCallback() {
             @Override
             public void onShow() {
                 // Closes the splash 100 ms after the interstitial reports it is on screen, rather
                 // than at once.
                 Handler handler = new Handler();
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         dismissLoadingDialog();
                     }
                 },100);
             }
            @Override
             public void onDismissed() {
                dismissLoadingDialog();
            }

            @Override
             public void onClosed() {
                 dismissLoadingDialog();
             }
         });
    }

    /**
     * Creates the splash only when the network is available and no splash is already held.
     */
    private void showLoadingDialog() {
        boolean connected = ContextUtils.isNetworkAvailable(this);
        if (mLoadingDialog == null && connected) {
            mLoadingDialog = new SplashScreenDialog(this);
            mLoadingDialog.show();
        }
    }

    /**
     * Closes the splash, if held, and then continues any pending theme work. If the "applytheme"
     * flag is set, it installs an external theme (asking for storage permission first if needed).
     * Otherwise it goes straight to checkForThemeApplied.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                // The dialog's context is unwrapped to its base context, which is expected to be
                // this activity, so the dismissal is skipped when the activity is finishing or
                // destroyed.
                Context context = mLoadingDialog.getContext();
                runIfContextValid(((ContextWrapper) context).getBaseContext(), new Runnable() {
                    @Override
                    public void run() {
                        dismissWithTryCatch();
                    }
                });

            }
            // Cleared even when the dialog wasn't showing, so a later showLoadingDialog can create
            // a new one.
            mLoadingDialog = null;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared before acting on it, so the install is attempted once even if this
        // method runs again.
        boolean shouldApplyTheme = preferences.getBoolean("com.redrawkeyboard.applytheme", false);
        if (shouldApplyTheme) {
            preferences.edit().putBoolean("com.redrawkeyboard.applytheme", false).apply();
            int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            // Without the permission the install continues in onRequestPermissionsResult. Below
            // API 23 storage permission is granted at install time, so only the M+ branch needs a
            // request.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            ZIP_THEMES_EXTERNAL_STORAGE_REQUEST_CODE);
                }
            } else {
                // Package name, zip path and theme id come from default preferences, with "" and
                // -1 as defaults when absent. After enqueueing, the applied-theme check runs as
                // well.
                Intent intent = new Intent(this, GoApkThemeInstaller.class);
                intent.putExtra("package-name", preferences.getString("package-name", ""));
                intent.putExtra("go_res_zip_path", preferences.getString("go_res_zip_path", ""));
                intent.putExtra("go_theme_id", preferences.getInt("go_theme_id", -1));
                GoApkThemeInstaller.enqueueWork(this, intent);
                checkForThemeApplied();
            }
        } else {
            checkForThemeApplied();
        }
    }

    /**
     * Acts once per THEME_APPLIED flag, which it clears first. It selects the pending theme only
     * if data libraries are initialised, then clears THEME_TO_LOAD. It then calls showKeyboard and
     * retries every 500 ms until isKeyboardVisible is true. A throw is printed and ends the loop,
     * since nothing is reposted.
     */
    private void checkForThemeApplied() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean shouldShowKeyboard = preferences.getBoolean("com.redrawkeyboard.THEME_APPLIED", false);
        if (shouldShowKeyboard) {
            preferences.edit().putBoolean("com.redrawkeyboard.THEME_APPLIED", false).apply();
            if (RedrawPreferences.getInstance().getDataLibsInit()) {
                final String themeToLoad = preferences.getString("com.redrawkeyboard.THEME_TO_LOAD", "");
                ThemeManager.getInstance().selectGoTheme(themeToLoad, null, null);
                preferences.edit().putString("com.redrawkeyboard.THEME_TO_LOAD", "").apply();
            }
            final Handler mShowKeyboardHandler = new Handler();
            mShowKeyboardHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean visible = isKeyboardVisible();
                        if (!visible) {
                            showKeyboard();
                            mShowKeyboardHandler.postDelayed(this, 500);
                        } else {
                            mShowKeyboardHandler.removeCallbacks(this);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs the runnable unless the context is an Activity that is finishing, or destroyed on API
     * 17+ where isDestroyed exists. Any non-Activity context runs it directly.
     */
    protected void runIfContextValid(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Activity activity = ((Activity) context);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    runnable.run();
                }
            } else {
                if (!((Activity) context).isFinishing()) {
                    runnable.run();
                }
            }

        } else {
            runnable.run();
        }
    }


    /**
     * An empty grantResults, which occurs when the request is interrupted, counts as a refusal in
     * both branches.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats the install path of dismissLoadingDialog with the same preference keys and
        // defaults, then checks for an applied theme.
        if (requestCode == ZIP_THEMES_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                Intent intent = new Intent(MainActivity.this, GoApkThemeInstaller.class);
                intent.putExtra("package-name", preferences.getString("package-name", ""));
                intent.putExtra("go_res_zip_path", preferences.getString("go_res_zip_path", ""));
                intent.putExtra("go_theme_id", preferences.getInt("go_theme_id", -1));

                GoApkThemeInstaller.enqueueWork(MainActivity.this, intent);
                checkForThemeApplied();
            } else {
                Toast.makeText(this, getString(R.string.external_theme_permission_refused),
                        Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == GDPR_DOWNLOAD_DATA_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The download continues only if the privacy dialog created by goToGdprPage is
                // still held.
                if (mGDPRDataPrivacyDialog != null) {
                    mGDPRDataPrivacyDialog.downloadUserData();
                }
            } else {
                Toast.makeText(this, getString(R.string.gdpr_download_data_permission_refused),
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Runs synchronously inside dismissLoadingDialog, before checkForThemeApplied clears
     * THEME_APPLIED. On a second run the reward dialog is therefore suppressed when the keyboard
     * is about to be shown. Any exception is swallowed, and the finally block always drops the
     * splash reference.
     */
    public void dismissWithTryCatch() {
        try {
            mLoadingDialog.dismiss();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean shouldShowKeyboard = preferences.getBoolean("com.redrawkeyboard.THEME_APPLIED", false);
            // The second-run flag is cleared before the dialog appears, so it is offered at most
            // once. Ad-free users don't get it at all.
            if (RedrawPreferences.getInstance().isSecondRun() && !shouldShowKeyboard) {
                RedrawPreferences.getInstance().setSecondRun(false);
                boolean adFree = RedrawPreferences.getInstance().areAdsDisabled();
                if (!adFree) {
                    final CustomRewardVideoDialog rewardVideoDialog = new CustomRewardVideoDialog();
                    rewardVideoDialog.show(getFragmentManager(), "rewardVideo");
                }
            }
        } catch (final Exception e) {
        } finally {
            mLoadingDialog = null;
        }
    }


    /**
     * Lets existing main fragments record their screen, then puts the main fragment on the
     * premium-themes section.
     */
    public void onTutorialFinished() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).trackScreen(true);
            }
        }
        addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_PREMIUM_THEMES),
                FRAGMENT_MAIN);
    }

    /**
     * Creates the onboarding manager lazily and plays the reward animation.
     */
    private void startDailyRewardActivity() {
        if (mOnBoardingManager == null) {
            mOnBoardingManager = new OnBoardingManager(this);
        }
        mOnBoardingManager.startRewardAnimation();
    }

    /**
     * Wires the games sign-in controls in the drawer header at index 0. Both bars start INVISIBLE.
     * It also registers this activity for coin updates, which arrive in onCurrencyUpdated.
     */
    private void initGoogleViews() {
        final View headerView = mNavigationView.getHeaderView(0);

        mSignInBar = headerView.findViewById(R.id.sign_in_bar);
        mSignOutBar = headerView.findViewById(R.id.sign_out_bar);
        mSignInButton = headerView.findViewById(R.id.button_sign_in);
        mSignOutButton = headerView.findViewById(R.id.button_sign_out);
        mProfilePic = headerView.findViewById(R.id.profile_pic);
        mPlayerName = headerView.findViewById(R.id.player_name);
        mProfileListener = new ProfileImageLoadedListener();

        mSignInBar.setVisibility(View.INVISIBLE);
        mSignOutBar.setVisibility(View.INVISIBLE);

        // set up a click listener for everything we care about
        if (mSignInButton != null) {
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start the asynchronous sign in flow
                    if (!RedrawPreferences.getInstance().getEmailConsent()) {
                        showEmailConsentDialog();
                    } else {
                        if (!GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true)) {
                            Toast.makeText(MainActivity.this, getString(R.string.
                                    network_error_dialog_content), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        }

        if (mSignOutButton != null) {
            mSignOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user wants to sign out
                    GoogleApiHelper.getInstance().signOutGamesApi();
                }
            });
        }
        CashierManager.getInstance().registerCurrencyListener(this);
    }

    public boolean isForegroundActivity() {
        return mInForeground;
    }

    /**
     * The agree button stores consent and then starts sign-in. Dismissing the dialog any other way
     * leaves consent unset, so the next sign-in tap shows it again.
     */
    private void showEmailConsentDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_email_consent_view, false)
                .build();
        TextView infoLabel = (TextView) dialog.findViewById(R.id.gdpr_info);
        infoLabel.setText(getString(R.string.gdpr_email_consent));
        Button agreeButton = (Button) dialog.findViewById(R.id.btn_agree_consent);
        agreeButton.setText(getString(R.string.gdpr_ok));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RedrawPreferences.getInstance().setEmailConsent(true);
                if (!GoogleApiHelper.getInstance().startGamesApi(MainActivity.this, true)) {
                    Toast.makeText(MainActivity.this, getString(R.string.
                            network_error_dialog_content), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears the profile picture. If the achievements item is selected, the drawer is moved back
     * to themes through the normal selection path.
     */
    @Override
    public void onSignInFailed() {
        if (mSignInBar == null || mSignOutBar == null) {
            // shouldn't be happening
            return;
        }

        mProfilePic.setImageBitmap(null);

        // Force drawer to click on Themes item if user is not signed in and he is on Achievements menu item.
        if (mSelectedItem != null && mSelectedItem.getItemId() == R.id.nav_achievements) {
            onNavigationItemSelected(mNavigationView.getMenu().findItem(R.id.nav_themes));
        }
    }

    /**
     * The cashier redirect happens before the header null check, so it runs even if the header
     * views were never bound. The profile image loads asynchronously into mProfileListener.
     */
    @Override
    public void onSignInSuccessful() {
        if (mIsSignedInFromCashierPurchases) {
            mIsSignedInFromCashierPurchases = false;
            loadFragment(R.id.nav_purchase);
        }

        if (mSignInBar == null || mSignOutBar == null) {
            // shouldn't be happening
            return;
        }

        Uri imagePlayer = GoogleApiHelper.getInstance().getPlayerImage();
        if (imagePlayer != null) {
            ImageManager.create(this).loadImage(mProfileListener, imagePlayer);
        }
        mPlayerName.setText(GoogleApiHelper.getInstance().getPlayerName());
    }


    /**
     * Registers as the games callback target and immediately syncs the header with the current
     * sign-in state; onPause unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mInForeground = true;
        GoogleApiHelper.getInstance().setGamesInterface(this);

        if (GoogleApiHelper.getInstance().isSignedIn()) {
            onSignInSuccessful();
        } else {
            onSignInFailed();
        }
    }

    /**
     * Intent extras are handled here, after fragments resume, so the fragment transactions they
     * trigger run against restored fragment state.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        checkIntent(getIntent());
    }


    /**
     * setIntent is not called, so getIntent() still returns the launch intent. The next
     * onResumeFragments re-checks that one, while this call handles the new one.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    @Override
    protected void hideGiftIcon() {
        giftIcon.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInForeground = false;
        // Passing null detaches this activity so games callbacks are not delivered while it is
        // paused.
        GoogleApiHelper.getInstance().setGamesInterface(null);

    }

    /**
     * Dispatches on request and response code pairs. Only the first matching branch runs, so the
     * order of the checks matters.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, final Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        if (responseCode == 10001 &&
                (requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARDS)) {
            // reconnect with games client
            GoogleApiHelper.getInstance().signOutGamesApi();
        } else if (requestCode == DetailsActivity.REQUEST_CODE && responseCode == DetailsActivity.ITEM_LIKE_CHANGED) {
            // A like change is recorded for isLikeStatsChanged.
            likeStatsChanged = data.getBooleanExtra("extra_like_changed", false);
        } else if ((requestCode == DetailsActivity.REQUEST_CODE && responseCode == DetailsActivity.RESULT_CODE) && data.getIntExtra("extra_theme", -1) != -1) {
            // A theme id returned from details is opened after 200 ms in the main fragment, the
            // tutorial is hidden, and the extra is removed from the result intent.
            final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFragmentToActivity(MainFragment.newInstance(data.getIntExtra("extra_theme", 0)), FRAGMENT_MAIN);
                    if (mOnBoardingManager != null) {
                        if (mOnBoardingManager.isTutorialRunning()) {
                            mOnBoardingManager.hideTutorial();
                        }
                    }
                    data.removeExtra("extra_theme");
                }
            }, 200);
        } else if (requestCode == 91 && responseCode == RESULT_OK) {
            // The keyboard is opened on the next main-loop pass rather than during the result
            // callback.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            });
        } else if (requestCode == 9001) {
            // The resolving flag is cleared first, in every case. RESULT_OK reconnects, while
            // RESULT_CANCELED and 10002 are both treated as a user cancel; any other code only
            // clears the flag.
            GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);
            if (responseCode == RESULT_OK) {
                GoogleApiHelper.getInstance().connectGoogleApiClient();
            } else if (responseCode == RESULT_CANCELED) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            } else if (responseCode == 10002) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_CLAIMED_DAILY && responseCode == RESULT_OK) {
            // just claimed daily reward -> show reward animation
            if (mOnBoardingManager == null) {
                // If the manager is missing, it is recreated here, and on a first run the tutorial
                // restarts before the reward animation plays.
                mOnBoardingManager = new OnBoardingManager(this);
                if (RedrawPreferences.getInstance().isFirstRun()) {
                    mOnBoardingManager.startTutorial();
                }
            }
            mOnBoardingManager.startRewardAnimation();
        }
    }


    public boolean isLikeStatsChanged() {
        return likeStatsChanged;
    }

    public OnBoardingManager getOnbordingManager() {
        return mOnBoardingManager;
    }

    /**
     * Created lazily. hideWheel drops the reference, so the next call builds a fresh manager.
     */
    public FortuneWheelManager getFortuneWheelManager() {
        if (mFortuneWheelManager == null) {
            mFortuneWheelManager = new FortuneWheelManager(this);
        }
        return mFortuneWheelManager;
    }

    /**
     * The sticker store is checked even while the tutorial runs, since it ends the tutorial
     * itself. All other extras wait until no tutorial is running; they stay on the intent and are
     * handled on a later resume. Helpers further down may replace a fragment added earlier in the
     * same pass.
     */
    private void checkIntent(Intent intent) {
        openAppStickerStore(intent);
        if (mOnBoardingManager != null && !mOnBoardingManager.isTutorialRunning()) {
            // A finished download opens the my-themes section; otherwise a theme id extra, if
            // present, is applied.
            if (intent.getBooleanExtra("extra_finish_download", false)) {
                openMyThemesFragment(intent);
            } else {
                openAppForThemeApply(intent);
            }
            openPremiumThemesFragment(intent);
            openTrendingThemesFragment(intent);
            openDrawer(intent);
            showFragment(intent);
            openLeaderboards(intent);
            openChest(intent);
            openCustomList(intent);
            openTrendingStickers(intent);
            openWallpaperList(intent);
            openFontsList(intent);
            openSoundsList(intent);
            openDailyReward(intent);
            openShareDialog(intent);
            openCashier(intent);
            openVideoRewardDialog(intent);
        }
    }

    /**
     * A roulette request opens the cashier and then shows the fortune wheel on top. Only the
     * roulette extra is removed here.
     */
    public void openCashier(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SHOW_CASHIER, false)) {
            loadFragment(R.id.nav_purchase);
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_ROULETTE, false)) {
            loadFragment(R.id.nav_purchase);
            getFortuneWheelManager().showWheel();
            intent.removeExtra(EXTRA_SHOW_ROULETTE);
        }
    }

    public void openVideoRewardDialog(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SHOW_VIDEO_REWARD_DIALOG, false)) {
            final CustomRewardVideoDialog rewardVideoDialog = new CustomRewardVideoDialog();
            rewardVideoDialog.show(getFragmentManager(), "rewardVideo");
            intent.removeExtra(EXTRA_SHOW_VIDEO_REWARD_DIALOG);
        }
    }

    /**
     * The extra is removed only when the reward is available, so otherwise it is retried on the
     * next check of the same intent.
     */
    public void openDailyReward(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_DAILY_REWARD, false)) {
            long diff = CashierManager.getInstance().isDailyRewardAvailable(true);
            if (diff == CashierManager.REWARD_AVAILABLE) {
                startDailyRewardActivity();
                intent.removeExtra(EXTRA_DAILY_REWARD);
            }
        }
    }

    private void openShareDialog(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SHOW_SHARE_DIALOG, false)) {
            shareApp();
            intent.removeExtra(EXTRA_SHOW_SHARE_DIALOG);
        }
    }

    /**
     * True when the last loaded fragment is the themes screen, judged from mLastLoadedFragment.
     */
    public boolean showsMainFragment() {
        return showsFragment(R.id.nav_themes);
    }

    public boolean showsFragment(int id) {
        return mLastLoadedFragment == id;
    }

    private void openChest(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SHOW_CHEST, false)) {
            loadFragment(R.id.nav_purchase);
        }
    }

    /**
     * Logs the screen, under the optional analytics root. If signed in, it opens the leaderboards
     * UI and shows a toast when no activity can handle it; otherwise it starts sign-in. The extra
     * is removed either way.
     */
    private void openLeaderboards(Intent intent) {
        if (intent.getBooleanExtra("extra_leaderboards", false)) {
            String analyticsScreenRoot = intent.getStringExtra(EXTRA_ANALYTICS_SCREEN_ROOT);
            if (TextUtils.isEmpty(analyticsScreenRoot)) {
                Analytics.getInstance().logScreen("leaderboards");
            } else {
                Analytics.getInstance().logScreen(analyticsScreenRoot, "leaderboards");
            }

            if (GoogleApiHelper.getInstance().isSignedIn()) {
                try {
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(
                            GoogleApiHelper.getInstance().getGoogleApiClient()), REQUEST_LEADERBOARDS);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.error_no_google_games_leaderboards),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                GoogleApiHelper.getInstance().startGamesApi(this, true);
            }

            intent.removeExtra("extra_leaderboards");
        }
    }

    /**
     * Ends a running tutorial, adds a plain main fragment, and after 200 ms switches it to tab 1.
     * The delay gives the committed transaction time to create the fragment before the tab change.
     */
    private void openAppStickerStore(Intent intent) {
        if (intent.getBooleanExtra("extra_sticker_store", false)) {
            final MainFragment stickerStoreFragment = new MainFragment();
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.finishTutorial();
                }
            }
            addFragmentToActivity(stickerStoreFragment, FRAGMENT_MAIN);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stickerStoreFragment.updateToTab(1);
                }
            }, 200);
            intent.removeExtra("extra_sticker_store");
        }
    }

    /**
     * Each open* helper from here follows one pattern: when its boolean extra is set, it shows the
     * main fragment on the matching section, hides a running tutorial and removes the extra.
     */
    private void openCustomList(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_CUSTOM, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_CUSTOM),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_CUSTOM);
        }
    }

    /**
     * The wallpapers section, using the same pattern.
     */
    private void openWallpaperList(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_WALLPAPERS, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_WALLPAPERS),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_WALLPAPERS);
        }
    }

    /**
     * The fonts section, using the same pattern.
     */
    private void openFontsList(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_FONTS, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_FONTS),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_FONTS);
        }
    }

    /**
     * The sounds section, using the same pattern.
     */
    private void openSoundsList(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_SOUNDS, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_SOUNDS),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_SOUNDS);
        }
    }

    /**
     * The same section the main fragment opens on at startup, reached here from an intent.
     */
    private void openPremiumThemesFragment(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_PREMIUM_THEMES, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_PREMIUM_THEMES),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_PREMIUM_THEMES);
        }
    }

    /**
     * The trending-themes section, using the same pattern.
     */
    private void openTrendingThemesFragment(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_TRENDING_THEMES, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_TRENDING_THEMES),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_TRENDING_THEMES);
        }
    }

    /**
     * The trending-stickers section, using the same pattern.
     */
    private void openTrendingStickers(final Intent intent) {
        if (intent.getBooleanExtra(EXTRA_GO_TO_TRENDING_STICKERS, false)) {
            addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_TRENDING_STICKERS),
                    FRAGMENT_MAIN);
            if (mOnBoardingManager != null) {
                if (mOnBoardingManager.isTutorialRunning()) {
                    mOnBoardingManager.hideTutorial();
                }
            }
            intent.removeExtra(EXTRA_GO_TO_TRENDING_STICKERS);
        }
    }

    /**
     * Unconditional: checkIntent calls it only when the finish-download flag is true, and it
     * removes that flag.
     */
    private void openMyThemesFragment(final Intent intent) {
        addFragmentToActivity(MainFragment.newInstance(EXTRA_GO_TO_MY_THEMES),
                FRAGMENT_MAIN);
        intent.removeExtra("extra_finish_download");
    }

    /**
     * Locks the drawer closed while the keyboard input view is up, unless the tutorial is running.
     * onFinishInputView undoes this. The parent's return value passes through unchanged.
     */
    @Override
    public boolean onStartInputView() {
        boolean returnValue = super.onStartInputView();
        boolean isTutorialRunning = mOnBoardingManager.isTutorialRunning();
        if (!isTutorialRunning) {
            disableDrawerInteraction();
        }
        return returnValue;
    }

    @Override
    public boolean onFinishInputView() {
        boolean returnValue = super.onFinishInputView();
        boolean isTutorialRunning = mOnBoardingManager.isTutorialRunning();
        if (!isTutorialRunning) {
            enableDrawerInteraction();
        }
        return returnValue;
    }

    public void enableDrawerInteraction() {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void disableDrawerInteraction() {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Handlers are tried in priority order: onboarding, then the fortune wheel, then the drawer
     * and back stack. Leaving the achievements screen with more than one entry stacked first shows
     * the "open-store" interstitial and runs the back action once the ad closes.
     */
    @Override
    public void onBackPressed() {
        if (mOnBoardingManager != null && mOnBoardingManager.onBackPressed()) {
            return;
        }
        if (hideWheel()) {
            return;
        }
        final Runnable finishBackPressed = new Runnable() {
            @Override
            public void run() {
                // if the drawer is open, close the drawer
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    if (isFromKeyboard) {
                        finish();
                    } else {
                        resetBackStackToMain();
                    }
                } else {
                    MainActivity.super.onBackPressed();
                }
            }
        };
        String modal = null;
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            modal = getSupportFragmentManager().getBackStackEntryAt(
                    getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        }
        if (modal != null && modal.equals(FRAGMENT_ACHIEVEMENTS)) {
            modal = "open-store";
        } else {
            modal = null;
        }
        if (modal != null) {
            showInterstitial(modal, new TmeInterstitialCallback() {
                @Override
                public void onClosed() {
                    finishBackPressed.run();
                }
            });
        } else {
            finishBackPressed.run();
        }
    }

    /**
     * Returns true only when a visible wheel was hidden, which consumes the back press.
     */
    public boolean hideWheel() {
        if (mFortuneWheelManager != null) {
            if (mFortuneWheelManager.isShowing) {
                mFortuneWheelManager.hideWheel();
                mFortuneWheelManager = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Records the previous selection and unchecks it when a different item is picked. Re-picking
     * the checked item returns false and does nothing. With the drawer open, the action waits for
     * onDrawerClosed. Otherwise it runs at once.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean isDrawerOpen = mDrawer.isDrawerOpen(GravityCompat.START);
        mDrawer.closeDrawer(GravityCompat.START);

        if (mSelectedItem != null) {
            mPreviousSelectedItemId = mSelectedItem.getItemId();
            mPreviousSelectedMenuItem = mSelectedItem;
            if (mPreviousSelectedMenuItem.getItemId() != item.getItemId() &&
                    mPreviousSelectedMenuItem.isChecked()) {
                mPreviousSelectedMenuItem.setChecked(false);
            }
        }

        mSelectedItem = item;

        // if the user re-selects the same item in the menu, does nothing
        if (item.isChecked()) {
            mChangeDrawerItem = false;
            return false;
        }

        mChangeDrawerItem = true;
        if (!isDrawerOpen) {
            selectItemFromDrawer();
            mChangeDrawerItem = false;
        }

        return true; // all items make it appear selected, but we will later un-select any that take us out
    }

    /**
     * Entries with a screen go through loadFragment. Leaderboards and an unsigned achievements
     * pick restore the previous check, because they leave or don't open a screen. Other entries
     * open dialogs or external apps.
     */
    private void selectItemFromDrawer() {
        if (mSelectedItem == null) return;
        switch (mSelectedItem.getItemId()) {
            case R.id.nav_achievements:
                if (GoogleApiHelper.getInstance().isSignedIn()) {
                    loadFragmentWithAnimation(mSelectedItem.getItemId(), "drawer");
                } else {
                    returnToPreviouslySelectedItem();
                    if (!GoogleApiHelper.getInstance().startGamesApi(this, true)) {
                        Toast.makeText(this, getString(R.string.
                                network_error_dialog_content), Toast.LENGTH_SHORT).show();
                    }
                }

                trackCurrentScreen(R.id.nav_achievements);
                break;
            case R.id.nav_leaderboards:
                returnToPreviouslySelectedItem();
                if (GoogleApiHelper.getInstance().isSignedIn()) {
                    try {
                        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(
                                GoogleApiHelper.getInstance().getGoogleApiClient()), REQUEST_LEADERBOARDS);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, getString(R.string.error_no_google_games_leaderboards),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!GoogleApiHelper.getInstance().startGamesApi(this, true)) {
                        Toast.makeText(this, getString(R.string.
                                network_error_dialog_content), Toast.LENGTH_SHORT).show();
                    }
                }

                trackCurrentScreen(R.id.nav_leaderboards);
                break;
            case R.id.nav_feedback:
                requestFeedback();
                break;
            case R.id.nav_app_languages:
                Analytics.getInstance().logScreen("drawer", "app-languages");
                changeAppLanguages();
                // return rather than break; nothing follows the switch, so both end the method.
                return;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_facebook:
                goToFacebookPage();
                break;
            case R.id.nav_twitter:
                goToTwitterPage();
                break;
            case R.id.nav_privacy:
                goToPrivacyPage();
                break;
            case R.id.nav_rate:
                rateApp();
                break;
            case R.id.nav_themes:
                // With an empty stack the themes fragment is loaded fresh; otherwise the top entry
                // is popped back to main.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    loadFragmentWithAnimation(mSelectedItem.getItemId(), null);
                } else {
                    resetBackStackToMain();
                }
                break;
            case R.id.nav_purchase:
                loadFragment(R.id.nav_purchase);
                break;
            case R.id.nav_gdpr:
                goToGdprPage();
                break;
            default:
                // Any other id goes to loadFragment. Ids missing from the name mapping reach
                // IllegalNavigationId.
                loadFragmentWithAnimation(mSelectedItem.getItemId(), "drawer");
                break;
        }
    }

    /**
     * Rechecks the previous item, or the first menu item when none was recorded, and swaps the
     * selected and previous references.
     */
    public void returnToPreviouslySelectedItem() {
        if (mNavigationView != null) {
            if (mPreviousSelectedItemId == -1) {
                mPreviousSelectedItemId = mNavigationView.getMenu().getItem(0).getItemId();
            }
            mNavigationView.setCheckedItem(mPreviousSelectedItemId);
            mPreviousSelectedMenuItem = mSelectedItem;
            mSelectedItem = mNavigationView.getMenu().findItem(mPreviousSelectedItemId);
        }
    }

    /**
     * An empty stack means the last screen was popped, so the activity finishes.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            updateToolbarTitle();
        } else {
            finish();
        }
    }

    /**
     * A null Boolean leaves the view as it is; this holds for every doShow* helper below.
     */
    private void doShowTabs(Boolean show) {
        if (show != null && mTabs != null) {
            mTabs.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void doShowCash(Boolean show) {
        if (show != null && mCoinsLayout != null) {
            mCoinsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void doShowMenu(Boolean show) {
    }

    private void doShowFab(Boolean show) {
        if (show != null) {
            if (show) {
                enableKeyboardFab();
            } else {
                disableKeyboardFab();
            }
        }
    }

    /**
     * Lets fragments set toolbar tabs, coin area and keyboard button in one call. Pass null for
     * any part that should stay as it is.
     */
    public void updateUi(Boolean showTabs, Boolean showMenu, Boolean showCash,
                         Boolean showFab) {
        doShowTabs(showTabs);
        doShowMenu(showMenu);
        doShowFab(showFab);
        doShowCash(showCash);
    }

    /**
     * Checks the drawer item matching the top back stack entry's name. The stack must not be
     * empty, and the name must be one of the FRAGMENT_* values.
     */
    private void updateToolbarTitle() {
        FragmentManager f = getSupportFragmentManager();
        FragmentManager.BackStackEntry backStackEntry = f.getBackStackEntryAt(f.getBackStackEntryCount() - 1);
        String name = backStackEntry.getName();

        mNavigationView.setCheckedItem(getNavigationIdFromFragmentName(name));
    }

    /**
     * Applies the theme id carried by the launch intent, if any, which also opens the main
     * fragment on it.
     */
    public void loadMainFragment() {
        openAppForThemeApply(getIntent());
    }


    /**
     * executePendingTransactions makes the new fragment's view exist before the reveal animation
     * starts on the content layout.
     */
    private void loadFragmentWithAnimation(final int navigationId, final String animationSource) {
        Log.d("TAG", "id " + getFragmentNameFromNavigationId(navigationId));
        loadFragment(navigationId, animationSource);
        getSupportFragmentManager().executePendingTransactions();
        VisualUtils.animateRevealShow(findViewById(R.id.cl_layout_content), null);
    }

    public void loadFragment(int navigationId) {
        loadFragment(navigationId, null);
    }

    /**
     * A null fragment means the navigation id has no screen, so nothing is added.
     */
    private void loadFragment(int navigationId, String analyticsScreenSource) {
        Fragment fragment = createFragmentFromNavigationId(navigationId, analyticsScreenSource);
        if (fragment != null) {
            addFragmentToActivity(fragment, getFragmentNameFromNavigationId(navigationId));
        }
    }

    /**
     * Marks themes as current and pops the top entry synchronously so the main fragment is visible
     * before the reveal animation.
     */
    private void resetBackStackToMain() {
        mLastLoadedFragment = R.id.nav_themes;
        getSupportFragmentManager().popBackStackImmediate();
        VisualUtils.animateRevealShow(findViewById(R.id.cl_layout_content), null);
    }

    /**
     * Throws IllegalFragmentName for any name outside the six constants; showFragment relies on
     * catching it.
     */
    private int getNavigationIdFromFragmentName(String name) {
        switch (name) {
            case FRAGMENT_MAIN:
                return R.id.nav_themes;
            case FRAGMENT_SETTINGS:
                return R.id.nav_settings;
            case FRAGMENT_LANGUAGES:
                return R.id.nav_languages;
            case FRAGMENT_FAVORITES:
                return R.id.nav_favorites;
            case FRAGMENT_ACHIEVEMENTS:
                return R.id.nav_achievements;
            case FRAGMENT_PURCHASE:
                return R.id.nav_purchase;
            default:
                throw new IllegalFragmentName(name);
        }
    }

    // returns null if the passed navigation id does not map with a fragment name
    private String getFragmentNameFromNavigationId(int id) {
        // Returns null for ids that open external screens or dialogs, and throws
        // IllegalNavigationId for any id not listed.
        switch (id) {
            case R.id.nav_themes:
                return FRAGMENT_MAIN;
            case R.id.nav_settings:
                return FRAGMENT_SETTINGS;
            case R.id.nav_languages:
                return FRAGMENT_LANGUAGES;
            case R.id.nav_favorites:
                return FRAGMENT_FAVORITES;
            case R.id.nav_achievements:
                return FRAGMENT_ACHIEVEMENTS;
            case R.id.nav_purchase:
                return FRAGMENT_PURCHASE;
            case R.id.nav_leaderboards:
            case R.id.nav_feedback:
            case R.id.nav_share:
            case R.id.nav_facebook:
            case R.id.nav_privacy:
            case R.id.nav_twitter:
            case R.id.nav_rate:
                return null;
            default:
                throw new IllegalNavigationId(id);
        }
    }

    /**
     * Maps a fragment name to its drawer title string; unknown names throw like the other
     * mappings.
     */
    private int getTitleFromFragmentName(String name) {
        switch (name) {
            case FRAGMENT_MAIN:
                return R.string.drawer_main;
            case FRAGMENT_SETTINGS:
                return R.string.drawer_settings;
            case FRAGMENT_LANGUAGES:
                return R.string.drawer_languages;
            case FRAGMENT_FAVORITES:
                return R.string.drawer_favorites;
            case FRAGMENT_ACHIEVEMENTS:
                return R.string.drawer_achievements;
            case FRAGMENT_PURCHASE:
                return R.string.drawer_purchase;
            default:
                throw new IllegalFragmentName(name);
        }
    }

    /**
     * Only achievements and leaderboards are logged, under the "drawer" root.
     */
    private void trackCurrentScreen(int id) {
        String screen = null;
        switch (id) {
            case R.id.nav_leaderboards:
                screen = "leaderboards";
                break;
            case R.id.nav_achievements:
                screen = "achievements";
                break;
        }

        if (screen != null) {
            Analytics.getInstance().logScreen("drawer", screen);
        }
    }

    // returns null if the passed navigation id does not map with a fragment name
    private Fragment createFragmentFromNavigationId(int id) {
        return createFragmentFromNavigationId(id, null);
    }

    // returns null if the passed navigation id does not map with a fragment name
    private Fragment createFragmentFromNavigationId(int id, String analyticsScreenSource) {
        // A screen source string is passed only to settings, languages and achievements fragments;
        // the other screens ignore it.
        switch (id) {
            case R.id.nav_themes:
                return new MainFragment();
            case R.id.nav_settings:
                return SettingsFragment.newInstance(R.xml.preferences,
                        analyticsScreenSource);
            case R.id.nav_languages:
                return LanguagesFragment.newInstance(analyticsScreenSource);
            case R.id.nav_favorites:
                return new FavoritesFragment();
            case R.id.nav_achievements:
                return AchievementsFragment.newInstance(analyticsScreenSource);
            case R.id.nav_purchase:
                return new CashierFragment();
            case R.id.nav_leaderboards:
            case R.id.nav_share:
            case R.id.nav_feedback:
            case R.id.nav_facebook:
            case R.id.nav_twitter:
            case R.id.nav_rate:
            case R.id.nav_privacy:
                return null;
            default:
                throw new IllegalNavigationId(id);
        }
    }

    /**
     * -1 means no theme was requested. After 200 ms the runnable cancels notification 101, selects
     * the theme, and opens the main fragment on it. It also hides a running tutorial and removes
     * the extra.
     */
    private void openAppForThemeApply(final Intent intent) {
        final int id = intent.getIntExtra("extra_theme", -1);
        if (id == -1) {
            return;
        }
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final NotificationManager mNotificationMgr =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationMgr.cancel(101);
                ThemeManager.getInstance().selectThemeById(id);
                addFragmentToActivity(MainFragment.newInstance(id), FRAGMENT_MAIN);
                if (mOnBoardingManager != null) {
                    if (mOnBoardingManager.isTutorialRunning()) {
                        mOnBoardingManager.hideTutorial();
                    }
                }

                intent.removeExtra("extra_theme");
            }
        }, 200);
    }

    /**
     * Returns early when ContextUtils reports the activity as unusable for fragment work. Worked
     * trace: [main] plus settings gives [main, settings]; then purchase pops settings and gives
     * [main, purchase]. Loading main from there pops the top entry and replaces without stacking,
     * leaving one main entry.
     */
    private void addFragmentToActivity(Fragment fragment, String name) {
        if (!ContextUtils.isActivitySafe(this)) {
            return;
        }

        mLastLoadedFragment = getNavigationIdFromFragmentName(name);
        // popBackStack is asynchronous, so the count read below still includes the entry being
        // removed.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_placeholder, fragment);
        // Main is stacked only as the bottom entry; every other screen is always stacked.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || !FRAGMENT_MAIN.equals(name)) {
            transaction.addToBackStack(name);
        }
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            FragmentTransaction newTr = getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_placeholder, fragment);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0 || !FRAGMENT_MAIN.equals(name)) {
                newTr.addToBackStack(name);
            }
            newTr.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

    }

    private void openDrawer(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_OPEN_DRAWER, false)) {
            mDrawer.openDrawer(GravityCompat.START);
            intent.removeExtra(EXTRA_OPEN_DRAWER);
        }
    }

    // Shows the fragment named by the show_fragment extra and opens the drawer if show_more is set
    private void showFragment(Intent intent) {
        if (intent.hasExtra(EXTRA_SHOW_FRAGMENT)) {
            try {
                String screenRoot = intent.getStringExtra(EXTRA_ANALYTICS_SCREEN_ROOT);
                // Set before the name is validated, so even an unknown name changes how back
                // behaves.
                isFromKeyboard = true;
                final String fragmentName = intent.getStringExtra(EXTRA_SHOW_FRAGMENT);
                int navId = getNavigationIdFromFragmentName(fragmentName);
                mPreviousSelectedMenuItem = mSelectedItem;
                // Keeps the drawer's selection fields in step with the requested screen so later
                // drawer picks compare against it.
                mSelectedItem = mNavigationView.getMenu().findItem(navId);

                loadFragment(navId, screenRoot);

                // Both hasExtra and a true value are required to leave the drawer open; otherwise
                // it is closed.
                if (intent.hasExtra(EXTRA_SHOW_MORE) && intent.getBooleanExtra(EXTRA_SHOW_MORE, false)) {
                    mDrawer.openDrawer(GravityCompat.START);
                } else {
                    mDrawer.closeDrawer(GravityCompat.START);
                }
                if (mOnBoardingManager != null) {
                    if (mOnBoardingManager.isTutorialRunning()) {
                        mOnBoardingManager.hideTutorial();
                    }
                }
            } catch (IllegalFragmentName name) {
                Log.wtf(MainActivity.class.getName(), name);
            }
            intent.removeExtra(EXTRA_SHOW_FRAGMENT);
        }
    }

    /**
     * Builds a mailto SENDTO intent with a prefilled subject and body and always shows a chooser.
     */
    private void requestFeedback() {
        final Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.feedback_email_adress), null));
        final PackageManager pm = getPackageManager();
        pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_email_text_prefill));

        startActivity(Intent.createChooser(intent, getString(R.string.feedback_app_chooser_title)));
    }


    /**
     * Sends the current screen to analytics. The tutorial reports its own screen; otherwise each
     * attached fragment of a known type reports its own.
     */
    private void trackScreen() {
        if (mOnBoardingManager.isTutorialRunning()) {
            mOnBoardingManager.trackScreen();
        } else {

            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).trackScreen(false);
                } else if (fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).trackScreen();
                } else if (fragment instanceof FavoritesFragment) {
                    ((FavoritesFragment) fragment).trackScreen(false);
                } else if (fragment instanceof LanguagesFragment) {
                    ((LanguagesFragment) fragment).trackScreen();
                }
            }
        }
    }

    /**
     * key_language and key_country must be parallel arrays in the same order as the appLanguages
     * items shown. Choosing item 2 saves language[2] and country[2] and restarts the activity.
     * Dismissing the dialog re-tracks the current screen.
     */
    private void changeAppLanguages() {
        final String[] language = getApplicationContext().getResources().
                getStringArray(R.array.key_language);
        final String[] country = getApplicationContext().getResources().
                getStringArray(R.array.key_country);
        mDialog = new MaterialDialog.Builder(MainActivity.this)
                .title(R.string.app_language_title)
                .items(R.array.appLanguages)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Same effect as indexing the arrays with which; a value outside the
                        // arrays matches nothing.
                        for (int i = 0; i < language.length; i++) {
                            if (which == i) {
                                saveLocaleLanguage(language[i], country[i]);
                                setLocaleLang(language[i], country[i]);
                            }
                        }
                        return true;
                    }
                })
                .positiveText(R.string.generic_confirm)
                .negativeText(R.string.generic_cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        trackScreen();
                    }
                })
                .build();

        // The saved country value is compared against the country array, falling back to the
        // device language code when nothing is saved.
        String checkSelection = getLocaleLanguage();
        if (checkSelection.isEmpty()) {
            checkSelection = Locale.getDefault().getLanguage();
        }
        for (int i = 0; i < language.length; i++) {
            if (country[i].equals(checkSelection)) {
                mDialog.setSelectedIndex(i);
            }
        }
        mDialog.show();
    }

    /**
     * commit writes synchronously, so the choice is stored before setLocaleLang restarts the
     * activity.
     */
    public void saveLocaleLanguage(String lang, String country) {
        SharedPreferences pref = getSharedPreferences(commonPrefs, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(langPref, lang);
        editor.putString(countryPref, country);
        editor.commit();

    }

    /**
     * An empty saved language keeps the device locale. A saved language is applied only when it
     * differs from the current default language.
     */
    public void loadLocaleLanguage() {
        String lang = Locale.getDefault().getLanguage();
        SharedPreferences sharedPreferences = getSharedPreferences(commonPrefs, MODE_PRIVATE);
        String LanguagePref = sharedPreferences.getString(langPref, "");
        String CountryPref = sharedPreferences.getString(countryPref, "");
        if (!LanguagePref.isEmpty()) {
            if (!lang.equals(LanguagePref)) {
                setLocalLanguage(LanguagePref, CountryPref);
            }
        }
    }

    /**
     * Applies the locale, then relaunches with the same intent, so onCreate and loadLocaleLanguage
     * run again in the new language.
     */
    public void setLocaleLang(String lang, String country) {
        setLocalLanguage(lang, country);
        finish();
        startActivity(getIntent());
    }

    /**
     * Locale.setDefault changes the default locale for the whole process, and the base context's
     * resources are updated to match.
     */
    public void setLocalLanguage(String lang, String country) {
        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns the saved country value, or "" when none was saved.
     */
    public String getLocaleLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences(commonPrefs, MODE_PRIVATE);
        String lang = sharedPreferences.getString(countryPref, "");
        return lang;
    }


    private void hideSortDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Records whether the feedback dialog and keyboard were showing so onRestoreInstanceState can
     * bring them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mFeedbackDialog != null && mFeedbackDialog.isShowing()) {
            outState.putBoolean(STATE_KEY_FEEDBACK_DIALOG_SHOWING, true);
        }
        if (isKeyboardVisible()) {
            outState.putBoolean(STATE_KEY_KEYBOARD_SHOWING, true);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored feedback state reopens the email chooser.
        if (savedInstanceState.getBoolean(STATE_KEY_FEEDBACK_DIALOG_SHOWING, false)) {
            requestFeedback();
        }
        if (savedInstanceState.getBoolean(STATE_KEY_KEYBOARD_SHOWING, false)) {
            // The keyboard is restored 100 ms after restoration, with its floating button enabled
            // first.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableKeyboardFab();
                    showKeyboard();
                    savedInstanceState.putBoolean(STATE_KEY_KEYBOARD_SHOWING, false);
                }
            }, 100);

        }
    }

    /**
     * A new rating helper is created per call; its dismissal re-tracks the current screen, and
     * onDestroy dismisses the last one.
     */
    private void rateApp() {
        mRatingDialogHelper = new RatingDialogHelper(this);
        mRatingDialogHelper.setDismissListener(new Runnable() {
            @Override
            public void run() {
                trackScreen();
            }
        });
        Analytics.getInstance().logScreen("drawer", "rate-us");
        mRatingDialogHelper.show();
    }

    /**
     * Logs a share event with location "drawer" and shows the pre-share dialog.
     */
    private void shareApp() {
        Bundle args = new Bundle();
        args.putString("location", "drawer");
        Analytics.getInstance().logEvent("openShareDialog", args);
        final BeforeShareDialog dialog = new BeforeShareDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Tries the link from getFacebookPageURL. If no app handles it, it retries with the web page
     * URL, and a second failure is only printed.
     */
    private void goToFacebookPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getFacebookPageURL()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
            try {
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Picks the link form from the installed app's versionCode, with 3002850 as the cut-off; if
     * the app isn't installed, the web URL is used.
     */
    public String getFacebookPageURL() {
        String FACEBOOK_URL = "https://www.facebook.com/examplepage";
        String FACEBOOK_PAGE_ID = "ExamplePageId";
        PackageManager packageManager = getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Opens a fixed profile page in whatever app handles the VIEW intent.
     */
    private void goToTwitterPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplehandle")));
    }

    /**
     * The policy address comes from a string resource and opens through a VIEW intent.
     */
    private void goToPrivacyPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_link))));
    }

    /**
     * Reuses one dialog instance so a storage permission result can reach it through
     * mGDPRDataPrivacyDialog.
     */
    private void goToGdprPage() {
        if (mGDPRDataPrivacyDialog == null) {
            mGDPRDataPrivacyDialog = new GDPRDataPrivacyDialog(this);
        }

        mGDPRDataPrivacyDialog.show();
    }

    /**
     * Dismisses any rating dialog before the window goes away and drops the native ads manager
     * reference.
     */
    @Override
    protected void onDestroy() {

        if (mRatingDialogHelper != null) {
            mRatingDialogHelper.dismiss();
        }
        mFacebookNativeManager = null;
        super.onDestroy();
    }

    public void addShowMenuListener(ShowMenu listener) {
        mShowMenu = listener;
    }

    private void showUpdateDialog() {
    }

    @Override
    public Activity getSignInCallingActivity() {
        return this;
    }

    @Override
    public void onSignInFailedNeedMoreInfo() {
        // intentionally do nothing
    }

    /**
     * Refreshes the coin text. Unless ads are disabled, the gift icon follows the 1000-coin
     * threshold in loadGiftIcon; with ads disabled it is hidden.
     */
    @Override
    public void onCurrencyUpdated() {
        mCashierTextView.setText(String.valueOf(RedrawPreferences.getInstance().getTotalCoins()));

        if (!RedrawPreferences.getInstance().areAdsDisabled()) {
            loadGiftIcon();
        } else if (giftIcon != null){
            giftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses the given dialog and opens the keyboard 300 ms later.
     */
    public void closeLoading(LoadingCustomThemeDialog dialog) {
        dialog.dismiss();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 300);

    }

    /**
     * Runs on every focus change, gained or lost. While the tutorial is at step 0, it tracks and
     * starts the step, and 500 ms later records that the test keyboard was shown and opens it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mOnBoardingManager.isTutorialRunning()) {
            if (mOnBoardingManager.returnCurrentStep() == 0) {
                mOnBoardingManager.trackScreen();
                mOnBoardingManager.onStart();


                final Handler startHandler = new Handler();
                startHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RedrawPreferences.getInstance().setShowedTestKb(true);
                        showKeyboard();
                    }
                }, 500);
            }
        }
    }

    /**
     * Drawer toggle whose only added behaviour is running a deferred drawer selection once the
     * drawer has closed.
     */
    private class DrawerListener extends ActionBarDrawerToggle {
        public DrawerListener(Activity activity, DrawerLayout drawerLayout,
                              int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        public DrawerListener(MainActivity mainActivity, DrawerLayout drawerLayout,
                              Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(mainActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Selection is deferred to here so the new screen loads after the close animation
            // instead of during it.
            if (mChangeDrawerItem) {
                selectItemFromDrawer();
                mChangeDrawerItem = false;
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

    }

    public void addFacebookNativesListener(NativeAdsManager.Listener listener) {
        mFacebookNativeListener.addListener(listener);
    }

    public void removeFacebookListener(NativeAdsManager.Listener listener) {
        mFacebookNativeListener.removeListener(listener);
    }

    public NativeAdsManager getFacebookNativesManager() {
        return mFacebookNativeManager;
    }

    /**
     * Thrown by the name-based mappings for a name outside the FRAGMENT_* constants.
     */
    private static class IllegalFragmentName extends IllegalArgumentException {
        public IllegalFragmentName(String name) {
            super("No fragment associated with name '" + name + "'.");
        }
    }

    /**
     * Thrown by the id-based mappings for a navigation id they don't list.
     */
    private static class IllegalNavigationId extends IllegalArgumentException {
        public IllegalNavigationId(int id) {
            super("No fragment associated with id " + id + ".");
        }
    }

    /**
     * Places the loaded player image in the drawer header. The cast requires the drawable to be a
     * BitmapDrawable; a null drawable leaves the picture unchanged.
     */
    private class ProfileImageLoadedListener implements ImageManager.OnImageLoadedListener {

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            if (drawable != null) {
                Bitmap resultBitmap = ((BitmapDrawable) drawable).getBitmap();
                mProfilePic.setImageBitmap(resultBitmap);
            }
        }
    }

    /**
     * Forwards load and error callbacks to every registered listener, in registration order.
     * Adding the same listener twice stores it twice.
     */
    private class FacebookNativeListener implements com.facebook.ads.NativeAdsManager.Listener {

        private final List<NativeAdsManager.Listener> mListeners = new ArrayList<>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public void addListener(final NativeAdsManager.Listener listener) {
            if (listener != null) {
                mListeners.add(listener);

                // A listener added after the ads have loaded still gets onAdsLoaded, posted to the
                // main thread rather than called inline.
                if (mFacebookNativeManager != null && mFacebookNativeManager.isLoaded()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdsLoaded();
                        }
                    });
                }
            }
        }

        public void removeListener(NativeAdsManager.Listener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void onAdsLoaded() {
            for (NativeAdsManager.Listener listener : mListeners) {
                listener.onAdsLoaded();
            }
        }

        @Override
        public void onAdError(AdError adError) {
            for (NativeAdsManager.Listener listener : mListeners) {
                listener.onAdError(adError);
            }
        }
    }

}
