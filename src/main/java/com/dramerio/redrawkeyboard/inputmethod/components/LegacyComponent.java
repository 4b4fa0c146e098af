/*
 * Keyboard component for the input method service that puts the selected language's custom subtype
 * in place, passes menu, translate and encryption view callbacks to the keyboard switcher, and
 * computes the touchable and visible insets. onCreate fills a static locale-to-extra-value map
 * from a resource array and registers for preference changes. createSubtype reads that map.
 * onStartInput registers the subtype and posts a delayed switch to it through the shared Handler.
 * onDestroy unregisters and cancels the runnable held in mRunnable. Encryption and link insertion
 * read the focused editor through the current InputConnection and return early when it or its
 * extracted text is unavailable.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.google.api.services.drive.model.File;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.AppendLinkListener;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.GoogleRequestsListener;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

public class LegacyComponent extends RedrawKeyboardComponent implements BaseGoogleKeyboardView.Listener, GoogleRequestsListener, RedrawSuggestionStripView.TranslateListener, AppendLinkListener, RedrawPreferences.Listener {

    /**
     * Pixels added below the input view's height when setting the bottom of the touchable region
     * in onComputeInsets.
     */
    private static final int EXTENDED_TOUCHABLE_REGION_HEIGHT = 100;


    /**
     * Created in the constructor with no Looper argument, so it posts to the constructing thread's
     * looper. switchToLangSubtype posts through it and onDestroy removes from it.
     */
    private Handler mHandler;
    private boolean mIsTimerRunning;
    /**
     * Holds the most recent subtype-switch task from switchToLangSubtype so that onDestroy can
     * remove it if it has not run yet.
     */
    private Runnable mRunnable;
    private int mCursorPositionBeforeTranslate;
    private String mTextToTranslate;
    private int mCursorPositionBeforeEncrypt;
    private String mTextToEncrypt;

    /**
     * Static and shared by every instance. onCreate fills it, and createSubtype reads it. Until
     * onCreate has run, or for a locale with no entry, a lookup yields null.
     */
    private static final HashMap<String, String> sLocaleToExtraValue = new HashMap<String, String>();

    public LegacyComponent(RedrawInputMethodService service) {
        super(service);
        mHandler = new Handler();
    }

    /**
     * Uses the selected language's locale, or "en" when no language is selected. Below API 19 it
     * calls the positional InputMethodSubtype constructor; otherwise it uses the builder. Both
     * paths set the app name, the "keyboard" mode, not auxiliary and overriding the implicitly
     * enabled subtype. The extra value may be null.
     */
    public static InputMethodSubtype createSubtype(Context context) {
        final String locale;
        if(LanguageManager.getInstance().getSelectedLanguage() != null) {
            locale = LanguageManager.getInstance().getSelectedLanguage().getLocale();
        }
        else {
            locale = "en";
        }

        final String languageExtraValue = getLayoutSetExtraForLocale(locale);
        if (Build.VERSION.SDK_INT < 19 /* KITKAT */) {
            return new InputMethodSubtype(
                    R.string.app_name,
                    0,
                    locale,
                    "keyboard",
                    languageExtraValue,
                    false,  // isAuxiliary
                    true /* overridesImplicitlyEnabledSubtype */);
        } else {
            return new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setIsAsciiCapable(true)
                    .setOverridesImplicitlyEnabledSubtype(true)
                    .setSubtypeLocale(locale)
                    .setSubtypeMode("keyboard")
                    .setSubtypeNameResId(R.string.app_name)
                    .setSubtypeExtraValue(languageExtraValue)
                    .setIsAuxiliary(false)
                    .build();
        }
    }

    /**
     * Returns the mapped extra value, or null when the locale has no pair in the map.
     */
    private static String getLayoutSetExtraForLocale(String locale) {
        return sLocaleToExtraValue != null ?
                sLocaleToExtraValue.get(locale)
                : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the array holds locale / extra value pairs
        final String[] localeToExtraValueMapping = getContext().getResources().getStringArray(
                R.array.subtype_locale_to_extra_value_map);
        // Reads entries two at a time as locale then extra value. The i + 1 bound drops a trailing
        // unpaired entry: with 5 entries, pairs (0,1) and (2,3) are read and index 4 is ignored.
        // When a locale repeats, put keeps the later value.
        for (int i = 0; i + 1 < localeToExtraValueMapping.length; i += 2) {
            final String locale = localeToExtraValueMapping[i];
            final String extraValue = localeToExtraValueMapping[i + 1];
            sLocaleToExtraValue.put(locale, extraValue);
        }

        // This component is added as a preference listener when it is created, and removed in
        // onDestroy.
        RedrawPreferences.getInstance().addListener(this);
    }


    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Runs on every input start, so the subtype follows the language selected at that moment.
        switchToLangSubtype();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // Reapplies the voice-key setting each time the input view is shown, so a settings change
        // takes effect on the next show.
        updateVoiceEnabled();
    }

    @Override
    public void onEvent(@Nonnull Event event) {
        super.onEvent(event);
    }

    @Override
    public void onTextInput(String rawText) {
        super.onTextInput(rawText);
    }

    @Override
    public void showIncognitoPopup() {
        getService().getKeyboardSwitcher().getMainKeyboardView().showIncognitoPopup();
    }

    @Override
    public void onShowKeyboardMenu() {
        // During onboarding or demo mode only a toast appears, and the menu does not open.
        if (RedrawInputMethodService.inOnBoarding() || RedrawInputMethodService.inDemoMode()) {
            Toast.makeText(getService(), getService().getString(R.string.kb_menu_not_available_toast), Toast.LENGTH_SHORT).show();
        } else {
            getService().getKeyboardSwitcher().onShowKeyboardMenu();
            // Cancels touches still in progress on the main keyboard view so they do not carry on
            // once the menu has replaced the layout.
            getService().getKeyboardSwitcher().getMainKeyboardView().cancelAllOngoingEvents();
        }
    }

    @Override
    public void onShowTranslateLanguagesKeyboard() {
        getService().getKeyboardSwitcher().onShowTranslateLanguagesKeyboard();
        getService().getKeyboardSwitcher().getMainKeyboardView().cancelAllOngoingEvents();
    }

    @Override
    public boolean onShowTranslateKeyboard() {
        return true;
    }

    @Override
    public void onShowTranslateNotActiveKeyboard() {
        getService().getKeyboardSwitcher().onShowTranslateNotActiveKeyboard();
        getService().getKeyboardSwitcher().getMainKeyboardView().cancelAllOngoingEvents();
    }

    @Override
    public void onCloseKeyboardExtensionView() {
        getService().getKeyboardSwitcher().setAlphabetKeyboard();
    }

    public void onCloseEncryptionMode() {
        getService().getKeyboardSwitcher().getSuggestionStripView().hideEncryptionLayout();
    }

    @Override
    public void onShowIncognitoDecryptedView() {
        getService().getKeyboardSwitcher().onShowIncognitoDecryptedLayout();
    }

    /**
     * Switches back to the alphabet keyboard first. The encrypt layout is shown only when
     * processTextToEncrypt found text before the cursor.
     */
    @Override
    public void onShowIncognitoEncryptView() {
        getService().getKeyboardSwitcher().setAlphabetKeyboard();
        boolean showLayout = processTextToEncrypt();
        if (showLayout) {
            getService().getKeyboardSwitcher().onShowIncognitoEncryptLayout();
        }
    }

    @Override
    public void onCloseIncognitoDecryptedView() {
        getService().getKeyboardSwitcher().onCloseIncognitoDecryptedView();
    }

    @Override
    public void onCloseIncognitoEncryptView() {
    }

    /**
     * Returns true whenever the encrypt view is showing after the optional show step, even if
     * processTextToEncrypt found no text. When encryption is enabled in preferences, the layout is
     * shown before that check, so the call always returns true.
     */
    @Override
    public boolean doEncryptText() {
        if (RedrawPreferences.getInstance().isEncryptionEnabled()) {
            getService().getKeyboardSwitcher().onShowIncognitoEncryptLayout();
        }
        if (getService().getKeyboardSwitcher().isShowingIncognitoEncryptView()) {
            processTextToEncrypt();
            return true;
        }
        return false;
    }


    @Override
    public boolean doTranslateText() {
        return false;
    }

    /**
     * Takes the text between the stored cursor position and the current selection start and passes
     * it to the suggestion strip. For example, selectionStart 12 and a stored position 5 give
     * length 7, so the 7 characters before the cursor are taken. A length of zero or less clears
     * the strip text and returns false. A missing connection or missing extracted text returns
     * false without touching the strip.
     */
    private boolean processTextToEncrypt() {
        final InputConnection inputConnection = getService().getCurrentInputConnection();
        if (inputConnection == null) {
            return false;
        }

        final ExtractedTextRequest emptyExtractedTextRequest = new ExtractedTextRequest();
        final ExtractedText extractedText = inputConnection.getExtractedText(
                emptyExtractedTextRequest, 0 /* flags */);
        if (extractedText == null) {
            return false;
        }
        final int lengthToEncrypt = extractedText.selectionStart - mCursorPositionBeforeTranslate;
        if (lengthToEncrypt > 0) {
            // Calls getCurrentInputConnection again rather than reusing the local connection.
            mTextToEncrypt = (String) getService().getCurrentInputConnection().getTextBeforeCursor(lengthToEncrypt, 0);
            getService().getKeyboardSwitcher().getSuggestionStripView().setTextToEncrypt(mTextToEncrypt);
            return true;
        } else {
            getService().getKeyboardSwitcher().getSuggestionStripView().setTextToEncrypt("");
            return false;
        }
    }


    /**
     * Starts from the input view height and subtracts the keyboard height from preferences and the
     * height of each optional strip or panel that the switcher reports as showing. The arrows
     * height and the ad layout height are then removed. Example: input 900, keyboard 600,
     * suggestions 100, ad 50 and nothing else shown gives a top bound of 150. The touchable region
     * then spans from (0,150) to (max width, 1000).
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        int inputHeight = getService().getKeyboardSwitcher().getInputView().getHeight();
        int keyboardHeight = RedrawPreferences.getInstance().getKeyboardHeight();
        int adLayoutHeight = getService().getKeyboardSwitcher().getInputView().getAdLayout().getHeight();

        int suggestionsHeight = 0;
        if (getService().getKeyboardSwitcher().isShowSuggestions()) {
            suggestionsHeight = getService().getKeyboardSwitcher().getSuggestionStripView().getHeight();
        }

        int emojiSuggestionHeight = 0;
        if (getService().getKeyboardSwitcher().isShowingEmojiSuggestions()) {
            emojiSuggestionHeight
                    = getService().getKeyboardSwitcher().getEmojiSuggestionStripView().getHeight();
        }

        int extLayoutHeight = 0;
        if (getService().getKeyboardSwitcher().isShowingGiphySearch()) {
            extLayoutHeight = getService().getKeyboardSwitcher().getInputView().getGiphyResultsRootView().getHeight();
        }

        int themeSearchHeight = 0;
        if (getService().getKeyboardSwitcher().isShowingThemeSearch()) {
            themeSearchHeight = getService().getKeyboardSwitcher().getInputView().getThemeSearchResultsRootView().getHeight();
        }

        int doctorExtLayoutHeight = 0;
        if (getService().getKeyboardSwitcher().isShowingDoctorFix()) {
            doctorExtLayoutHeight = getService().getKeyboardSwitcher().getInputView().getDoctorRootView().getHeight();
        }

        int numbersRowHeight = 0;
        if (getService().getKeyboardSwitcher().isShowingNumbersRow()) {
            numbersRowHeight = getService().getKeyboardSwitcher().getInputView().getNumbersView().getHeight();
        }

        int inputViewTopBound = inputHeight
                - keyboardHeight
                - suggestionsHeight
                - numbersRowHeight
                - emojiSuggestionHeight
                - extLayoutHeight
                - themeSearchHeight
                - doctorExtLayoutHeight;

        int googleKeyboardArrowsHeight = 0;
        if (getService().getKeyboardSwitcher().isShowingArrows()) {
            googleKeyboardArrowsHeight = getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }
        // The arrows height comes from a dimension resource rather than a measured view, and it
        // counts only while the switcher reports arrows showing.
        inputViewTopBound -= googleKeyboardArrowsHeight;

        inputViewTopBound -= adLayoutHeight;

        final int touchBoundsLeft = 0;
        final int touchBoundsTop = inputViewTopBound;
        final int touchBoundsRight = getService().getMaxWidth();
        final int touchBoundsBottom = (inputHeight + EXTENDED_TOUCHABLE_REGION_HEIGHT);

        // REGION mode makes the system use touchableRegion, so touches outside the computed
        // rectangle pass through to the app behind.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        outInsets.touchableRegion
                .set(touchBoundsLeft, touchBoundsTop, touchBoundsRight, touchBoundsBottom);

        // content area is above the view top bound.
        outInsets.contentTopInsets = inputViewTopBound;
        // visible area is also above the view top bound.
        outInsets.visibleTopInsets = inputViewTopBound;

        // Hands the final insets to the service's insets updater after all fields are set.
        getService().getInsetsUpdater().setInsets(outInsets);
    }

    /**
     * Registers this component as the listener of the suggestion strip, the translate language
     * view, the menu's Google page and the decrypted-encryption view. The switcher must already
     * have created each of them. The view passed in is used only to give its emoji view the
     * service.
     */
    @Override
    public void setInputView(RedrawInputView view) {
        getService().getKeyboardSwitcher().getSuggestionStripView().setTranslateListener(this);
        getService().getKeyboardSwitcher().getLangTranslateView().setListener(this);
        getService().getKeyboardSwitcher().getInputView().getMenuView().getGooglePage().setAppendLinkListener(this);
        getService().getKeyboardSwitcher().getEncryptionDecryptedView().setListener(this);
        view.getEmojiView().setInputMethodService(getService());
    }

    @Override
    public void onGoogleDocsComplete(List<File> driveItemList) {

    }

    @Override
    public void onGoogleSheetsComplete(List<File> driveItemList) {

    }

    @Override
    public void onGoogleDocsFailed() {

    }

    @Override
    public void onGoogleSheetsFailed() {

    }

    @Override
    public void onSignOutDocs() {

    }

    @Override
    public void onTranslateTextComplete(String translatedText, String originalLangDetection) {
        getService().getKeyboardSwitcher().getSuggestionStripView().setTextToTranslate(translatedText);
    }

    /**
     * A null list is ignored. Otherwise only the first translation is shown in the strip.
     */
    @Override
    public void onTranslateTextComplete(List<String> translatedText, String originalLangDetection) {
        if (translatedText != null) {
            String s = translatedText.get(0);
            getService().getKeyboardSwitcher().getSuggestionStripView().setTextToTranslate(s);
        }
    }

    /**
     * Does nothing for a null link, a missing connection, or an editor that returns no extracted
     * text. The extracted text is only used as that check.
     */
    @Override
    public void appendText(String link) {
        if (link == null) {
            return;
        }

        final InputConnection inputConnection = getService().getCurrentInputConnection();
        if (inputConnection == null) {
            return;
        }

        final ExtractedTextRequest emptyExtractedTextRequest = new ExtractedTextRequest();
        emptyExtractedTextRequest.token = 0;

        final ExtractedText extractedText = inputConnection.getExtractedText(
                emptyExtractedTextRequest, 0 /* flags */);
        if (extractedText == null) {
            return;
        }

        // Set the new text with the one from the link
        inputConnection.commitText(link, 1);
    }

    @Override
    public void onPreferenceChanged(int key) {
        // Returns early until the main keyboard view exists, so preference changes before that
        // have no effect here.
        if (getService().getKeyboardSwitcher().getMainKeyboardView() == null) return;
        // Only the swipe preference is handled. The three gesture flags are read from the current
        // SettingsValues rather than from the changed key.
        if (key == R.string.pref_key_swipe) {
            final SettingsValues currentSettingsValues = Settings.getInstance().getCurrent();
            getService().getKeyboardSwitcher().getMainKeyboardView().setGestureHandlingEnabledByUser(
                    currentSettingsValues.mGestureInputEnabled, currentSettingsValues.mGestureTrailEnabled,
                    currentSettingsValues.mGestureFloatingPreviewTextEnabled);
        }
    }

    private void updateVoiceEnabled() {
        final RedrawKeyboardView mainKeyboardView
                = getService().getKeyboardSwitcher().getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.setVoiceEnabled(
                    Settings.getInstance().getCurrent().mShowsVoiceInputKey);
        }
    }

    /**
     * Registers the subtype as an additional subtype right away and switches to it 200 ms later
     * using the window token captured now. A RuntimeException from the switch is swallowed. Each
     * call replaces mRunnable with the new task.
     */
    private void switchToLangSubtype() {
        final InputMethodSubtype subtype = createSubtype(getService());

        // The token is read before posting, so the delayed task uses the window token from the
        // time of this call.
        final IBinder token = getService().getWindow().getWindow().getAttributes().token;

        getService().getRichInputMethodManager().setAdditionalInputMethodSubtypes(new InputMethodSubtype[]{subtype});
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getService().getRichInputMethodManager().setInputMethodAndSubtype(token, subtype);
                } catch (RuntimeException e) {
                    // just trying to switch input method, no big deal if it crashes here
                }
            }
        };
        // postpone the switch by 200 ms
        mHandler.postDelayed(mRunnable, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate. The pending switch held in mRunnable is removed so
        // it does not run after destruction.
        RedrawPreferences.getInstance().removeListener(this);
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
