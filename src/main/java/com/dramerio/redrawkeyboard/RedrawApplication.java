/*
 * Sets up the app process: preferences and notification channels first, then the keyboard
 * singletons, then a count of started activities that tells CashierManager when the app enters or
 * leaves the foreground. initLibs runs the same one-time setup again, which returns at once if it
 * has already run, and then notifies the one registered callback.
 */
package com.dramerio.redrawkeyboard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.redrawkeyboard.utils.NotificationChannelsController;

public class RedrawApplication extends Application {

    public interface LibsInitCallback {
        void onLibsInitCallback();
    }

    /**
     * Written only by the lifecycle callbacks below; it is true while at least one activity is
     * started.
     */
    public boolean isInForeground;

    private boolean mLibsInitialized;
    /**
     * Starts minus stops, so it stays above zero while any activity is visible.
     */
    private int mStartedActivities;
    /**
     * Only one callback is held; adding another replaces the first.
     */
    private LibsInitCallback mLibsInitCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initKeyboardLibs, so the preferences singleton exists before any library is
        // set up.
        RedrawPreferences.initialize(this);
        NotificationChannelsController.init(this);
        initKeyboardLibs();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment means only the change from 0 to 1 reports foreground. When
                // moving between activities Android starts the new one before it stops the old
                // one, so the count does not dip to zero.
                if (mStartedActivities++ == 0) {
                    isInForeground = true;
                    CashierManager.getInstance().onAppInForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement means background is reported only when the last started
                // activity stops.
                if (--mStartedActivities == 0) {
                    isInForeground = false;
                    CashierManager.getInstance().onAppInBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Initialises the singletons once, each after those its constructor reads: the custom theme
     * system before its manager, both before the theme manager's first reload.
     */
    public void initKeyboardLibs() {
        // Guards against repeat calls from onCreate and initLibs. The flag is set before the
        // initializers run, so a second call never runs them again, even if one of them threw.
        if (mLibsInitialized) {
            return;
        }
        mLibsInitialized = true;
        CustomThemeSystem.initialize(this);
        CustomThemeManager.initialize(this);
        ThemeManager.initialize(this);
        FontManager.initialize(this);
        SoundManager.initialize(this);
        LanguageManager.initialize(this);
        OnlineStoreLoader.initialize(this);
        StickerManager.initialize(this);
        FavoritesManager.initialize(this);
        CashierManager.initialize(this);
        GoogleApiHelper.initialize(this);
        Analytics.initialize(this);
    }

    /**
     * Called once the user has agreed to the data libraries; the waiting consent screen moves on.
     */
    public void initLibs() {
        // When onCreate has already done the setup this returns at once, so the call's effect is
        // to notify the callback.
        initKeyboardLibs();
        if (mLibsInitCallback != null) {
            mLibsInitCallback.onLibsInitCallback();
        }
    }

    /**
     * The application keeps the reference for the life of the process, so the caller should clear
     * it with removeDataInitCallback when it is finished.
     */
    public void addOnDataInitCallback(LibsInitCallback callback) {
        mLibsInitCallback = callback;
    }

    public void removeDataInitCallback() {
        mLibsInitCallback = null;
    }
}
