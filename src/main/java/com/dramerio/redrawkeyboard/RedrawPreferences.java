/*
 * Holds the keyboard's user settings and app state in one process-wide object backed by the
 * default SharedPreferences, and keeps in-memory copies that the getters return without reading
 * storage. initialize must run once before any getInstance call; the constructor reads every
 * stored value through loadPreferences and registers a change listener. Keys listed in sKeys are
 * reloaded by loadPreference whenever SharedPreferences reports a change, and the registered
 * Listener objects then receive that key's string resource id. Other values (coins, achievements,
 * languages, favorites, translate options, ad and notification timers) are read at load or lazily,
 * and their own setters write them back, several as strings made by RedrawUtils.objectToString.
 * Derived values such as keyboard height, font sizes, vibration duration and the coin balance are
 * computed from the stored percents and counters on each call.
 */
package com.dramerio.redrawkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.DailyCoinsOptionModel;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.cashier.TranslateOptionModel;
import com.dramerio.redrawkeyboard.fonts.FontDescription;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.utils.MathUtils;
import com.dramerio.redrawkeyboard.utils.RedrawUtils;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class that stores any of the preferences and/or user configurable options. To avoid having to query for
 * the changes on their changes eventually, an update method is called on every one of the 'interested' keyboard
 * components.
 */
public class RedrawPreferences {

    /**
     * Callback for components that react to setting changes. Listeners are registered through
     * addListener and held only weakly, so a caller must keep its own strong reference or it
     * silently stops receiving calls.
     */
    public interface Listener {
        /**
         * Receives the string resource id of the changed key, not the key string. The id is one of
         * the sKeys entries or the purchased-items key, so implementations compare it against
         * R.string constants.
         */
        void onPreferenceChanged(@StringRes int keyRes);
    }

    /**
     * Uses a literal key name rather than a string resource, so the key is outside sKeys, and
     * writes to it never reach loadPreference or the listeners.
     */
    private final String KEY_LAST_UPDATE_DIALOG_SHOW_TIME = "last-update-dialog-show-time";
    /**
     * Literal key name, like the one above, kept outside the resource-based sKeys table, so
     * changes to it produce no listener callbacks.
     */
    private final String KEY_HARVESTER_NOTIFICATION_SENT = "harvester-notification-sent";

    /** Singleton instance of this class */
    @Nullable
    private static RedrawPreferences sInstance;
    /** Context of the application used to get access  to the application preferences */
    private final Context mContext;
    /** Helper used to access the preferences */
    private final SharedPreferences mPrefs;
    /**
     * We use a WeakList because anything registered is only allowed to be gced when it
     * no longer has a strong reference.
     */
    private final WeakList<Listener> mListeners = new WeakArrayList<Listener>();
    /** Listener of the application preferences */
    private final SharedPreferenceListener mPrefListener = new SharedPreferenceListener();
    /** Array containing all the key resource ids (from xml files) for faster preference retrieval */
    private static final int[] sKeys = {
            R.string.pref_key_current_theme,
            R.string.pref_key_current_theme_name,
            R.string.pref_key_keyboard_size,
            R.string.pref_key_font_size,
            R.string.pref_key_vibration_enabled,
            R.string.pref_key_vibration,
            R.string.pref_key_sound_enabled,
            R.string.pref_key_sound,
            R.string.pref_key_predictions,
            R.string.pref_key_emoji_prediction,
            R.string.pref_key_auto_correct,
            R.string.pref_key_auto_capitalize,
            R.string.pref_key_voice,
            R.string.pref_key_double_space_period,
            R.string.pref_key_numbers_row,
            R.string.pref_key_arrows,
            R.string.pref_key_encryption_on,
            R.string.pref_key_symbols_hints,
            R.string.pref_key_swipe,
            R.string.pref_key_preview_enabled,
            R.string.pref_key_show_themes_tab_notification,
            R.string.pref_key_one_handed,
            R.string.pref_key_space_after_comma,
            R.string.pref_key_data_libs_init,
            R.string.pref_key_app_theme_applied,
            R.string.pref_key_languages_installed,
            R.string.pref_key_achievements_list
    };
    /**
     * Favorite store items. The set stays null until the first getFavorites call fills it from the
     * JSON array stored under pref_key_theme_favorites; addFavorite and removeFavorite force that
     * load before touching it.
     */
    private Set<StoreItemInfo> mFavoriteThemes;
    /**  Keyboard height percent from when the user selects the keyboard height transformation */
    private float mKeyboardHeightPercent;
    /**  Font size percent from when the user selects the font size transformation */
    private float mFontSizePercent;
    /**  The selected theme theme description object */
    @Nullable
    private InstalledThemeDescription mSelectedTheme;
    /**  The selected font name */
    private String mSelectedFont;
    /**  The selected font Id */
    private int mSelectedFontId = -1;
    /**  The selected sound name */
    private String mSelectedSound;
    /**  The selected sound Id */
    private int mSelectedSoundId = -1;
    /**  Key preview enabled */
    private boolean mKeyPreviewEnabled;
    /**  Word predictions enabled */
    private boolean mWordPredictionsEnabled = true;
    /**
     * Emoji prediction toggle, refreshed from pref_key_emoji_prediction by loadPreference.
     * setEmojiPredictionEnabled only writes storage and relies on the change listener to update
     * this field.
     */
    private boolean mEmojiPredictionEnabled;
    /**  Auto correct enabled */
    private boolean mAutoCorrectEnabled;
    /**  Auto capitalize enabled */
    private boolean mAutoCapitalizeEnabled;
    /**  Voice enabled */
    private boolean mVoiceEnabled;
    /**  Double space period enabled */
    private boolean mDoubleSpacePeriodEnabled;
    /**  Number row enabled */
    private boolean mNumbersRowEnabled;
    /**  Arrows line enabled */
    private boolean mArrowsEnabled;
    /**  Symbols hints enabled */
    private boolean mSymbolsHintsEnabled;
    /**  Swipe enabled */
    private boolean mSwipeEnabled;
    /**  Encryption enabled */
    private boolean mEncryptionEnabled;
    /**
     * Its key is not in sKeys and loadPreferences does not read it, so the flag starts false on
     * each launch until setDecryptionMode assigns it.
     */
    private boolean mDecryptionMode;
    /**
     * Reloaded through sKeys whenever the stored value changes, and also assigned directly by
     * setDataLibsInit.
     */
    private boolean mDataLibsInit;

    /**  One handed/ split/normal keyboard  */
    private boolean mShowOneHanded = true;
    /**  Space after comma added */
    private boolean mSpaceAfterCommaEnabled;
    /**  Used to check if this is the first run of the app */
    private boolean mFirstRun = true;
    /**  Used to check if this is the second run of the app */
    private boolean mSecondRun = false;
    /**  Used to check if the user has downloaded the first theme or not */
    private boolean mFirstDownloadedTheme = true;

    /**  Used to check if the user has showed the test kb */
    private boolean mShowedTestKeyboard = false;
    /**
     * Read at load with a default of true, and rewritten in memory and storage by
     * setShowIncognitoPopup.
     */
    private boolean mShowIncognitoPopup  = true;

    /** Currently used sound enabled preference */
    private boolean mSoundEnabled;
    /** Currently used sound percent preference */
    private float mSoundPercent;
    /** Currently used vibration enabled preference */
    private boolean mVibrationEnabled;
    /** Currently used vibration percent preference */
    private float mVibrationPercent;

    /** List that'll be filled once languages are downloaded */
    private ArrayList<Language> mLanguagesList;

    /** List that'll be filled with the languages that have dictionaries downloaded */
    private ArrayList<Language> mLanguagesWithDicDownloaded;

    /** List that'll be filled with the languages selected */
    private ArrayList<Language> mLanguagesSelected;
    /** String holding the value of google account name found */
    private String mGoogleAccountName;
    /** String holding the value of google games name found */
    private String mGoogleGamesName;
    /** String holding the google access token */
    private String mAccessToken;
    /** Whether the sign in flow should be started automatically */
    private boolean mAutoStartSignInFlow;
    /**
     * Pending sign-out flag persisted under pref_key_should_sign_out so it survives a restart; it
     * is read at load and set by updateNeedSignOut.
     */
    private boolean mNeedToSignOutUser = false;
    /**
     * Pending coin-sync flag persisted under pref_key_should_update_coins; shouldSyncCoins returns
     * it and updateNeedUpdateUserCoins sets it.
     */
    private boolean mNeedToUpdateCoins = false;
    /** List that'll be filled with the achievements found in prefs */
    private ArrayList<AchievementModel> mAchievementsList;
    /** Number of words typed */
    private int mNrWordsTyped;
    /** Number of words swiped */
    private int mNrWordsSwiped;
    /** Number of words translated - used to compute rewards */
    private int mNrWordsTranslated;
    /** Last visit date */
    private long mLastVisitDate;
    /** First visit date */
    private long mFirstVisitDate;
    /** Translate (30 days) timer date  */
    private long mTranslateTimerDate;
    /** Number of visits - used to compute rewards */
    private int mNrVisits;
    /** Number of themes bought by user - used to compute rewards */
    private int mNrThemesBought;
    /** List that'll be filled with the rewards found in prefs */
    private ArrayList<RewardModel> mRewardsList;
    /** List that'll be filled with the daily coins options found in prefs */
    private ArrayList<DailyCoinsOptionModel> mDailyCoinsOptions;
    /**
     * getPurchasedItemsFromPrefs returns an empty list instead of null, and clearUserData assigns
     * a new list, so this list is non-null after loading. addPurchasedItem and
     * resetPurchasedThemes rely on that because they use it without a null check.
     */
    private ArrayList<CashierManager.ItemCost> mPurchasedItems;

    /** Current number of coins */
    private int mCurrentCoins;
    /** Current number of coins from achievement */
    private int mCoinsFromAchievements;
    /** Current number of coins from themes */
    private int mCoinsFromThemes;
    /** Current number of coins from custom keyboard slots */
    private int mCoinsFromCustomSlots;
    /** Current number of coins from stickers */
    private int mCoinsFromStickers;
    /** Time difference between the database and local device time*/
    private long mTimeDifference;

    /** Selected translate to language */
    private String mSelectedToLang;
    /** Selected translate from language */
    private String mSelectedFromLang;
    /** Selected translate from language code */
    private String mSelectedFromLangCode;
    /** Selected translate to language code */
    private String mSelectedToLangCode;
    /** Number of purchased custom keyboard slots */
    private Integer mSlotsCurrentlyPurchased = null;

