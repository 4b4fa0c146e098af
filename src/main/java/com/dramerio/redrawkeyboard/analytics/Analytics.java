/*
 * Wraps Firebase Analytics in one process-wide instance that logs named events with optional
 * Bundle parameters, builds slash-separated screen paths and keeps keyboard usage counters in a
 * private SharedPreferences file. initialize must run once before any getInstance call. The
 * constructor schedules two daily alarms that fire DailyAlarmReceiver. The receiver reads the
 * stored counters and current keyboard settings, logs two summary events if the keyboard was
 * opened within the last 11 hours, and then clears the stored counters. The nested interfaces hold
 * the string constants used for screens, event names, parameter keys, values and notification
 * names.
 */
package com.dramerio.redrawkeyboard.analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class Analytics {

    /**
     * Keys inside ANALYTICS_PREFS_FILE: the timestamp and counters build up between alarms, and
     * DailyAlarmReceiver removes all of them after each report.
     */
    private static final String KEYBOARD_LAST_USE_TIMESTAMP = "keyboard.last_use_timestamp";
    private static final String KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT = "keyboard.games.claimed_achievements_count";
    private static final String KEYBOARD_THEMES_APPLY_THEME_COUNT = "keyboard.themes.apply_theme_count";
    private static final String KEYBOARD_THEMES_CREATE_THEME_COUNT = "keyboard.themes.create_theme_count";
    private static final String KEYBOARD_THEMES_OPEN_STORE_COUNT = "keyboard.themes.open_store_count";
    private static final String KEYBOARD_TRANSLATE_USE_COUNT = "keyboard.translate_use_count";
    private static final String KEYBOARD_DOCS_IS_SIGNED_IN = "keyboard.docs.is_signed_in";
    private static final String KEYBOARD_OPENED_COUNT = "keyboard.opened_count";

    private static final String ANALYTICS_PREFS_FILE = "AnalyticsSavedState";

    /**
     * Written only by initialize; every other access goes through getInstance.
     */
    private static Analytics sInstance;

    /**
     * Must be called before first usage of Analytics.
     * Throws {@link IllegalStateException} if called more than once.
     */
    public static void initialize(Application app) {
        // A second call throws instead of replacing the instance, so Firebase is looked up and the
        // alarms are scheduled once per process.
        if (sInstance == null) {
            sInstance = new Analytics(app);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Must be called after {@link Analytics#initialize(Application)}.
     */
    public static Analytics getInstance() {
        // Throws instead of returning null, so a missing initialize call fails here at the caller
        // rather than later on a null reference.
        if (sInstance == null) {
            throw new IllegalStateException();
        }

        return sInstance;
    }

    private final FirebaseAnalytics mFirebaseAnalytics;
    private final SharedPreferences mPrefs;

    private final Context mContext;

    private Analytics(Application app) {
        // The application context is held for the singleton's lifetime and is the context used to
        // build both alarm PendingIntents.
        mContext = app.getApplicationContext();
        mPrefs = app.getSharedPreferences(ANALYTICS_PREFS_FILE, Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Runs on every process start; because AlarmManager cancels an existing alarm for an equal
        // PendingIntent, rescheduling replaces the two alarms instead of adding more.
        scheduleDailyAlarm();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * The one-argument overload forwards null here, so the event is sent with no parameters.
     */
    public void logEvent(String eventName, Bundle params) {
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Sends IN_APP_PURCHASE with the SKU stored under Params.ITEM_SKU.
     */
    public void logPurchase(String itemSku) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.ITEM_SKU, itemSku);
        logEvent(Events.IN_APP_PURCHASE, bundle);
    }


    /**
     * Builds the path with a leading slash and a slash after every name: ("settings", "feedback")
     * gives "/settings/feedback/", and no names give "/".
     */
    public String getScreenPathString(String... screenNames) {
        String path = "/";
        for (String name : screenNames) {
            path += name + "/";
        }

        return path;
    }

    /**
     * Converts the list to an array and reuses the varargs overload, so both forms produce the
     * same path.
     */
    public String getScreenPathString(List<String> screenNames) {
        return getScreenPathString(screenNames.toArray(new String[screenNames.size()]));
    }

    /**
     * Screens are logged as an ordinary OPEN_SCREEN event, with the built path under SCREEN_NAME.
     */
    private void logScreenInternal(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.SCREEN_NAME, screenName);
        logEvent(Events.OPEN_SCREEN, bundle);
    }

    public void logScreen(String... screenNames) {
        logScreenInternal(getScreenPathString(screenNames));
    }

    public void logScreen(List<String> screenNames) {
        logScreen(screenNames.toArray(new String[screenNames.size()]));
    }

    /**
     * Called when user opens the App through clicking on notification.
     */
    public void logOpenNotification(String notificationName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.NOTIFICATION_NAME, notificationName);
        // getInstance returns this same singleton, so the call is equivalent to logging on this
        // object.
        Analytics.getInstance().logEvent(Events.OPEN_NOTIFICATION, bundle);
    }

    /**
     * Called when notification is sent to user's status bar.
     */
    public void logShowNotification(String notificationName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.NOTIFICATION_NAME, notificationName);
        Analytics.getInstance().logEvent(Events.SHOW_NOTIFICATION, bundle);
    }

    public void logKeyboardOpened(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(Params.PACKAGE_NAME, packageName);
        // DailyAlarmReceiver uses this timestamp to decide whether a daily report is sent and
        // whether stored counters are cleared.
        mPrefs.edit().putLong(KEYBOARD_LAST_USE_TIMESTAMP, System.currentTimeMillis()).apply();
        increaseKeyboardEventCount(KEYBOARD_OPENED_COUNT);
    }

    public void logKeyboardAchievementClaimed() {
        increaseKeyboardEventCount(KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT);

    }

    public void logKeyboardThemeApplied() {
        increaseKeyboardEventCount(KEYBOARD_THEMES_APPLY_THEME_COUNT);
    }

    public void logKeyboardThemeCreatorClicked() {
        increaseKeyboardEventCount(KEYBOARD_THEMES_CREATE_THEME_COUNT);
    }

    public void logKeyboardMoreThemesClicked() {
        increaseKeyboardEventCount(KEYBOARD_THEMES_OPEN_STORE_COUNT);
    }

    public void logKeyboardTranslateUsed() {
        increaseKeyboardEventCount(KEYBOARD_TRANSLATE_USE_COUNT);
    }

    /**
     * A missing key reads as 0, so the first call stores 1. The read and the write are separate
     * steps, and apply writes to disk asynchronously while the new value is visible to later reads
     * right away.
     */
    private void increaseKeyboardEventCount(String key) {
        int current_count = mPrefs.getInt(key, 0);
        mPrefs.edit().putInt(key, ++current_count).apply();
    }

    /**
     * Will schedule an alarm which will trigger at 23:00 and 11:00 to send daily keyboard usage data.
     */
    private void scheduleDailyAlarm() {
        Intent intent = new Intent(mContext, DailyAlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The time type is RTC rather than RTC_WAKEUP, so the alarm does not wake a sleeping
        // device. The inexact repeat lets the system shift delivery. Both alarms repeat every
        // INTERVAL_DAY from their first trigger time.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC, getTriggerTime(23, 0, 0), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(mContext, 0, intent, 0));

        // Request code 1 differs from the 0 used above, so this PendingIntent is a separate one
        // and the 11:00 alarm does not replace the 23:00 alarm.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC, getTriggerTime(11, 0, 0), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(mContext, 1, intent, 0));
    }

    /**
     * Returns the next future time of day for the given hour, minute and second. Example at 14:30:
     * for hour 11, today's 11:00 is already past, so one day is added and tomorrow's 11:00 is
     * returned; for hour 23, today's 23:00 is kept. The millisecond field is not set and keeps the
     * current value.
     */
    private static long getTriggerTime(int hour, int minute, int second) {
        final Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        long result = calendar.getTimeInMillis();
        if (result < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            result = calendar.getTimeInMillis();
        }
        return result;
    }

    public void trackLockedStoreView(String source, int id, String previewImage, int position) {

    }


    public void trackStoreView(String source, int id, String previewImage, int position) {

    }



    /**
     * Started by the system on each alarm. It may run before the app's own startup code has set
     * anything up, which is why it checks the preference flag first.
     */
    public static class DailyAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Do not track analytics when app wasn't initialized yet.
            if (!RedrawPreferences.getInstance().getDataLibsInit()) {
                return;
            }

            // getInstance throws IllegalStateException if initialize has not run in this process.
            Analytics instance = Analytics.getInstance();
            SharedPreferences prefs = instance.mPrefs;
            // Without a timestamp, meaning the keyboard has not been opened since the last clear,
            // nothing is sent and nothing is removed.
            if (instance.mPrefs.contains(KEYBOARD_LAST_USE_TIMESTAMP)) {
                // Do not send daily report in case user didn't open keyboard in span of last 11 hours.
                if (System.currentTimeMillis() - prefs.getLong(KEYBOARD_LAST_USE_TIMESTAMP, 0) < 39600000) {
                    // Reached only when the last open was less than 39,600,000 ms (11 × 3600 ×
                    // 1000) ago. Example: an open 3 hours before the 23:00 alarm gives 10,800,000
                    // ms, so the report is sent.
                    Bundle bundle = new Bundle();
                    bundle.putInt(Params.TRANSLATE_USE_COUNT, prefs.getInt(KEYBOARD_TRANSLATE_USE_COUNT, 0));
                    bundle.putInt(Params.CLAIMED_ACHIEVEMENTS_COUNT, prefs.getInt(KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT, 0));
                    bundle.putInt(Params.CREATE_THEME_COUNT, prefs.getInt(KEYBOARD_THEMES_CREATE_THEME_COUNT, 0));
                    bundle.putInt(Params.APPLY_THEME_COUNT, prefs.getInt(KEYBOARD_THEMES_APPLY_THEME_COUNT, 0));
                    bundle.putInt(Params.OPEN_STORE_COUNT, prefs.getInt(KEYBOARD_THEMES_OPEN_STORE_COUNT, 0));
                    // Unlike the counters above, these values are read from other singletons at
                    // alarm time and describe the current settings, not activity over the period.
                    bundle.putBoolean(Params.DOCS_IS_SIGNED_IN, GoogleApiHelper.getInstance().isDriveConnected());
                    bundle.putBoolean(Params.AUTO_CORRECT_ENABLED, RedrawPreferences.getInstance().isAutoCorrectEnabled());
                    bundle.putBoolean(Params.PREDICTIONS_ENABLED, RedrawPreferences.getInstance().isWordPredictionsEnabled());
                    bundle.putBoolean(Params.SWIPE_ENABLED, RedrawPreferences.getInstance().isSwipeEnabled());
                    // The height value is multiplied by 100 and truncated by the int cast, so 0.5
                    // is sent as 50.
                    bundle.putInt(Params.KEYBOARD_SIZE, (int) (RedrawPreferences.getInstance().getKeyboardHeightPercent() * 100));
                    bundle.putString(Params.KEYBOARD_LANGUAGES, getKeyboardLanguages());
                    instance.logEvent(Events.KEYBOARD_USED_TODAY, bundle);

                    // A second event with its own new Bundle carries only the keyboard open count.
                    bundle = new Bundle();
                    bundle.putInt(Params.KEYBOARD_OPEN_COUNT, prefs.getInt(KEYBOARD_OPENED_COUNT, 0));
                    instance.logEvent(Events.OPEN_KEYBOARD, bundle);
                }

                // Runs whenever a timestamp existed, including when the report was skipped because
                // the last open was too old. The next period's counters therefore always start
                // from zero.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(KEYBOARD_LAST_USE_TIMESTAMP);
                editor.remove(KEYBOARD_GAMES_CLAIMED_ACHIEVEMENTS_COUNT);
                editor.remove(KEYBOARD_THEMES_APPLY_THEME_COUNT);
                editor.remove(KEYBOARD_THEMES_CREATE_THEME_COUNT);
                editor.remove(KEYBOARD_THEMES_OPEN_STORE_COUNT);
                editor.remove(KEYBOARD_TRANSLATE_USE_COUNT);
                editor.remove(KEYBOARD_DOCS_IS_SIGNED_IN);
                editor.remove(KEYBOARD_OPENED_COUNT);
                editor.apply();
            }
        }

        /**
         * Returns the locales of the selected languages, separated by spaces.
         */
        private String getKeyboardLanguages() {
            // Joins locales with single spaces and no trailing space: locales "en" and "de" give
            // "en de", and an empty selection gives "".
            List<Language> languages = LanguageManager.getInstance().getSelectedLanguages();
            String packed = "";
            for (int i = 0; i < languages.size(); i++) {
                packed += languages.get(i).getLocale();
                if (i < languages.size() - 1) {
                    packed += " ";
                }
            }

            return packed;
        }
    }

    /**
     * Path segments passed to logScreen or getScreenPathString.
     */
    public interface Screens {
        String CASHIER = "cashier";
        String KEYBOARD = "keyboard";
        String PREMIUM = "premium";
        String DRAWER = "drawer";

        String TUTORIAL = "tutorial";
        String SETUP = "setup";
        String SETUP_DONE = "setup-done";

        String SETTINGS = "settings";
        String KEYBOARD_LANGUAGES = "keyboard-languages";
        String FEEDBACK = "feedback";
        String RATE_US = "rate-us";
        String APP_LANGUAGES = "app-languages";

        String THEMES = "themes";
        String CUSTOM_THEMES = "custom-themes";
        String TRENDING = "trending";
        String CREATE_THEME = "create-theme";
        String WALLPAPERS = "wallpapers";

        String YOUR_STICKERS = "your-stickers";

        String STICKERS = "stickers";

        String FONTS = "fonts";

        String SOUNDS = "sounds";

        String ACHIEVEMENTS = "achievements";
        String LEADERBOARDS = "leaderboards";
        String FAVORITES = "favorites";

        String NOTIFICATION = "notification";
        String DETAILS = "details";
        String PURCHASE = "purchase";

        String PERSONALIZE = "personalize";

         String YOUR_THEMES = "your-themes";
    }

    /**
     * Event names passed to logEvent.
     */
    public interface Events {
        String OPEN_SCREEN = "openScreen";
        String IN_APP_PURCHASE = "inAppPurchase"; // With [itemSku] param.
        String OPEN_NOTIFICATION = "openNotification";
        String SHOW_NOTIFICATION = "showNotification";
        String PURCHASED_PREMIUM_THEME = "purchasedPremiumTheme";
        String PURCHASED_TRENDING_THEME = "purchasedTrendingTheme";
        String VIEW_SCREEN = "viewScreen";
        String VIEW_RATE_DIALOG = "viewRateDialog";
        String OPEN_MARKET_FROM_RATE_DIALOG = "openMarketFromRateDialog";
        String SELECTED_RATING = "selectedRating";
        String NOT_RATED_APP_AFTER_5_DAYS = "notRatedApp5Days";
        String CLICK_KEYBOARD_SEARCH = "ClickKeyboardSearch";
        String APP_OPENED = "appOpened";
        String CLICK_KEYBOARD_ROULETTE = "ClickKeyboardRoulette";
        String DOWNLOAD_PROMOTED_THEME = "DownloadPromotedTheme";
        String VIEW_STORE_ITEM = "ViewStoreItem";
        String VIEW_LOCKED_STORE_ITEM = "ViewRewardLockedStoreItem";

        String VIEW_WATCH_VIDEO = "viewWatchVideo";

        String KEYBOARD_ENABLE_SCREEN_OPENED = "keyboardEnableScreenOpened";
        String KEYBOARD_ENABLED = "keyboardEnabled";
        String KEYBOARD_ACTIVATE_SCREEN_OPENED = "keyboardActivateScreenOpened";
        String OPEN_SHARE_DIALOG = "openShareDialog";

        String CLICK_KEYBOARD_MENU = "ClickKeyboardMenu";
        String CLICK_KEYBOARD_MENU_PAGE = "ClickKeyboardMenuPage";
        String CLICK_INSTALLED_ITEM = "ClickInstalledItem";

        String DOWNLOAD_PROMOTED_THEME_ZIP = "DownloadPromotedThemeZip";
        String VIEW_PROMOTED_THEME = "ViewPromotedTheme";

        String EVENT_ANIMATION_END = "AnimationEnd";

        String INSTALL_CROSS_PROMO = "InstallCrossPromo";

        String KEYBOARD_ACTIVATED = "keyboardActivated";
        String KEYBOARD_USED_TODAY = "keyboardUsedToday";

        String OPEN_KEYBOARD = "openKeyboard";


        String SETUP_DONE_CLICKED = "setupDoneClicked";

        String GDPR_AGREE = "gdpr-agree";
        String GDPR_DOWNLOAD = "gdpr-download";
        String GDPR_DELETE = "gdpr-delete";
        String GDPR_WITHDRAW = "gdpr-withdraw";


        String CLICK_THEME_UNLOCK_REWARD = "clickThemeUnlockReward";

    }

    /**
     * Values sent with EVENT_ANIMATION_END under Params.PARAM_ANIMATION_END_LOCATION.
     */
    public interface Values {

        String VALUE_ANIMATION_END_LOCATION_BATTERY_BOOSTER = "BatteryBooster";
        String VALUE_ANIMATION_END_LOCATION_RAM_BOOSTER = "RamBooster";
        String VALUE_ANIMATION_END_LOCATION_CPU_COOLER = "CpuCooler";

    }

    /**
     * Keys for Bundle parameters. EVENT_NAME and SCREEN_NAME are also read from maps by
     * TagProviderHelper.execute.
     */
    public interface Params {
        String STARS = "stars";
        String POSITION = "pos";
        String SCREEN_NAME = "screenName";
        String NOTIFICATION_NAME = "notificationName";
        String PACKAGE_NAME = "packageName";
        String ITEM_SKU = "itemSku";
        String EVENT_NAME = "eventName";

        String TRANSLATE_USE_COUNT = "translateUseCount";
        String CLAIMED_ACHIEVEMENTS_COUNT = "claimedAchievementsCount";
        String CREATE_THEME_COUNT = "createThemeCount";
        String APPLY_THEME_COUNT = "applyThemeCount";
        String OPEN_STORE_COUNT = "openStoreCount";
        String DOCS_IS_SIGNED_IN = "docsIsSignedIn";
        String AUTO_CORRECT_ENABLED = "autoCorrectEnabled";
        String PREDICTIONS_ENABLED = "predictionsEnabled";
        String SWIPE_ENABLED = "swipeEnabled";
        String KEYBOARD_SIZE = "keyboardSize";
        String KEYBOARD_LANGUAGES = "keyboardLanguages";
        String KEYBOARD_OPEN_COUNT = "keyboardOpenCount";
        String ID = "id";
        String NAME = "name";
        String LOCATION = "location";
        String THEME_ID = "themeId";
        String THEME_NAME = "themeName";
        String PREVIEW = "Preview";
        String FROM = "From";
        String SOURCE = "Source";
        String PARAM_ANIMATION_END_LOCATION = "Location";
        String PARAM_ANIMATION_END_ELAPSED_PERCENTAGE = "ElapsedPercentage";
    }

    /**
     * Names passed to logShowNotification and logOpenNotification.
     */
    public interface Notifications {
        String FORGOT_DAILY_REWARD = "forgotDailyReward";
        String CLAIM_DAILY_REWARD = "claimDailyReward";
        String ENABLE_KEYBOARD = "enableKeyboard";
        String SUBSCRIBE_KEYBOARD = "subscribeKeyboard";

    }
}
