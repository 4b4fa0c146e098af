/*
 * Theme details screen, locked to portrait, that logs an analytics view event, shows a
 * letter-spaced description and treats taps on the top and bottom background areas as back. Themes
 * shipped as separate apps (package name set, path empty or without "http") get no downloader.
 * Their state switches between offering the Play Store and finished, and a button launches the
 * installed theme app. With a theme installed and the keyboard hidden, the first back press can
 * show a reward-video dialog instead of leaving.
 */
package com.dramerio.redrawkeyboard.app.details;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.dialogs.WatchVideoRewardDialog;
import com.dramerio.redrawkeyboard.app.main.LetterSpacingTextView;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.List;

public class DetailsActivityThemes extends DetailsActivity {

    private DownloadFileAsyncThemes mDownloader;
    private LetterSpacingTextView themeDescription;
    private View backgrundTop;
    private View backgrundBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) { e.printStackTrace(); }

        try {
            // Any exception here, such as a null item or preview, skips the event without
            // affecting the screen.
            Bundle bundle = new Bundle();
            StoreItemInfo item = getStoreItem();
            bundle.putString("themeId", "" + item.id);
            bundle.putString("Preview", item.imagePreview.toString());
            bundle.putString("pos", "" + getCurrentPosition());
            bundle.putString("Source", getFrom());
            Analytics.getInstance().logEvent("ViewPromotedTheme", bundle);
        } catch (Exception ignored) { }
    }

    @Override
    protected int setContentCustomView() {
        return R.layout.activity_details_themes;
    }

    @Override
    protected void initUi() {
        super.initUi();
        themeDescription = new LetterSpacingTextView(this);
        ((ViewGroup) findViewById(R.id.layout_description)).addView(themeDescription);
        backgrundTop = findViewById(R.id.background_top);
        backgrundBottom = findViewById(R.id.background_bottom);

        backgrundTop.setOnClickListener(backPressedListener);
        backgrundBottom.setOnClickListener(backPressedListener);

        setPreviewBuyMessage(getString(R.string.store_purchase_themes_confirmation_format_start));

        findViewById(R.id.apply_apk_theme_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage returns null when the package is missing or has no
                    // launcher activity; in that case nothing happens.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getStoreItem().package_name);
                    if (launchIntent != null) {
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(launchIntent);
                    }
                } catch (Exception ignored) { }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first-theme flag is cleared on that press, so the dialog path runs once; that press
        // never closes the screen, even when ads are disabled and no dialog appears.
        if (isItemFinished() && !isKeyboardVisible()) {
            if (RedrawPreferences.getInstance().isFirstDownloadedTheme()) {
                RedrawPreferences.getInstance().setFirstDownloadedTheme(false);
                if (!RedrawPreferences.getInstance().areAdsDisabled()) {
                    new WatchVideoRewardDialog().show(getFragmentManager(), "not_enough_coins");
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * As a field initializer it is assigned at construction, so it is already set when initUi
     * attaches it during onCreate.
     */
    private View.OnClickListener backPressedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void updateItemDetails() {
        super.updateItemDetails();
        // Text and style are reapplied on every update, so the view always reflects the current
        // store item.
        themeDescription.setText(super.getStoreItem().description);
        themeDescription.setGravity(Gravity.CENTER);
        themeDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        themeDescription.setTypeface(Typeface.SANS_SERIF);
        themeDescription.setSpacing(2);
        int horizontalMargin = (int) getResources().getDimension(R.dimen.activity_details_layout_margin_horizontal);
        int verticalMargin = (int) getResources().getDimension(R.dimen.activity_details_layout_margin_vertical);
        themeDescription.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    }

    @Override
    protected void setFinishState(boolean setDownload) {
        super.setFinishState(setDownload);
        // The launch button shows for app-delivered themes whenever the finished state is entered;
        // setDownloadState hides it again.
        if (!TextUtils.isEmpty(getStoreItem().package_name)) {
            findViewById(R.id.apply_apk_theme_button).setVisibility(View.VISIBLE);
        }
        if (setDownload) {
            Toast.makeText(getApplicationContext(), R.string.activity_detail_finish_theme, Toast.LENGTH_SHORT).show();

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The keyboard is skipped when the screen is exiting, but the theme_applied
                    // broadcast is still sent.
                    if (!mIsExiting) {
                        showKeyboard();
                    }

                    Intent broadCast = new Intent("theme_applied");
                    sendBroadcast(broadCast);
                }
            });
        }
    }

    @Override
    protected void createDownloader() {
        // Same test as shouldRedirectToPlayStore: package "p" with path "themes/a.zip" gets no
        // downloader, while a path containing "http" gets one.
        if (!TextUtils.isEmpty(getStoreItem().package_name) &&
                (TextUtils.isEmpty(getStoreItem().path)
                        || (!TextUtils.isEmpty(getStoreItem().path)
                        && !getStoreItem().path.contains("http")))) {
            // Play Store themes without a downloadable path get no downloader
            mDownloader = null;
        } else {
            mDownloader = new DownloadFileAsyncThemes(this, getStoreItem());
        }
    }

    @Override
    protected DownloadFileAsync getDownloader() {
        return mDownloader;
    }

    @Override
    protected void removeDownloader() {
        mDownloader = null;
    }

    @Override
    protected void updateDownloader() {
        if (mDownloader == null) {
            mDownloader = DownloadFileAsyncThemes.getDownloader(getStoreItem());
        }
    }

    @Override
    protected boolean isItemFinished() {
        // Unlike the sticker screen, this has no null checks on the list or the store item.
        List<InstalledThemeDescription> installedSets = ThemeManager.getInstance().getInstalledThemes();
        for (InstalledThemeDescription description : installedSets) {
            if (description.id == getStoreItem().id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDownloadState() {
        // Hidden first; setFinishState shows it again when the item has a package name.
        findViewById(R.id.apply_apk_theme_button).setVisibility(View.GONE);
        if (shouldRedirectToPlayStore()) {
            // An installed and enabled theme app enters the finished state with false, so no toast
            // or keyboard is triggered.
            if (isPlayStoreThemeInstalled()) {
                setFinishState(false);
            } else {
                setReadyToGoToPlayStore();
            }
        } else {
            super.setDownloadState();
        }
    }

    @Override
    protected void hideGiftIcon() {
        // nothing
    }

    private boolean isPlayStoreThemeInstalled() {
        if (TextUtils.isEmpty(getStoreItem().package_name)) {
            return false;
        }
        return ContextUtils.isPackageInstalledAndEnabled(this, getStoreItem().package_name);
    }

    private boolean shouldRedirectToPlayStore() {
        // The "http" check is a substring match, so "https" paths also count as downloadable.
        return !TextUtils.isEmpty(getStoreItem().package_name) &&
                (TextUtils.isEmpty(getStoreItem().path)
                        || (!TextUtils.isEmpty(getStoreItem().path)
                        && !getStoreItem().path.contains("http")));
    }
}