    /** Selected lang for Grammar */
    private Language mSelectedLang;

    /** Show 'redraw keyboard recommended themes' tab notfication  */
    private boolean mShowThemesTabNotification = true;

    /** Option currently selected  */
    private TranslateOptionModel mCurrentTranslateOption;

    /**
     * Backed by pref_key_no_ads; it is read at load and written in memory and storage by
     * setNoAdsValue.
     */
    private boolean mAdsDisabled;
    /**
     * Reloaded through sKeys on each stored change, and also set directly by setAppThemeApplied.
     */
    private boolean mAppThemeApplied;

    /**
     * Creates the singleton instance of this class. If already initialized,
     * throw {@link IllegalStateException}.
     * @param context {@link Context} used to access the application preferences.
     */
    public static void initialize(@NonNull final Context context) {
        // A second call throws instead of replacing the instance, so the first instance stays the
        // only one in use, together with its cached values and listeners.
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        // The constructor loads all preferences right away, so this call does storage reads on the
        // calling thread.
        sInstance = new RedrawPreferences(context);
    }

    /**
     * @return {@link RedrawPreferences} instance.
     */
    public static RedrawPreferences getInstance() {
        final RedrawPreferences instance = sInstance;
        // Throws until initialize has run; the call order initialize then getInstance must be kept
        // by every caller.
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Private constructor of this singleton class. Collect all of the needed info
     * from the <code>SharedPreferences</code>.
     * @param context {@link Context} used to access the application preferences.
     */
    private RedrawPreferences(@NonNull final Context context) {
        // The application context is kept so that this long-lived singleton does not hold on to a
        // shorter-lived Activity or Service passed in.
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With readAgain false, the XML defaults are written only if defaults have not been
        // applied before, so values the user changed are not overwritten on later launches.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        // SharedPreferences holds its change listeners weakly, so the mPrefListener field is what
        // keeps this one alive. Registering before loadPreferences means any change stored from
        // now on reaches loadPreference.
        mPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);
        // No Listener can be registered during construction, so the notifications that
        // loadPreference sends while loading go nowhere.
        loadPreferences();
    }

    /**
     * Add a new listener to the {@link RedrawPreferences} list of listeners
     */
    public void addListener(@NonNull final Listener l) {
        // Only listeners added here and still strongly referenced elsewhere are called by
        // notifyListeners and setListOfPurchasedItems.
        mListeners.add(l);
    }

    /**
     * Stops callbacks for this listener before it is discarded, instead of waiting for it to be
     * garbage collected.
     */
    public void removeListener(@NonNull final Listener l) {
        mListeners.remove(l);
    }

    /**
     * Get the keyboard height percent
     * @return selected keyboard height percent
     */
    public float getKeyboardHeightPercent() {
        return mKeyboardHeightPercent;
    }

    /**
     * Same arithmetic as the no-argument overload, but the caller supplies the metrics, so it can
     * size for metrics other than the current resources. Example: a keyboard height of 600 px plus
     * 24 px top padding gives 624; with the numbers row on, 624 / 4 = 156 (integer division) is
     * added for 780. The arrows height is added after that.
     */
    public int getKeyboardContainerHeight(@NonNull DisplayMetrics displayMetrics) {
        int containerHeight = getKeyboardHeight(displayMetrics) +
                mContext.getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding);

        if (mNumbersRowEnabled) {
            containerHeight += containerHeight / 4;
            // The arrows height is added only inside the numbers-row branch, so with arrows
            // enabled but the numbers row off, nothing is added.
            if (mArrowsEnabled) {
                containerHeight += mContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
            }
        }

        return containerHeight;
    }

    /**
     * Get the keyboard container height (height of the keyboard + top padding of the container)
     * @return complete keyboard container
     */
    public int getKeyboardContainerHeight() {
        // Both overloads repeat the same arithmetic, so a change to one must be mirrored in the
        // other to keep container heights consistent.
        int containerHeight = getKeyboardHeight() +
                mContext.getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding);

        if (mNumbersRowEnabled) {
            // add a quarter more for the numbers row keys
            containerHeight += containerHeight / 4;
            if (mArrowsEnabled) {
                // if arrows are enabled, add height
                containerHeight += mContext.getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
            }
        }

        return containerHeight;
    }


    /**
     * Gets the complete keyboard height
     * @return height of the keyboard in pixels
     */
    public int getKeyboardHeight() {
        // Delegates with the current resources' display metrics, which reflect the current
        // configuration such as orientation.
        return getKeyboardHeight(mContext.getResources().getDisplayMetrics());
    }

    /**
     * Computes the current height of the keyboard in pixels given the specified
     * display metrics.
     * @param displayMetrics, the display metrics used to get the available screen height.
     */
    private int getKeyboardHeight(@NonNull final DisplayMetrics displayMetrics) {
        final int height = displayMetrics.heightPixels;
        // get min/max height of the keyboard based on the available screen height
        final float minHeight = mContext.getResources().getFraction(R.fraction.kbd_min_height, height, height);
        final float maxHeight = mContext.getResources().getFraction(R.fraction.kbd_max_height, height, height);
        // where the user has the slider, e.g. 0.5 is in the middle
        final float currHeightPercent = mKeyboardHeightPercent;
        // we get a linear interpolation between the min/max height values
        return (int) MathUtils.lerp(minHeight, maxHeight, currHeightPercent);
    }

    /**
     * Computes the current character key font size in pixels for preference
     * @return font size for text
     */
    public int getCharKeyFontSize() {
        final int minFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_min_font_size);
        final int maxFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_char_key_max_font_size);
        final float currFontSizePercent = mFontSizePercent;
        // The font percent is multiplied by the keyboard height percent, so a smaller keyboard
        // shrinks text even when the font setting is unchanged. With linear interpolation, min 20,
        // max 40, font 0.5 and height 0.5 give t = 0.25 and 25 px; with the height percent at 0,
        // text stays at the minimum whatever the font setting.
        return MathUtils.lerp(minFontSize, maxFontSize, currFontSizePercent * mKeyboardHeightPercent);
    }

    /**
     * Computes the current label key font size for preference
     * @return font size for text
     */
    public int getLabelKeyFontSize() {
        final int minFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_min_font_size);
        final int maxFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_label_key_max_font_size);
        final float currFontSizePercent = mFontSizePercent;
        // Same scaling rule as getCharKeyFontSize, with the label-key bounds.
        return MathUtils.lerp(minFontSize, maxFontSize, currFontSizePercent * mKeyboardHeightPercent);
    }

    /**
     * Computes the current font size for hints
     * @return font size for hints
     */
    public int getHintFontSize() {
        // Derived from the character key size, so it follows both the font and the keyboard height
        // percents. The cast truncates, so 25 becomes 12.
        final int baseTextSize = getCharKeyFontSize();
        // half of the character key font size
        return (int) (baseTextSize * 0.5f);
    }

    /**
     * Gets the preview font size
     * @return font size for preview text
     */
    public int getKeyPreviewFontSize() {
        final int minFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_min_font_size);
        final int maxFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.kbd_preview_max_font_size);
        final float currFontSizePercent = mFontSizePercent;
        // Same product of font and keyboard height percents as the key font sizes, between the
        // preview bounds.
        return MathUtils.lerp(minFontSize, maxFontSize, currFontSizePercent * mKeyboardHeightPercent);
    }

    /**
     * Save the {@link InstalledThemeDescription} object as a serialized
     * string in the <code>SharedPreferences</code>.
     * @param appliedTheme {@link InstalledThemeDescription} to save
     */
    public void saveAppliedTheme(@NonNull final InstalledThemeDescription appliedTheme) {
        appliedTheme.equals(mSelectedTheme);
        // The cache is replaced before writing, so getAppliedTheme returns the new theme at once
        // without deserializing.
        mSelectedTheme = appliedTheme;

        // store the current applied theme in prefs as well
        final String key = mContext.getResources().getString(R.string.pref_key_current_theme);
        // Stored as the string made by RedrawUtils.objectToString; getAppliedTheme and
        // loadPreference read it back with stringToObject and cast it to
        // InstalledThemeDescription.
        mPrefs.edit().putString(key, RedrawUtils.objectToString(appliedTheme)).apply();
        // Listeners are notified here directly. Because pref_key_current_theme is also in sKeys,
        // the change listener reloads it and notifies again when the stored string changes, so
        // handlers should tolerate repeated calls.
        notifyListeners(R.string.pref_key_current_theme);
    }

    /**
     * @param interval, the ms interval in which we allow the dialog to show
     * @return true if the last update dialog was shown more than 'interval' ms ago
     */
    public boolean shouldShowUpdateDialog(long interval) {
        // When nothing is stored, the default -1 makes the difference equal the current time plus
        // one, which exceeds any realistic interval, so the dialog shows. If the dialog was stored
        // 1,000 ms ago and the interval is 5,000, the result is false.
        final long lastShown = mPrefs.getLong(KEY_LAST_UPDATE_DIALOG_SHOW_TIME, -1);
        return lastShown == 0 || System.currentTimeMillis() - lastShown > interval;
    }

    /**
     * Saved the current time when the last update dialog was shown
     */
    public void updateLastUpdateDialogShowTime() {
        // Pairs with shouldShowUpdateDialog: call it after showing the dialog so the next check
        // measures from now.
        mPrefs.edit().putLong(KEY_LAST_UPDATE_DIALOG_SHOW_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Get the applied theme description stored previously as preferences
     * @return {@link InstalledThemeDescription} if it exists, <code>null</code> otherwise
     */
    @Nullable
    public InstalledThemeDescription getAppliedTheme() {
        // Restores the theme from storage only while the cache is null. Once saveAppliedTheme or
        // loadPreference has set it, this method does not read storage again.
        if (mSelectedTheme == null) {
            try {
                final String key = mContext.getResources().getString(R.string.pref_key_current_theme);
                final String stringTheme = mPrefs.getString(key, null);
                if (stringTheme != null) {
                    final Object themeDescription = RedrawUtils.stringToObject(stringTheme);
                    mSelectedTheme = (InstalledThemeDescription) themeDescription;
                }
            } catch (ClassCastException ex) {
                // A stored object of another type leaves the cache null, so the next call tries to
                // read storage again.
                mSelectedTheme = null;
            }
        }
        return mSelectedTheme;
    }

    /**
     * Creates an empty option when none is cached, then applies at most one claim, preferring
     * lifetime over 90 days over 30 days. A positive lower tier is ignored when a higher one is
     * positive: (5, 0, 0) claims 30 days, while (5, 7, 0) claims only 90 days. The option is
     * persisted even when all three values are zero.
     */
    public void updateCurrentTranslateOption(long thirtyDays, long ninetyDays, long lifeTime) {
        if (mCurrentTranslateOption == null) {
            updateCurrentTranslateOption(new TranslateOptionModel());
        }
        if (lifeTime > 0) {
            mCurrentTranslateOption.claimLifetime(lifeTime);
        } else if (ninetyDays > 0) {
            mCurrentTranslateOption.claim90Days(ninetyDays);
        } else if (thirtyDays > 0) {
            mCurrentTranslateOption.claim30Days(thirtyDays);
        }
        setCurrrentTranslateOption(mCurrentTranslateOption);
    }

    /**
     * Replaces the cached option and stores it under pref_key_translate_option. That key is not in
     * sKeys, so the change listener drops it and no Listener is notified.
     */
    public void setCurrrentTranslateOption(@NonNull final TranslateOptionModel currentOption) {
        updateCurrentTranslateOption(currentOption);
        // store the current translate option in prefs as well
        final String key = mContext.getResources().getString(R.string.pref_key_translate_option);
        final String stringOption = RedrawUtils.objectToString(currentOption);
        mPrefs.edit().putString(key, stringOption).apply();
    }


    /**
     *
     * @return gets the currently active translate option from prefs
     */
    @Nullable
    public TranslateOptionModel getCurrentTranslateOptionFromPrefs() {
        // Reads storage only while no option is cached, so after setCurrrentTranslateOption this
        // returns the cached object directly.
        if (mCurrentTranslateOption == null) {
            try {
                final String key = mContext.getResources().getString(R.string.pref_key_translate_option);
                final String stringOption = mPrefs.getString(key, null);
                if (stringOption != null) {
                    final Object translateOption = RedrawUtils.stringToObject(stringOption);
                    updateCurrentTranslateOption((TranslateOptionModel) translateOption);
                }
            } catch (ClassCastException ex) {
                // On a type mismatch the cache stays null and the method returns null.
                updateCurrentTranslateOption(null);
            }
        }
        return mCurrentTranslateOption;
    }

    /**
     * Single place that assigns the cached option; every public path goes through it.
     */
    private void updateCurrentTranslateOption(@Nullable TranslateOptionModel currentOption) {
        mCurrentTranslateOption = currentOption;
    }

    /**
     * Gets the key resource from array of possible prefs keys for a specified string key.
     * @param key, the key.
     * @return key resource associated with the specified key, otherwise 0.
     */
    private int getKeyResFromString(final String key) {
        // iterate through the list and get the one associated with 'key' string
        for (@StringRes final int keyRes : sKeys) {
            // Resolves each resource string on every call and compares it with the key, so the
            // cost grows with the length of sKeys. A key with no match yields 0, which
            // loadPreference ignores.
            if (key.equals(mContext.getResources().getString(keyRes))) {
                return keyRes;
            }
        }
        return 0;
    }

    /**
     * Used to notify any listeners about a change in a preference.
     * @param keyRes, the key changed.
     */
    private void notifyListeners(@StringRes final int keyRes) {
        // iterate through strong references
        for (final Listener l : mListeners) {
            // and notify them
            l.onPreferenceChanged(keyRes);
        }
    }

    /**
     * Load the current application preferences
     */
    private void loadPreferences() {
        // iterate through the array of prefs keys
        for (@StringRes final int keyRes : sKeys) {
            // Each loadPreference call also tries to notify listeners, but none exist yet while
            // the constructor runs.
            loadPreference(keyRes);
        }

        // Values outside sKeys are read directly with their own defaults and are not refreshed by
        // the change listener afterwards.
        mGoogleGamesName = getGoogleGamesNameFromPrefs();
        mFirstRun = getFirstRunFromPrefs();
        mSecondRun = getSecondRunFromPrefs();
        mFirstDownloadedTheme = getFirstDownloadedThemeFromPrefs();
        mShowedTestKeyboard = getShowedKbFromPrefs();
        mLanguagesList = getLanguagesFromPrefs();
        mLanguagesWithDicDownloaded = getLanguagesDownloadedFromPrefs();
        mLanguagesSelected = getLanguagesSelectedFromPrefs();
        mAchievementsList = getAchievementsFromPrefs();
        mNrWordsTyped = getWordsTypedFromPrefs();
        mNrWordsSwiped = getWordsSwipedFromPrefs();
        mNrWordsTranslated = getWordsTranslatedFromPrefs();
        mFirstVisitDate = getFirstVisitDateFromPrefs();
        mLastVisitDate = getLastVisitDateFromPrefs();
        mTranslateTimerDate = getTranslateTimerDateFromPrefs();
        mNrVisits = getNrVisitsFromPrefs();
        mNrThemesBought = getThemesBoughtFromPrefs();
        mCurrentCoins = getCoinsFromPrefs();
        mCoinsFromAchievements = getCoinsAchievementsFromPrefs();
        mCoinsFromThemes = getCoinsThemesFromPrefs();
        mCoinsFromStickers = getCoinsStickersFromPrefs();
        mRewardsList = getRewardsFromPrefs();
        mPurchasedItems = getPurchasedItemsFromPrefs();
        mTimeDifference = getTimeDifferenceFromPrefs();
        mSelectedFromLang = getSelectedFromLangFromPrefs();
        mSelectedToLang = getSelectedToLangFromPrefs();
        mGoogleAccountName = getCurrentGoogleAccountNameFromPrefs();
        mAccessToken = getAccessTokenFromPrefs();
        mAutoStartSignInFlow = getAutoStartSignInFromPrefs();
        mNeedToSignOutUser = getNeedToSignOutFromPrefs();
        mNeedToUpdateCoins = getNeetToUpdateCoinsFromPrefs();
        mSelectedLang = getSelectedLangFromPrefs();
        // getCurrentTranslateOptionFromPrefs already fills the cache when it is empty; passing its
        // result back stores the same object again.
        updateCurrentTranslateOption(getCurrentTranslateOptionFromPrefs());
        // Must come after mSelectedFromLang and mSelectedToLang are read above, because it maps
        // those names to language codes.
        computeLanguagesForTranslate();
        mDailyCoinsOptions = getDailyCoinsOptionsPrefs();
        mAdsDisabled = getAdsOptionFromPrefs();
        mShowIncognitoPopup = getShowIncognitoPopupFromPrefs();
        // loadPreference already set mShowOneHanded through sKeys with the same rule (stored value
        // != 3), so this second read gives the same result.
        mShowOneHanded = getShowOneHandedFromPrefs();
    }

    public boolean getShowThemesTabNotification () {
        return mShowThemesTabNotification;
    }
    /**
     * Only writes storage. The field changes when the change listener reloads this key, which is
     * listed in sKeys.
     */
    public void setShowThemesTabNotification (boolean showTabNotification) {
        final String prefKey = mContext.getString(R.string.pref_key_show_themes_tab_notification);
        mPrefs.edit().putBoolean(prefKey, showTabNotification).apply();
    }

    /**
     * Like the two setters below, this only writes storage; the field and the listener callbacks
     * follow once SharedPreferences dispatches the change to mPrefListener.
     */
    public void setWordPredictionEnabled(boolean value) {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_predictions);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    public void setEmojiPredictionEnabled(boolean value) {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_emoji_prediction);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    public void setAutoCorrectionEnabled(boolean value) {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_auto_correct);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    /**
     * Defaults to true, so a fresh install counts as the first run until setFirstRun(false) is
     * stored.
     */
    public boolean getFirstRunFromPrefs() {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_first_run);
        return mPrefs.getBoolean(prefKey, true);
    }

    /**
     * Defaults to false until setSecondRun stores true.
     */
    public boolean getSecondRunFromPrefs() {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_second_run);
        return mPrefs.getBoolean(prefKey, false);
    }

    /**
     * Defaults to true until setFirstDownloadedTheme(false) is stored.
     */
    public boolean getFirstDownloadedThemeFromPrefs() {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_first_downloaded_theme);
        return mPrefs.getBoolean(prefKey, true);
    }
    /**
     * Defaults to false until setShowedTestKb stores true.
     */
    public boolean getShowedKbFromPrefs() {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_showed_test_kb);
        return mPrefs.getBoolean(prefKey, false);
    }
    /**
     * Defaults to false, so ads count as enabled until setNoAdsValue(true) is stored.
     */
    public boolean getAdsOptionFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_no_ads);
        return mPrefs.getBoolean(key, false);
    }
    /**
     * Defaults to true, so the incognito popup is offered until setShowIncognitoPopup(false) is
     * stored.
     */
    public boolean getShowIncognitoPopupFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_show_incognito_popup);
        return mPrefs.getBoolean(key, true);
    }

    /**
     * Any stored value other than 3 returns true; the default of 3 makes this false when nothing
     * is stored.
     */
    public boolean getShowOneHandedFromPrefs() {
        return getOneHandedPref() != 3;
    }
    /**
     * @return if key preview is enabled or not
     */
    public boolean isKeyPreviewEnabled() {
        // On tablets the cached flag is overwritten with false, so the stored preference has no
        // effect there. A later reload may set the flag to true again, but this getter clears it
        // on the next call.
        if (mContext.getResources().getBoolean(R.bool.is_tablet_device)) {
            // disable key preview for tablets
            mKeyPreviewEnabled = false;
        }
        return mKeyPreviewEnabled;
    }

    /**
     * @return true if words predictions are enabled
     */
    public boolean isWordPredictionsEnabled() {
        return mWordPredictionsEnabled;
    }

    /**
     * @return true if emoji predictions are enabled
     */
    public boolean isEmojiPredictionEnabled() {
        return mEmojiPredictionEnabled;
    }

    /**
     * @return true if auto correct is enabled
     */
    public boolean isAutoCorrectEnabled() {
        return mAutoCorrectEnabled;
    }

    /**
     * @return true if auto capitalize is enabled
     */
    public boolean isAutoCapitalizeEnabled() {
        return mAutoCapitalizeEnabled;
    }

    /**
     * @return true if voice is enabled
     */
    public boolean isVoiceEnabled() {
        return mVoiceEnabled;
    }

    /**
     * @return true if double space period is enabled
     */
    public boolean isDoubleSpacePeriodEnabled() {
        return mDoubleSpacePeriodEnabled;
    }

    /**
     * @return true if number row is enabled
     */
    public boolean isNumbersRowEnabled() {
        return mNumbersRowEnabled;
    }

    /**
     * @return true if arrows line is enabled
     */
    public boolean isArrowsEnabled() {
        return mArrowsEnabled;
    }
    /**
     * @return true if symbols hints is enabled
     */
    public boolean isSymbolsHintsEnabled() {
        return mSymbolsHintsEnabled;
    }
    /**
     * @return true if swipe is enabled
     */
    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }
    /**
     * @return true if encryption  is on
     */
    public boolean isEncryptionEnabled() {return mEncryptionEnabled;}
    /**
     * @return true if decryption mode is on
     */
    public boolean isDecryptionMode() {return mDecryptionMode;}

    /**
     * @return true if space after comma is enabled
     */
    public boolean isSpaceAfterCommaEnabled() {
        return mSpaceAfterCommaEnabled;
    }

    /**
     * Only writes storage; mSwipeEnabled follows through the change listener.
     */
    public void setSwipeEnabled(boolean value) {
        final String prefKey = mContext.getResources().getString(R.string.pref_key_swipe);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    public void setNumbersRowEnabled(boolean value) {
        // The field is set at once, so height calculations made right after this call see the new
        // row state before the change listener reloads the same value.
        mNumbersRowEnabled = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_numbers_row);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    public void setArrowsLineEnabled(boolean value) {
        // The field is set at once so that getKeyboardContainerHeight reflects the new arrows
        // state immediately.
        mArrowsEnabled = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_arrows);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    public void setEncryptionEnabled(boolean value) {
        // The field is set at once; the change listener later reloads the same value because the
        // key is in sKeys.
        mEncryptionEnabled = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_encryption_on);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    public void setDecryptionMode(boolean value) {
        // The key is not in sKeys, so this direct assignment is the only way the field changes
        // after load.
        mDecryptionMode = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_decryption_mode);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    public boolean isFirstRun () {
        return mFirstRun;
    }
    public boolean isSecondRun () {
        return mSecondRun;
    }
    public boolean isFirstDownloadedTheme () {
        return mFirstDownloadedTheme;
    }
    /**
     * Updates the cache and storage together, so isFirstRun and the next launch agree.
     */
    public void setFirstRun(boolean value) {
        mFirstRun = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_first_run);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    /**
     * Updates the cache and storage together, like setFirstRun.
     */
    public void setSecondRun(boolean value) {
        mSecondRun = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_second_run);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    /**
     * Updates the cache and storage together, so the value survives restarts.
     */
    public void setFirstDownloadedTheme(boolean value) {
        mFirstDownloadedTheme = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_first_downloaded_theme);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    public boolean hasShowedTestKb () {
        return mShowedTestKeyboard;
    }

    /**
     * Updates the cache and storage together, so the test keyboard is not shown again after a
     * restart.
     */
    public void setShowedTestKb(boolean value) {
        mShowedTestKeyboard = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_showed_test_kb);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    public boolean areAdsDisabled () {
        return mAdsDisabled;
    }
    /**
     * Updates the cache and storage together; areAdsDisabled reflects the change immediately.
     */
    public void setNoAdsValue(boolean value) {
        mAdsDisabled = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_no_ads);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }

    public boolean showIncognitoPopup() { return mShowIncognitoPopup; }
    /**
     * Updates the cache and storage together; the key is outside sKeys, so no listener is called.
     */
    public void setShowIncognitoPopup(boolean value) {
        mShowIncognitoPopup = value;
        final String prefKey = mContext.getResources().getString(R.string.pref_key_show_incognito_popup);
        mPrefs.edit().putBoolean(prefKey, value).apply();
    }
    /**
     * @return true if the sound while pressing keys is enabled
     */
    public boolean isSoundEnabled() {
        return mSoundEnabled;
    }

    /**
     * Get the sound percentage to be used on keyboard key presses.
     * @return percentage in range {0.1, 1} of the sound volume used.
     */
    public float getSoundPercent() {
        // Maps the stored 0..1 slider to 0.1..1 so the lowest setting is still audible. With
        // linear interpolation, 0 gives 0.1, 0.5 gives 0.55 and 1 gives 1.
        return MathUtils.lerp(0.1f, 1f, mSoundPercent);
    }

    /**
     * Computes the vibrate duration.
     * @return the vibrate duration in milliseconds
     */
    public int getVibrationDuration() {
        final int minDuration = mContext.getResources().getInteger(R.integer.kbd_min_vibrate_duration);
        final int maxDuration = mContext.getResources().getInteger(R.integer.kbd_max_vibrate_duration);
        // With linear interpolation, a minimum of 10 ms, a maximum of 50 ms and a percent of 0.25
        // give 20 ms; the cast below truncates any fraction.
        final float minMaxDuration = MathUtils.lerp(minDuration, maxDuration, mVibrationPercent);
        // get the interpolation between the min and max duration
        return (int) minMaxDuration;
    }

    /**
     * Check if vibration should be triggered for every keyboard key press.
     * @return true if vibration is enabled.
     */
    public boolean isVibrationEnabled() {
        return mVibrationEnabled;
    }

    /**
     * Sets the keyboard size to the current preferences.
     * @param sizePercent {@link Float}, percent in the range {0, 1}.
     */
    public void setKeyboardSize(final float sizePercent) {
        // Rejects values outside 0..1 before anything is written, so the stored percent stays
        // inside the range used by getKeyboardHeight.
        if (sizePercent < 0f || sizePercent > 1f) {
            throw new IllegalArgumentException();
        }
        final String prefKey = mContext.getString(R.string.pref_key_keyboard_size);
        // Only writes storage; mKeyboardHeightPercent updates when the change listener reloads the
        // key.
        mPrefs.edit().putFloat(prefKey, sizePercent).apply();
    }

    /**
     * Gets the new value of the preference named <code>key</code>.
     * @param keyRes the key resource to get the updated value.
     */
    private void loadPreference(@StringRes final int keyRes) {
        // Key strings without an entry in sKeys arrive as 0 and are dropped here without any
        // notification.
        if (keyRes == 0) {
            return;
        }
        final Resources res = mContext.getResources();
        final String key = res.getString(keyRes);
        // Booleans default to false and percents to 0 unless a case supplies its own default. The
        // sound and vibration toggles use resource defaults, space-after-comma and the tab
        // notification use true, and one-handed uses 3.
        final boolean defaultValue = false;
        final float defaultPercentValue = 0f;

        // based on the corresponding key value, store it locally
        // notice that prefs listener listens to all of the changes, so every thing will be loaded once the
        // user saves the current preferences
        switch(keyRes) {
            case R.string.pref_key_current_theme: {
                try {
                    // get the current applied theme key
                    final String stringTheme = mPrefs.getString(key, null);
                    if (stringTheme != null) {
                        final Object theme = RedrawUtils.stringToObject(stringTheme);
                        // A stored object of another type is ignored and the previously cached
                        // theme stays in place.
                        if (theme instanceof InstalledThemeDescription) {
                            // if an object containing an InstalledThemeDescription exists, set it
                            mSelectedTheme = (InstalledThemeDescription) theme;
                        }
                    }
                    break;
                } catch (ClassCastException ex) {
                    // A failed cast clears the theme, and control still reaches the notification
                    // below.
                    mSelectedTheme = null;
                    // the current theme is null, but still notify any listeners
                    break;
                }
            }
            case R.string.pref_key_font_size:
                mFontSizePercent = mPrefs.getFloat(key, defaultPercentValue);
                break;
            case R.string.pref_key_keyboard_size:
                mKeyboardHeightPercent = mPrefs.getFloat(key, defaultPercentValue);
                break;
            case R.string.pref_key_sound_enabled:
                // The fallback comes from a bool resource, so the default can differ by device
                // configuration.
                mSoundEnabled = mPrefs.getBoolean(key, mContext.getResources()
                            .getBoolean(R.bool.pref_default_sound_enabled));
                break;
            case R.string.pref_key_sound:
                mSoundPercent = mPrefs.getFloat(key, defaultPercentValue);
                break;
            case R.string.pref_key_vibration_enabled:
                mVibrationEnabled = mPrefs.getBoolean(key, mContext.getResources()
                            .getBoolean(R.bool.pref_default_vibration_enabled));
                break;
            case R.string.pref_key_vibration:
                mVibrationPercent = mPrefs.getFloat(key, defaultPercentValue);
                break;
            case R.string.pref_key_preview_enabled:
                mKeyPreviewEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_predictions:
                mWordPredictionsEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_emoji_prediction:
                mEmojiPredictionEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_auto_correct:
                mAutoCorrectEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_auto_capitalize:
                mAutoCapitalizeEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_voice:
                mVoiceEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_double_space_period:
                mDoubleSpacePeriodEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_numbers_row:
                mNumbersRowEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_arrows:
                mArrowsEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_encryption_on:
                mEncryptionEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_decryption_mode:
                mDecryptionMode = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_symbols_hints:
                mSymbolsHintsEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_swipe:
                mSwipeEnabled = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_space_after_comma:
                // Defaults to true, so a comma is followed by a space unless the user turned it
                // off.
                mSpaceAfterCommaEnabled = mPrefs.getBoolean(key, true);
                break;
            case R.string.pref_key_data_libs_init:
                mDataLibsInit = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_app_theme_applied:
                mAppThemeApplied = mPrefs.getBoolean(key, defaultValue);
                break;
            case R.string.pref_key_show_themes_tab_notification:
                // Defaults to true, so the tab notification shows until false is stored.
                mShowThemesTabNotification = mPrefs.getBoolean(key, true);
                break;
            case R.string.pref_key_one_handed:
                // Same rule as getShowOneHandedFromPrefs: only a stored 3, or no stored value,
                // makes this false.
                mShowOneHanded = mPrefs.getInt(key, 3) != 3;
                break;
        }
        // Runs for every nonzero key, including sKeys entries with no case above, such as the
        // theme name, installed languages and achievements list. In those cases listeners hear
        // about the change even though no field changed.
        notifyListeners(keyRes);
    }

    public void addFavorite(StoreItemInfo theme) {
        if (mFavoriteThemes == null) {
            getFavorites();
        }

        // TreeSet.add returns false for an item that compares equal to one already in the set, so
        // duplicates never reach storage.
        if (mFavoriteThemes.add(theme)) {
            // only add to prefs if it was added to the set

            try {
                // Re-reads the stored array and appends to it instead of rebuilding from the set,
                // so storage keeps insertion order.
                JSONArray array = new JSONArray(mPrefs.getString(mContext.getResources().getString(R.string.pref_key_theme_favorites), "[]"));
                array.put(theme.getJsonFromTheme());
                saveJSONToFavorites(array);
            } catch (Exception ex) {
                // The item stays in the in-memory set even if the JSON write fails here.
                ex.printStackTrace();
            }
        }
    }

    public void removeFavorite(StoreItemInfo theme) {
        if (mFavoriteThemes == null) {
            getFavorites();
        }

        // TreeSet.remove uses the natural ordering, so any item comparing equal is removed from
        // the set before storage is touched.
        if (mFavoriteThemes.remove(theme)) {
            // only remove from prefs if it was removed from the set

            try {
                JSONArray array;
                // JSONArray.remove exists only from API 19 (KITKAT). On older versions the whole
                // array is rebuilt from the set, which already lacks the item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    array = new JSONArray(mPrefs.getString(mContext.getResources().getString(R.string.pref_key_theme_favorites), "[]"));
                    int indexToRemove = -1;

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Stored entries are matched by their "id" field, and only the first match
                        // is removed; entries without an id read as -1.
                        if (obj.optInt("id", -1) == theme.id) {
                            indexToRemove = i;
                            break;
                        }
                    }

                    if (indexToRemove != -1 && array.remove(indexToRemove) != null) {
                        saveJSONToFavorites(array);
                    }
                }
                else {
                    array = new JSONArray();
                    for (StoreItemInfo favItem : mFavoriteThemes) {
                        array.put(favItem.getJsonFromTheme());
                    }
                    saveJSONToFavorites(array);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Set<StoreItemInfo> getFavorites() {
        if (mFavoriteThemes == null) {
            // A TreeSet orders by StoreItemInfo's natural ordering, so the class must be
            // Comparable, and its compareTo decides what counts as a duplicate favorite.
            mFavoriteThemes = new TreeSet<>();
            try {
                JSONArray array = new JSONArray(mPrefs.getString(mContext.getResources().getString(R.string.pref_key_theme_favorites), "[]"));

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    mFavoriteThemes.add(StoreItemInfo.createNewItem(obj));
                }
            } catch (JSONException e) {
                // Items parsed before the bad entry stay in the set, while storage is reset to an
                // empty array.
                e.printStackTrace();
                saveJSONToFavorites(new JSONArray());
            }
        }
        return mFavoriteThemes;
    }

    public StoreItemInfo getFavoriteItemById(int id) {
        // The assignment is a no-op once the set is loaded; the scan is linear and returns null
        // when no favorite has the id.
        mFavoriteThemes = getFavorites();
        for (StoreItemInfo theme : mFavoriteThemes) {
            if (theme.id == id) {
                return theme;
            }
        }
        return null;
    }

    private void saveJSONToFavorites(JSONArray array) {
        // A null array is ignored, so storage keeps its previous value.
        if (array == null) {
            return;
        }

        // store the favorite items in prefs
        final String key = mContext.getResources().getString(R.string.pref_key_theme_favorites);
        mPrefs.edit().putString(key, array.toString()).apply();
    }

    /**
     * Returns null when nothing is stored or the object is not an ArrayList. The unchecked cast
     * does not check element types, so a wrong element type only fails when an element is used.
     */
    public ArrayList<Language> getLanguagesFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_languages_list);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<Language>) object;
            }
        }
        return null;
    }

    /**
     * Same null and cast rules as getLanguagesFromPrefs, for the downloaded-dictionary list.
     */
    public ArrayList<Language> getLanguagesDownloadedFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_languages_downloaded);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<Language>) object;
            }
        }
        return null;
    }

    /**
     * Loads from storage while the cache is null; the result can still be null when nothing is
     * stored.
     */
    public ArrayList<AchievementModel> getAchievementsList() {
        if (mAchievementsList == null) {
            mAchievementsList = getAchievementsFromPrefs();
        }
        return mAchievementsList;
    }

    /**
     * Same null and unchecked-cast rules as the language lists.
     */
    public ArrayList<AchievementModel> getAchievementsFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_achievements_list);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<AchievementModel>) object;
            }
        }
        return null;
    }

    public void setListOfAchievements(@NonNull final ArrayList<AchievementModel> newAchievementsList) {
        // Guards against null despite the annotation. This also makes updateAchievementList do
        // nothing when no list is cached.
        if (newAchievementsList == null) {
            return;
        }
        // On the first load the incoming list is copied and stored as given. This path returns
        // before the achievements are marked synced.
        if (mAchievementsList == null) {
            mAchievementsList = new ArrayList<>();
            mAchievementsList.addAll(newAchievementsList);
            final String listAchievementsString = RedrawUtils.objectToString(newAchievementsList);
            mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_achievements_list),
                    listAchievementsString).apply();
            return;
        }
        // Every cached entry equal to an incoming one, by AchievementModel.equals, is updated in
        // place; entries not yet cached are appended afterwards.
        for (AchievementModel savedAch : mAchievementsList) {
            for (AchievementModel newAch : newAchievementsList) {
                if (savedAch.equals(newAch)) {
                    savedAch.update(newAch);
                }
            }
        }
        for (AchievementModel newAch : newAchievementsList) {
            // contains also uses equals, so entries updated above are not appended a second time.
            if (!mAchievementsList.contains(newAch)) {
                mAchievementsList.add(newAch);
            }
        }
        // The merged list is stored, and then the helper is told that achievements are synced.
        final String listAchievementsString = RedrawUtils.objectToString(mAchievementsList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_achievements_list),
               listAchievementsString).apply();
        // mark the achievements as synced
        GoogleApiHelper.getInstance().setAchievementsSynced(true);
    }

    /**
     * Does nothing when no list is cached. Every cached entry equal to the argument is updated,
     * and the whole list is rewritten to storage.
     */
    public void updateAchievement(@NonNull final AchievementModel updatedAch) {
        if (mAchievementsList == null) {
            return;
        }

        for (AchievementModel savedAch : mAchievementsList) {
           if (savedAch.equals(updatedAch)) {
                savedAch.update(updatedAch);
            }
        }
        final String listAchievementsString = RedrawUtils.objectToString(mAchievementsList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_achievements_list),
                listAchievementsString).apply();
    }

    /**
     * Merges the cached list with itself: each entry updates from itself, the list is stored again
     * and achievements are marked synced.
     */
    public void updateAchievementList() {
        setListOfAchievements(mAchievementsList);
    }

    /**
     * Gets an achievement from the stored achievements list with a specific id.
     */
    public AchievementModel getAchievement(String id) {
        // Makes sure the cache is loaded; the result can still be null when storage is empty.
        getAchievementsList();
        if (mAchievementsList == null) {
            return null;
        }
        for (AchievementModel ach : mAchievementsList) {
            // Compares with getId().equals, so every cached achievement must have a non-null id.
            if (ach.getId().equals(id)) {
                return ach;
            }
        }
        return null;
    }

    /**
     * Only writes storage; mLanguagesWithDicDownloaded is not replaced, so getLanguagesDownloaded
     * keeps returning the list loaded earlier.
     */
    public void setListOfDwdLanguages(@NonNull final ArrayList<Language> downloadedLanguagesList) {
        final String listLanguagesString = RedrawUtils.objectToString(downloadedLanguagesList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_languages_downloaded),
                listLanguagesString).apply();
    }

    /**
     * pref_key_languages_installed is in sKeys, so the change listener notifies listeners, but
     * loadPreference has no case for it and no field changes there.
     */
    public void setListOfSelectedLanguages(@NonNull final ArrayList<Language> selectedLanguagesList) {
        final String listLanguagesString = RedrawUtils.objectToString(selectedLanguagesList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_languages_installed),
                listLanguagesString).apply();
    }
    /**
     * Returns null when nothing is stored or the object is not a Language.
     */
    public Language getSelectedLangFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_selected_lang);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof Language) {
                return (Language) object;
            }
        }
        return null;
    }

    /**
     * Storage and the cache are updated together, so getSelectedLang reflects the choice
     * immediately.
     */
    public void setSelectedLang(@NonNull final Language lang) {
        final String listLanguagesString = RedrawUtils.objectToString(lang);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_selected_lang),
                listLanguagesString).apply();
        mSelectedLang = lang;
    }

    public Language getSelectedLang() {
        return mSelectedLang;
    }

    public void addSelectedLanguage(Language lang) {
        if (mLanguagesSelected == null) {
            // getLanguagesSelected always leaves a non-null list, falling back to the default
            // entry.
            getLanguagesSelected();
        }
        // Membership uses Language.equals. The object is marked selected before it is added and
        // the whole list is stored.
        if (!mLanguagesSelected.contains(lang)) {
            lang.setSelected(true);
            mLanguagesSelected.add(lang);
            setListOfSelectedLanguages(mLanguagesSelected);
        }
    }

    /**
     * After the load above the list is non-null; storage is rewritten only when something was
     * actually removed.
     */
    public void removeLanguageSelected(Language lang) {
        if (mLanguagesSelected == null) {
            getLanguagesSelected();
        }
        if (mLanguagesSelected.contains(lang)) {
            mLanguagesSelected.remove(lang);
            setListOfSelectedLanguages(mLanguagesSelected);
        }
    }

    /**
     * Reads pref_key_languages_installed, the same key the selected-language setters write.
     */
    public ArrayList<Language> getLanguagesSelectedFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_languages_installed);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<Language>) object;
            }
        }
        return null;
    }

    /**
     * Loads from storage while the cache is null; setListOfLanguages does not refresh this cache.
     */
    public ArrayList<Language> getListOfLanguages() {
        if (mLanguagesList == null) {
            mLanguagesList = getLanguagesFromPrefs();
        }
        return mLanguagesList;
    }

    /**
     * Only writes storage; the cached mLanguagesList keeps the earlier list.
     */
    public void setListOfLanguages(@NonNull final ArrayList<Language> newLangList) {
        final String listLanguagesString = RedrawUtils.objectToString(newLangList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_languages_list),
                listLanguagesString).apply();
    }

    public ArrayList<Language> getLanguagesDownloaded() {
        if (mLanguagesWithDicDownloaded == null) {
            mLanguagesWithDicDownloaded = getLanguagesDownloadedFromPrefs();
        }
        return mLanguagesWithDicDownloaded;
    }

    public ArrayList<Language> getLanguagesSelected() {
        // An empty cached list is treated like a missing one and reloaded from storage.
        if (mLanguagesSelected == null || mLanguagesSelected.size() == 0) {
            mLanguagesSelected = getLanguagesSelectedFromPrefs();
        }

        // If storage is also empty, a single default language is placed in memory only. It is
        // written to storage only when addSelectedLanguage or removeLanguageSelected stores the
        // list.
        if (mLanguagesSelected == null || mLanguagesSelected.size() == 0) {
            mLanguagesSelected = new ArrayList<>();
            Language englishQwerty = new Language(
                    "English (QWERTY)", "English", "en_US", true, false);
            mLanguagesSelected.add(englishQwerty);
        }

        return mLanguagesSelected;
    }

    public int getWordsTypedFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_nr_words_typed), 0);
    }

    public int getNrWordsTyped() {
        return mNrWordsTyped;
    }

    public void addWordTyped() {
        // Once the counter reaches 200, further calls neither count nor write.
        if (mNrWordsTyped < 200) { // At most 200 words
            mNrWordsTyped++;
            mPrefs.edit().putInt(mContext.getResources().getString(R.string.pref_key_nr_words_typed), mNrWordsTyped).apply();
        }
    }

    public void addWordSwiped() {
        // The swiped-word counter stops at 10. It is read in loadPreferences, so it resumes from
        // the stored count on each launch.
        if (mNrWordsSwiped < 10) { // At most 10 words
            mNrWordsSwiped++;
            mPrefs.edit().putInt(mContext.getResources().getString(R.string.pref_key_nr_words_swiped), mNrWordsSwiped).apply();
        }
    }
    public int getNrWordsSwiped() {
        return mNrWordsSwiped;
    }
    public int getWordsSwipedFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_nr_words_swiped), 0);
    }

    public int getWordsTranslatedFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_nr_words_translated), 0);
    }

    public int getNrWordsTranslated() {
        return mNrWordsTranslated;
    }

    /**
     * The cap is checked before adding, so the total can pass 150: at 149, adding 10 stores 159,
     * and later calls stop counting.
     */
    public void addWordTranslated(int nrWords) {
        if (mNrWordsTranslated < 150) { // Stop counting after 150 words
            mNrWordsTranslated += nrWords;
            mPrefs.edit().putInt(mContext.getResources().getString(R.string.pref_key_nr_words_translated), mNrWordsTranslated).apply();
        }
    }

    /**
     * Storage and the cache are updated together; getFirstVisitDate returns the cache.
     */
    public void updateFirstVisitDate(long newDate) {
        final String key = mContext.getResources().getString(R.string.pref_key_first_day_visit_time);

        // store the new date in prefs as well
        mPrefs.edit().putLong(key, newDate).apply();
        mFirstVisitDate = newDate;
    }

    public long getFirstVisitDate() {
        return mFirstVisitDate;
    }

    public long getFirstVisitDateFromPrefs() {
        return mPrefs.getLong(mContext.getResources().getString(R.string.pref_key_first_day_visit_time), 0);
    }

    /**
     * Storage and the cache are updated together, so the value survives a restart.
     */
    public void updateLastVisitDate(long newDate) {
        final String key = mContext.getResources().getString(R.string.pref_key_last_day_visit_time);

        mPrefs.edit().putLong(key, newDate).apply();
        mLastVisitDate = newDate;
    }
    public long getLastVisitDate() {
        return mLastVisitDate;
    }

    /**
     * Not capped, unlike the word counters; each call writes the new count.
     */
    public void incrementNrVisits() {
        mNrVisits++;
        final String key = mContext.getResources().getString(R.string.pref_key_nr_visits);
        mPrefs.edit().putInt(key, mNrVisits).apply();
    }

    public int getNrVisits() {
        return mNrVisits;
    }

    public long getLastVisitDateFromPrefs() {
        return mPrefs.getLong(mContext.getResources().getString(R.string.pref_key_last_day_visit_time), 0);
    }

    public long getTranslateTimerDateFromPrefs() {
        return mPrefs.getLong(mContext.getResources().getString(R.string.pref_key_translate_timer_time), 0);
    }

    public int getNrVisitsFromPrefs () {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_nr_visits), 0);
    }

    public int getThemesBoughtFromPrefs () {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_nr_themes_bought), 0);
    }

    public int getNrThemesBought() {
        return mNrThemesBought;
    }

    /**
     * Not capped; a negative argument lowers the count, and the result is stored as given.
     */
    public void addThemesBought(int nr) {
            mNrThemesBought += nr;
        mPrefs.edit().putInt(mContext.getResources().getString(R.string.pref_key_nr_themes_bought), mNrThemesBought).apply();
    }

    public long getTimerTranslateDate() {
        // Zero counts as not loaded, so storage is read again until a nonzero date is stored.
        if (mTranslateTimerDate == 0) {
            mTranslateTimerDate = getTranslateTimerDateFromPrefs();
        }
        return mTranslateTimerDate;
    }

    /**
     * Storage and the cache are updated together.
     */
    public void setTimerTranslateDate(long newDate) {
        mTranslateTimerDate = newDate;
        mPrefs.edit().putLong(mContext.getResources().getString(R.string.pref_key_translate_timer_time), newDate).apply();
    }

    /**
     * Always reads storage; no cached copy exists for this counter.
     */
    public int getSignInCancellations() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_sign_in_cancellations), 0);
    }

    public void resetSignInCancellations() {
        final String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        mPrefs.edit().putInt(key, 0).apply();
    }

    /**
     * Reads, adds one and writes, then returns the new value: a stored 2 becomes 3, and 3 is
     * returned.
     */
    public int incrementSignInCancellations() {
        int cancellations = getSignInCancellations();
        final String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        mPrefs.edit().putInt(key, cancellations + 1).apply();
        return cancellations + 1;
    }
    public void setSignInCancellations(int newValue) {
        final String key = mContext.getResources().getString(R.string.pref_key_sign_in_cancellations);
        mPrefs.edit().putInt(key, newValue).apply();
    }

    /**
     * Loads from storage while the cache is null; updateReward does nothing until this or
     * loadPreferences has filled the list.
     */
    public ArrayList<RewardModel> getRewardsList() {
        if (mRewardsList == null) {
            mRewardsList = getRewardsFromPrefs();
        }
        return mRewardsList;
    }

    public ArrayList<RewardModel> getRewardsFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_rewards_list);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<RewardModel>) object;
            }
        }
        return null;
    }

    public void setListOfRewards(@NonNull final ArrayList<RewardModel> rewardsList) {
        final String listRewardsString = RedrawUtils.objectToString(rewardsList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_rewards_list),
                listRewardsString).apply();
    }

    /**
     * Does nothing when no list is cached. Every saved reward with the same type gets only the
     * last-used time copied, and the whole list is stored.
     */
    public void updateReward(@NonNull final RewardModel updatedReward) {
        if (mRewardsList == null) {
            return;
        }

        for (RewardModel savedReward : mRewardsList) {
            if (savedReward.getType() == updatedReward.getType()) {
                savedReward.setLastTimeUsed(updatedReward.getLastTimeUsed());
            }
        }
        setListOfRewards(mRewardsList);
    }

    /**
     * Only positive dates are claimed, weekly for type 1 and monthly for type 2. The list is
     * written back even when no option changed.
     */
    public void updateDailyCoinsOption(long lastDayWeekly, long lastDayMonthly) {
        if (mDailyCoinsOptions != null) {
            for (DailyCoinsOptionModel modelOption : mDailyCoinsOptions) {
                // type 1 is the weekly option, type 2 the monthly one
                if (modelOption.getType() == 1) {
                    if (lastDayWeekly > 0) {
                        modelOption.claimWeekly(lastDayWeekly);
                    }
                } else if (modelOption.getType() == 2) {
                    if (lastDayMonthly > 0) {
                        modelOption.claimMonthly(lastDayMonthly);
                    }
                }
            }
        }
        setListOfDailyCoinsOptions(mDailyCoinsOptions);
    }

    public void setListOfDailyCoinsOptions(@NonNull final ArrayList<DailyCoinsOptionModel> dailyOptionsList) {
        final String listOptionsString = RedrawUtils.objectToString(dailyOptionsList);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_daily_coins_options_list),
                listOptionsString).apply();
    }

    /**
     * Loads from storage while the cache is null.
     */
    public ArrayList<DailyCoinsOptionModel> getDailyCoinsOptionsList() {
        if (mDailyCoinsOptions == null) {
            mDailyCoinsOptions = getDailyCoinsOptionsPrefs();
        }
        return mDailyCoinsOptions;
    }

    public ArrayList<DailyCoinsOptionModel> getDailyCoinsOptionsPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_daily_coins_options_list);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<DailyCoinsOptionModel>) object;
            }
        }
        return null;
    }

    /**
     * Clears only the cached list. Storage keeps the old purchases until setListOfPurchasedItems
     * next runs.
     */
    public void resetPurchasedThemes() {
        mPurchasedItems.clear();
    }

    /**
     * Duplicates are found with equals. A storage write and the listener notification happen only
     * for a new item.
     */
    public void addPurchasedItem(@NonNull final CashierManager.ItemCost newItem) {
        if (!mPurchasedItems.contains(newItem)) {
            mPurchasedItems.add(newItem);
            setListOfPurchasedItems(mPurchasedItems);
        }
    }

    public ArrayList<CashierManager.ItemCost> getPurchasedItems() {
        if (mPurchasedItems == null) {
            mPurchasedItems = getPurchasedItemsFromPrefs();
        }
        return mPurchasedItems;
    }

    private ArrayList<CashierManager.ItemCost> getPurchasedItemsFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_purchased_items_list);
        final String json = mPrefs.getString(key, null);
        if (json != null) {
            final Object object = RedrawUtils.stringToObject(json);
            if (object instanceof ArrayList) {
                return (ArrayList<CashierManager.ItemCost>) object;
            }
        }
        // Returns an empty list rather than null, so callers can add to the result directly.
        return new ArrayList<CashierManager.ItemCost>();
    }

    public void setListOfPurchasedItems(@NonNull final ArrayList<CashierManager.ItemCost> purchasedItems) {
        final String listOptionsString = RedrawUtils.objectToString(purchasedItems);
        mPrefs.edit().putString(mContext.getResources().getString(R.string.pref_key_purchased_items_list),
                listOptionsString).apply();
        // Listeners are told directly because this key is not in sKeys, and the change listener
        // would drop it.
        for (final Listener l : mListeners) {
            l.onPreferenceChanged(R.string.pref_key_purchased_items_list);
        }
    }

    /**
     * Storage and the cache are updated together; getTotalCoins reads the cache.
     */
    public void updateCurrentCoins(int currentCoins) {
        mCurrentCoins = currentCoins;
        final String key = mContext.getResources().getString(R.string.pref_key_current_coins);
        mPrefs.edit().putInt(key, currentCoins).apply();
    }

    public int getCurrentCoins() {
        return mCurrentCoins;
    }

    public int getCoinsFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_current_coins), 0);
    }

    /**
     * Storage and the cache are updated together; getTotalCoins adds this amount.
     */
    public void updateCoinsFromAchievments(int currentCoins) {
        mCoinsFromAchievements = currentCoins;
        final String key = mContext.getResources().getString(R.string.pref_key_achievements_coins);
        mPrefs.edit().putInt(key, currentCoins).apply();
    }

    public int getCoinsAchievementsFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_achievements_coins), 0);
    }

    /**
     * Storage and the cache are updated together; getTotalCoins subtracts this amount.
     */
    public void updateCoinsFromThemes(int currentCoins) {
        mCoinsFromThemes = currentCoins;
        final String key = mContext.getResources().getString(R.string.pref_key_themes_coins);
        mPrefs.edit().putInt(key, currentCoins).apply();
    }

    public int getCoinsThemesFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_themes_coins), 0);
    }
    public int getThemesCost() {
        return mCoinsFromThemes;
    }

    /**
     * Stored and cached, but getTotalCoins does not include this value.
     */
    public void updateCoinsFromStickers(int currentCoins) {
        mCoinsFromStickers = currentCoins;
        final String key = mContext.getResources().getString(R.string.pref_key_stickers_coins);
        mPrefs.edit().putInt(key, currentCoins).apply();
    }

    public int getCoinsStickersFromPrefs() {
        return mPrefs.getInt(mContext.getResources().getString(R.string.pref_key_stickers_coins), 0);
    }

    public int getTotalCoins() {
        return getTotalCoins(true);
    }

    /**
     * The balance is earned coins (current plus achievement coins) minus spent coins (themes plus
     * custom slots), floored at 0. For example, 100 + 50 - 120 - 40 = -10 gives 0. The slot cost
     * is whatever getNumPurchasedSlots or setNumPurchasedSlots last computed, and it is 0 before
     * either runs.
     */
    public int getTotalCoins(boolean shouldCheckAchievements) {
        int totalCoins = mCurrentCoins + mCoinsFromAchievements -
                mCoinsFromThemes - mCoinsFromCustomSlots;
        if (totalCoins < 0) {
            totalCoins = 0;
        }
        if (shouldCheckAchievements) {
            // Passes the spent and earned totals, taken before the floor, to the achievement
            // check. Passing false reads the balance without this call.
            GoogleApiHelper.getInstance().checkMoneyAchievements(mCoinsFromThemes + mCoinsFromCustomSlots, mCurrentCoins + mCoinsFromAchievements);
        }
        return totalCoins;
    }

    /**
     * Resets coin, purchase and achievement state in memory and in storage; slot and sticker
     * values are left as they are. commit writes synchronously, so storage is cleared before the
     * method returns.
     */
    public void clearUserData() {
        mCurrentCoins = 0;
        mCoinsFromThemes = 0;
        mCoinsFromAchievements = 0;
        mPurchasedItems = new ArrayList<>();
        mAchievementsList = null;
        mNrThemesBought = 0;
        GoogleApiHelper.getInstance().setAchievementsSynced(false);
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.remove(mContext.getResources().getString(R.string.pref_key_purchased_items_list));
        editor.remove(mContext.getResources().getString(R.string.pref_key_achievements_list));
        editor.remove(mContext.getResources().getString(R.string.pref_key_current_coins));
        editor.remove(mContext.getResources().getString(R.string.pref_key_achievements_coins));
        editor.remove(mContext.getResources().getString(R.string.pref_key_themes_coins));
        editor.remove(mContext.getResources().getString(R.string.pref_key_nr_themes_bought));
        editor.commit();
    }



    /**
     * Read once at load; shouldAutoStartSignIn returns the cached copy.
     */
    public boolean getAutoStartSignInFromPrefs() {
        return mPrefs.getBoolean(mContext.getResources().getString(R.string.pref_key_auto_start_sign_in), false);
    }

    public boolean getNeedToSignOutFromPrefs() {
        return mPrefs.getBoolean(mContext.getResources().getString(R.string.pref_key_should_sign_out), false);
    }

    public boolean getNeetToUpdateCoinsFromPrefs() {
        return mPrefs.getBoolean(mContext.getResources().getString(R.string.pref_key_should_update_coins), false);
    }
    public boolean shouldAutoStartSignIn() { return mAutoStartSignInFlow; }
    public boolean shouldSyncCoins() { return mNeedToUpdateCoins; }
    public boolean shouldSignOutUser() { return mNeedToSignOutUser; }
    public long getTimeDifferenceFromPrefs() {
        return mPrefs.getLong(mContext.getResources().getString(R.string.pref_key_time_difference), 0);
    }

    /**
     * Storage and the cache are updated together, so the flag survives a restart.
     */
    public void updateStartAutoSignIn(final boolean shouldAutoSignIn) {
        mAutoStartSignInFlow = shouldAutoSignIn;
        final String key = mContext.getResources().getString(R.string.pref_key_auto_start_sign_in);
        mPrefs.edit().putBoolean(key, mAutoStartSignInFlow).apply();
    }

    public void updateNeedSignOut(final boolean shouldSignOut) {
        mNeedToSignOutUser = shouldSignOut;
        final String key = mContext.getResources().getString(R.string.pref_key_should_sign_out);
        mPrefs.edit().putBoolean(key, mNeedToSignOutUser).apply();
    }

    public void updateNeedUpdateUserCoins(final boolean shouldUpdateCoins) {
        mNeedToUpdateCoins = shouldUpdateCoins;
        final String key = mContext.getResources().getString(R.string.pref_key_should_update_coins);
        mPrefs.edit().putBoolean(key, mNeedToUpdateCoins).apply();
    }

    public long getTimeDifference() {
        return mTimeDifference;
    }

    /**
     * Stored and cached; getTimeDifference returns the cache, which loadPreferences also fills.
     */
    public void setTimeDifference(final long newTimeDifference) {
        mTimeDifference = newTimeDifference;
        final String key = mContext.getResources().getString(R.string.pref_key_time_difference);
        mPrefs.edit().putLong(key, mTimeDifference).apply();
    }

    public String getGoogleGamesNameFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_current_google_games_name);
        return mPrefs.getString(key, null);
    }

    /**
     * Storage and the cache are updated together; a null name is stored as null.
     */
    public void setCurrentGoogleGamesName(final String prefName) {
        mGoogleGamesName = prefName;
        final String key = mContext.getResources().getString(R.string.pref_key_current_google_games_name);
        mPrefs.edit().putString(key, prefName).apply();
    }

    public String getCurrentGoogleAccountNameFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_current_google_account_name);
        return mPrefs.getString(key, null);
    }

    /**
     * Storage and the cache are updated together; getGoogleAccountName returns the cache.
     */
    public void setCurrentGoogleAccountName(final String prefName) {
        mGoogleAccountName = prefName;
        final String key = mContext.getResources().getString(R.string.pref_key_current_google_account_name);
        mPrefs.edit().putString(key, prefName).apply();
    }

    /**
     * The to-language defaults to "English" while the from-language defaults to null. On a fresh
     * install computeLanguagesForTranslate therefore finds a to-code only if "English" is in
     * supported_languages, and leaves the from-code null.
     */
    public String getSelectedToLangFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_translate_to_lang);
        return mPrefs.getString(key, "English");
    }

    public String getSelectedFromLangFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_translate_from_lang);
        return mPrefs.getString(key, null);
    }

    public String getAccessTokenFromPrefs() {
        final String key = mContext.getResources().getString(R.string.pref_key_google_access_token);
        return mPrefs.getString(key, null);
    }

    public String getGoogleAccountName() {
        return mGoogleAccountName;
    }
    public String getGoogleGamesName() {
        return mGoogleGamesName;

    }
    public String getSelectedToLang() {
        return mSelectedToLang;
    }

    /**
     * The codes are recomputed after every name change, so getSelectedToLangCode stays in step
     * with the name.
     */
    public void setSelectedToLang(final String langName) {
        mSelectedToLang = langName;
        final String key = mContext.getResources().getString(R.string.pref_key_translate_to_lang);
        mPrefs.edit().putString(key, langName).apply();
        computeLanguagesForTranslate();
    }

    public String getSelectedFromLang() {
        return mSelectedFromLang;
    }

    /**
     * The codes are recomputed here too; a name missing from supported_languages makes the
     * from-code null.
     */
    public void setSelectedFromLang(final String langName) {
        mSelectedFromLang = langName;
        final String key = mContext.getResources().getString(R.string.pref_key_translate_from_lang);
        mPrefs.edit().putString(key, langName).apply();
        computeLanguagesForTranslate();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * The token is cached and stored; getAccessToken returns the cache.
     */
    public void setAccessToken(final String accessToken) {
        mAccessToken = accessToken;
        final String key = mContext.getResources().getString(R.string.pref_key_google_access_token);
        mPrefs.edit().putString(key, accessToken).apply();
    }

    /**
     * Maps names to codes by index in two parallel resource arrays. Both arrays must list
     * languages in the same order, and the codes array must be at least as long as the names
     * array. The to-code starts as "en" and stays so when the name is not found, while an unknown
     * from-name sets the from-code to null.
     */
    public void computeLanguagesForTranslate() {
        mSelectedToLangCode = "en";
        String[] languagesNames = mContext.getResources().getStringArray(R.array.supported_languages);
        String[] languagesCodes = mContext.getResources().getStringArray(R.array.supported_languages_codes);

        int indexFrom = -1;
        int indexTo = -1;
        for (int i = 0; i < languagesNames.length; i++) {
            if (languagesNames[i].equals(mSelectedFromLang)) {
                indexFrom = i;
            }
            if (languagesNames[i].equals(mSelectedToLang)) {
                indexTo = i;
            }
            // Stops once both indexes are found. With names {A, B, C} and codes {a, b, c}, from B
            // and to C give b and c after the third element.
            if (indexFrom != -1 && indexTo != -1) {
                break;
            }
        }
        if (indexFrom != -1) {
            setSelectedFromLangCode(languagesCodes[indexFrom]);
        } else {
            setSelectedFromLangCode(null);
        }

        if (indexTo != -1) {
            setSelectedToLangCode(languagesCodes[indexTo]);
        }
    }

    public String getSelectedFromLangCode() {
        return mSelectedFromLangCode;
    }

    public void setSelectedFromLangCode(String mSelectedFromLangCode) {
        this.mSelectedFromLangCode = mSelectedFromLangCode;
    }

    public String getSelectedToLangCode() {
        return mSelectedToLangCode;
    }

    public void setSelectedToLangCode(String mSelectedToLangCode) {
        this.mSelectedToLangCode = mSelectedToLangCode;
    }

    /**
     * Loads the slot count once, where null means not loaded yet. The coin cost of those slots is
     * recomputed on every call, and getTotalCoins then subtracts it.
     */
    public int getNumPurchasedSlots() {
        if (mSlotsCurrentlyPurchased == null) {
            final String keySlotsCount = mContext.getResources().getString(R.string.pref_custom_keyboard_slots_count);
            mSlotsCurrentlyPurchased = mPrefs.getInt(keySlotsCount, 0);
        }
        mCoinsFromCustomSlots = CashierManager.getTotalCostForSlot(mSlotsCurrentlyPurchased);
        return mSlotsCurrentlyPurchased;
    }

    /**
     * The count, its coin cost and storage are updated together, so getTotalCoins sees the new
     * cost immediately.
     */
    public void setNumPurchasedSlots(int numSlots) {
        mSlotsCurrentlyPurchased = numSlots;
        mCoinsFromCustomSlots = CashierManager.getTotalCostForSlot(mSlotsCurrentlyPurchased);
        final String keySlotsCount = mContext.getResources().getString(R.string.pref_custom_keyboard_slots_count);
        mPrefs.edit().putInt(keySlotsCount, mSlotsCurrentlyPurchased).apply();
    }

    /**
     * Cached after the first read; the default is the file name of FontDescription.DEFAULT.
     */
    public String getCurrentFontName() {
        if (mSelectedFont == null) {
            final String key = mContext.getResources().getString(R.string.pref_personalize_fonts);
            mSelectedFont  = mPrefs.getString(key, FontDescription.DEFAULT.getFileName());
        }
        return mSelectedFont;
    }

    /**
     * Stores the font's file name, not the object, in both the cache and storage.
     */
    public void setCurrentFontName(FontDescription font) {
        mSelectedFont = font.getFileName();
        final String key = mContext.getResources().getString(R.string.pref_personalize_fonts);
        mPrefs.edit().putString(key, mSelectedFont).apply();
    }

    /**
     * -1 marks "not loaded". While storage has no id, each call reads storage again and returns
     * -1.
     */
    public int getCurrentFontById() {
        if (mSelectedFontId == -1) {
            final String key = mContext.getResources().getString(R.string.pref_personalize_fonts_by_id);
            mSelectedFontId = mPrefs.getInt(key, -1);
        }
        return mSelectedFontId;
    }

    public void setCurrentFontById(int newId) {
        mSelectedFontId = newId;
        final String key = mContext.getResources().getString(R.string.pref_personalize_fonts_by_id);
        mPrefs.edit().putInt(key, mSelectedFontId).apply();
    }

    /**
     * Cached after the first read; the default is the path of SoundDescription.DEFAULT.
     */
    public String getCurrentSoundName() {
        if (mSelectedSound == null) {
            final String key = mContext.getResources().getString(R.string.pref_personalize_sounds);
            mSelectedSound  = mPrefs.getString(key, SoundDescription.DEFAULT.getPath());
        }
        return mSelectedSound;
    }

    public void setCurrentSoundName(SoundDescription sound) {
        mSelectedSound  = sound.getPath();
        final String key = mContext.getResources().getString(R.string.pref_personalize_sounds);
        mPrefs.edit().putString(key, mSelectedSound ).apply();
    }

    /**
     * Same -1 "not loaded" rule as getCurrentFontById.
     */
    public int getCurrentSoundById() {
        if (mSelectedSoundId == -1) {
            final String key = mContext.getResources().getString(R.string.pref_personalize_sounds_by_id);
            mSelectedSoundId  = mPrefs.getInt(key,-1);
        }
        return mSelectedSoundId;
    }

    public void setCurrentSoundById(int newId) {
        mSelectedSoundId  = newId;
        final String key = mContext.getResources().getString(R.string.pref_personalize_sounds_by_id);
        mPrefs.edit().putInt(key, newId).apply();
    }

    /**
     * The key is in sKeys, so the change listener sets mShowOneHanded from this value (true unless
     * it is 3) and notifies listeners.
     */
    public void setOneHandedPref(int newPref) {
        final String key = mContext.getResources().getString(R.string.pref_key_one_handed);
        mPrefs.edit().putInt(key, newPref).apply();
    }

    /**
     * Returns the raw stored value with a default of 3, while getShowOneHandedFromPrefs reduces it
     * to a boolean.
     */
    public int getOneHandedPref() {
        final String key = mContext.getResources().getString(R.string.pref_key_one_handed);
        return mPrefs.getInt(key, 3);
    }

    /**
     * Three conditions must all hold: the last show was more than 3600000 ms (one hour) ago, the
     * repeat counter is 0 or at least 5, and the close flag is still true. With nothing stored,
     * the time difference equals the current epoch time, so the first condition passes.
     */
    public boolean isShowNativeOnType() {
        final String key = mContext.getResources().getString(R.string.pref_key_native_ad);
        final long lastShowTime= mPrefs.getLong(key, 0);
        long timeDiff = System.currentTimeMillis() - lastShowTime;
        return (timeDiff == 0 || timeDiff > 3600000) && isRepeatShowNativeOnType() && isShowNativeOnTypeClosed();
    }

    public boolean isShowMoreOptionsNotification() {
        final String key = mContext.getResources().getString(R.string.pref_key_show_more_options_notification);
        long timeDiff = System.currentTimeMillis() - mPrefs.getLong(key, 0);
        // 43200000 ms is 12 hours. With nothing stored, the difference is the current epoch time,
        // so this returns true.
        return (timeDiff == 0 || timeDiff > 43200000);
    }

    public boolean isShowDoctorNotification() {
        final String key = mContext.getResources().getString(R.string.pref_key_show_doctor_notification);
        long timeDiff = System.currentTimeMillis() - mPrefs.getLong(key, 0);
        // 86400000 ms is 24 hours, and the same never-stored rule as above applies.
        return (timeDiff == 0 || timeDiff > 86400000);
    }


    /**
     * Defaults to true until setShowNativeOnTypeClosed stores false. No method here stores true
     * again, so isShowNativeOnType stays false from then on.
     */
    public boolean isShowNativeOnTypeClosed() {
        final String key = mContext.getResources().getString(R.string.pref_key_native_ad_close);
        return mPrefs.getBoolean(key, true);
    }

    private boolean isRepeatShowNativeOnType() {
        final String key = mContext.getResources().getString(R.string.pref_key_native_ad_repeat);
        final int repeatCount = mPrefs.getInt(key, 0);
        // After setShowNativeOnType stores 1, four setRepeatShowNativeOnType calls bring the count
        // to 5 and make this true again.
        return (repeatCount == 0 || repeatCount >= 5);
    }

    /**
     * Stamps the show time and resets the repeat counter to 1, using two separate apply calls.
     */
    public void setShowNativeOnType() {
        final String key = mContext.getResources().getString(R.string.pref_key_native_ad);
        final String keyRepeat = mContext.getResources().getString(R.string.pref_key_native_ad_repeat);
        mPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
        mPrefs.edit().putInt(keyRepeat, 1).apply();
    }

    public void setShowMoreOptionsNotification() {
        final String key = mContext.getResources().getString(R.string.pref_key_show_more_options_notification);
        mPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void setShowDoctorNotification() {
        final String key = mContext.getResources().getString(R.string.pref_key_show_doctor_notification);
        mPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public void setShowNativeOnTypeClosed() {
        final String key = mContext.getResources().getString(R.string.pref_key_native_ad_close);
        mPrefs.edit().putBoolean(key, false).apply();
    }

    /**
     * Reads, adds one and writes, with no upper limit, so every count from 5 upward passes
     * isRepeatShowNativeOnType.
     */
    public void setRepeatShowNativeOnType() {
        final String key = mContext.getResources().getString(R.string.pref_key_native_ad_repeat);
        final int repeatCount = mPrefs.getInt(key, 0);
        mPrefs.edit().putInt(key, repeatCount + 1).apply();
    }

    public boolean getDataLibsInit() {
        return mDataLibsInit;
    }
    /**
     * Storage and the cache are updated together; the change listener also reloads the same value
     * through sKeys.
     */
    public void setDataLibsInit(final boolean init) {
        mDataLibsInit = init;
        final String key = mContext.getResources().getString(R.string.pref_key_data_libs_init);
        mPrefs.edit().putBoolean(key, init).apply();
    }
    public boolean getEmailConsent() {
        // When the user is flagged as outside the EU, consent counts as given without reading the
        // stored consent. getInstance returns this same object once initialize has run.
        if (RedrawPreferences.getInstance().getUserOutsideEU()) {
            return true;
        }
        final String key = mContext.getResources().getString(R.string.pref_key_email_consent);
        // Otherwise the stored consent is used, which defaults to false.
        return mPrefs.getBoolean(key, false);
    }
    public void setEmailConsent(final boolean consentValue) {
        final String key = mContext.getResources().getString(R.string.pref_key_email_consent);
        mPrefs.edit().putBoolean(key, consentValue).apply();
    }

    public boolean getUserOutsideEU() {
        final String key = mContext.getResources().getString(R.string.pref_key_user_eu);
        return mPrefs.getBoolean(key, false);
    }

    /**
     * Only ever stores true; no method here clears the flag.
     */
    public void setUserOutsideEU() {
        final String key = mContext.getResources().getString(R.string.pref_key_user_eu);
        mPrefs.edit().putBoolean(key, true).apply();
    }


    public boolean getAppThemeApplied() {
        return mAppThemeApplied;
    }

    /**
     * Storage and the cache are updated together; the sKeys reload then sets the same value and
     * notifies listeners.
     */
    public void setAppThemeApplied(final boolean appThemeApplied) {
        mAppThemeApplied = appThemeApplied;
        final String key = mContext.getResources().getString(R.string.pref_key_app_theme_applied);
        mPrefs.edit().putBoolean(key, appThemeApplied).apply();
    }

    /**
     * A shared preference change listener, used to notify event listeners on change.
     */
    private class SharedPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Translates the key string into its resource id and reloads that value; keys outside
         * sKeys become 0 and are dropped by loadPreference.
         */
        @Override
        @SuppressWarnings("UnusedParameters")
        public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
            // get the resource key from the string key
            final int keyRes = getKeyResFromString(key);
            // load the new pref
            loadPreference(keyRes);
        }
    }
}
