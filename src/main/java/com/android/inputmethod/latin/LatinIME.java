/*
 * Connects the input method service to the keyboard, the input logic and the dictionary; onCreate
 * builds them, and subclasses supply the keyboard switcher and stats. Each key becomes an Event
 * that goes first to InputLogic, which edits the field, then to the keyboard switcher, so shift
 * and mode follow the new text. Starting an input view reloads settings, the subtype's dictionary
 * and the keyboard, and empties the suggestion strip. An orientation change saves the keyboard
 * mode so the reload keeps it. Picked suggestions go back to InputLogic, and a null or empty list
 * shows a neutral strip.
 */
package com.android.inputmethod.latin;

import android.content.res.Configuration;
import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.InputPointers;
import com.android.inputmethod.latin.inputlogic.InputLogic;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.StatsUtils;

/**
 * The input method service: it takes the keys from the keyboard views, has the input logic edit
 * the text field, and keeps the keyboard and the suggestion strip in step with the field.
 */
public abstract class LatinIME extends InputMethodService
        implements KeyboardActionListener, SuggestionStripView.Listener {

    // Set for each input view from the editor's extras: the app's keyboard demo and onboarding.
    protected static boolean mDemoMode;
    protected static boolean mOnBoardingMode;

    public RichInputMethodManager mRichImm;
    private DictionaryFacilitator mDictionaryFacilitator;
    private InputLogic mInputLogic;
    private InsetsUpdater mInsetsUpdater;
    /**
     * The orientation seen last, so onConfigurationChanged can tell an orientation change from
     * other configuration changes.
     */
    private int mLastOrientation;

    public static boolean inDemoMode() {
        return mDemoMode;
    }

    public static boolean inOnBoarding() {
        return mOnBoardingMode;
    }

    /**
     * Subclasses supply these, and they must be ready once initKeyboardSwitcher and initStatsUtils
     * have run in onCreate.
     */
    public abstract KeyboardSwitcher getKeyboardSwitcher();

    public abstract StatsUtils getStatsUtils();

    protected abstract void initKeyboardSwitcher();

    protected abstract void initStatsUtils();

    public InputLogic getInputLogic() {
        return mInputLogic;
    }

    public InsetsUpdater getInsetsUpdater() {
        return mInsetsUpdater;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: InputLogic receives the dictionary facilitator, and stats are created
        // before getStatsUtils is first used a few lines below.
        mRichImm = new RichInputMethodManager(this);
        mDictionaryFacilitator = new DictionaryFacilitator(this);
        mInputLogic = new InputLogic(this, mDictionaryFacilitator);
        mLastOrientation = getResources().getConfiguration().orientation;
        initKeyboardSwitcher();
        initStatsUtils();
        getStatsUtils().onCreate(Settings.getInstance().getCurrent(), mRichImm);
    }

    @Override
    public View onCreateInputView() {
        getStatsUtils().onCreateInputView();
        // Reads the hardware acceleration flag from the IME window and passes it to the switcher
        // that builds the view.
        final boolean hardwareAccelerated = (getWindow().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        return getKeyboardSwitcher().onCreateInputView(hardwareAccelerated);
    }

    @Override
    public void setInputView(final View view) {
        super.setInputView(view);
        // Each new input view gets a new InsetsUpdater, which installs itself as that view's
        // outline provider.
        mInsetsUpdater = new InsetsUpdater(view);
    }

    @Override
    public void onStartInput(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        onStartInputInternal(editorInfo, restarting);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        onStartInputViewInternal(editorInfo, restarting);
    }

    @Override
    public void onFinishInputView(final boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        onFinishInputViewInternal(finishingInput);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        onFinishInputInternal();
    }

    protected void onStartInputInternal(final EditorInfo editorInfo, final boolean restarting) {
        // Also called from onStartInputViewInternal, so the input logic restarts again when the
        // view is shown.
        mInputLogic.startInput();
    }

    protected void onStartInputViewInternal(final EditorInfo editorInfo, final boolean restarting) {
        // Settings are loaded for this editor before anything reads getCurrent(), because the
        // keyboard load, auto-caps and gesture options below read them.
        Settings.getInstance().loadSettings(editorInfo);
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        getStatsUtils().onLoadSettings(settingsValues);
        // Starts a background load only when the locale changed; suggestions stay empty until it
        // finishes.
        mDictionaryFacilitator.resetDictionaries(mRichImm.getCurrentSubtypeLocale());
        mInputLogic.startInput();

        final KeyboardSwitcher switcher = getKeyboardSwitcher();
        // The keyboard comes up already matching the current auto-caps state.
        switcher.loadKeyboard(editorInfo, settingsValues, getCurrentAutoCapsState(),
                getCurrentRecapitalizeState());
        final MainKeyboardView mainKeyboardView = switcher.getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.setGestureHandlingEnabledByUser(settingsValues.mGestureInputEnabled,
                    settingsValues.mGestureTrailEnabled,
                    settingsValues.mGestureFloatingPreviewTextEnabled);
        }
        setNeutralSuggestionStrip();

        // Integer.MAX_VALUE / 2 asks for as much text as the editor will give; only its length is
        // used, for stats.
        final CharSequence textBeforeCursor = mInputLogic.mConnection.getTextBeforeCursor(
                Integer.MAX_VALUE / 2);
        // Null text counts as length 0; the dictionary flag may still be false here while the
        // background load runs.
        getStatsUtils().onStartInputView(textBeforeCursor == null ? 0 : textBeforeCursor.length(),
                getResources().getConfiguration().orientation,
                mDictionaryFacilitator.hasAtLeastOneInitializedMainDictionary());
    }

    protected void onFinishInputViewInternal(final boolean finishingInput) {
        cleanupInternalStateForFinishInput();
        getStatsUtils().onFinishInputView();
    }

    protected void onFinishInputInternal() {
        final MainKeyboardView mainKeyboardView = getKeyboardSwitcher().getMainKeyboardView();
        if (mainKeyboardView != null) {
            // The view is null if no input view was created, so cancelling is skipped then.
            mainKeyboardView.cancelAllOngoingEvents();
        }
    }

    public void cleanupInternalStateForFinishInput() {
        mInputLogic.finishInput();
    }

    @Override
    public void onConfigurationChanged(final Configuration conf) {
        // The keyboard is loaded again for the new orientation; its mode is kept across.
        if (mLastOrientation != conf.orientation) {
            mLastOrientation = conf.orientation;
            if (getKeyboardSwitcher().getMainKeyboardView() != null) {
                // Saved only when a keyboard view exists, and before super handles the change, so
                // the state comes from the keyboard still shown.
                getKeyboardSwitcher().saveKeyboardState();
            }
        }
        super.onConfigurationChanged(conf);
    }

    /** The system switched to the subtype of the language chosen: its dictionary is loaded. */
    @Override
    protected void onCurrentInputMethodSubtypeChanged(final InputMethodSubtype subtype) {
        // Wraps the subtype to get its locale; resetDictionaries does nothing if that locale is
        // already loaded.
        mDictionaryFacilitator.resetDictionaries(new RichInputMethodSubtype(subtype).getLocale());
    }

    public int getCurrentAutoCapsState() {
        return mInputLogic.getCurrentAutoCapsState(Settings.getInstance().getCurrent());
    }

    /**
     * This keyboard has no recapitalization (shift over a selection), so it is never in one of its
     * modes.
     */
    public int getCurrentRecapitalizeState() {
        return -1;
    }

    public boolean shouldShowLanguageSwitchKey() {
        return Settings.getInstance().getCurrent().mShowsLanguageSwitchKey;
    }

    public void switchToNextSubtype() {
        // false means switching among all input methods, not only this one's subtypes.
        switchToNextInputMethod(false);
    }

    /**
     * The text is edited first, so the keyboard state reads the auto-caps state after this key;
     * for example, a one-shot shift ends after the letter it capitalized.
     */
    public void onEvent(final Event event) {
        mInputLogic.onCodeInput(Settings.getInstance().getCurrent(), event);
        getKeyboardSwitcher().onEvent(event, getCurrentAutoCapsState(),
                getCurrentRecapitalizeState());
    }

    //region KeyboardActionListener
    @Override
    public void onCodeInput(final int codePoint, final int x, final int y,
            final boolean isKeyRepeat) {
        // Negative codes are the functional keys (Constants.CODE_*).
        onEvent(codePoint > 0
                ? Event.createSoftwareKeypressEvent(codePoint, Event.NOT_A_KEY_CODE, x, y, isKeyRepeat)
                : Event.createSoftwareKeypressEvent(Event.NOT_A_CODE_POINT, codePoint, x, y, isKeyRepeat));
    }

    @Override
    public void onTextInput(final String text) {
        // Multi-character output, such as a more key with output text, is sent as one event with
        // code CODE_OUTPUT_TEXT.
        onEvent(Event.createSoftwareTextEvent(text, Constants.CODE_OUTPUT_TEXT));
    }

    @Override
    public boolean onCustomRequest(final int requestCode) {
        // Every request code gets false; none is handled here.
        return false;
    }

    @Override
    public void onCancelInput() {
    }

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount,
            final boolean isSinglePointer) {
    }

    @Override
    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    @Override
    public void onStartBatchInput() {
    }

    @Override
    public void onUpdateBatchInput(final InputPointers batchPointers) {
    }

    @Override
    public void onEndBatchInput(final InputPointers batchPointers) {
    }

    @Override
    public void onCancelBatchInput() {
    }

    @Override
    public void onFinishSlidingInput() {
    }
    //endregion

    public void onSwipeInput(final String swipe) {
    }

    public boolean doTranslateText() {
        return false;
    }

    public boolean doEncryptText() {
        return false;
    }

    //region Suggestions
    @Override
    public void pickSuggestionManually(final SuggestedWords.SuggestedWordInfo suggestionInfo) {
        // Hands the picked word and the current settings to InputLogic.
        mInputLogic.onPickSuggestionManually(Settings.getInstance().getCurrent(), suggestionInfo);
    }

    public void showSuggestionStrip(final SuggestedWords suggestedWords) {
        // A null or empty list shows the neutral strip, so along this path the strip never
        // receives null.
        if (suggestedWords == null || suggestedWords.isEmpty()) {
            setNeutralSuggestionStrip();
        } else {
            setSuggestedWords(suggestedWords);
        }
    }

    public void setNeutralSuggestionStrip() {
        setSuggestedWords(SuggestedWords.getEmptyInstance());
    }

    public void setSuggestedWords(final SuggestedWords suggestedWords) {
        final SuggestionStripView stripView = getKeyboardSwitcher().getSuggestionStripView();
        // With no strip view yet, the words are dropped.
        if (stripView != null) {
            stripView.setSuggestions(suggestedWords, isRtl());
        }
    }

    private boolean isRtl() {
        // Direction follows the subtype's locale, not the editor's text; for example, an Arabic or
        // Hebrew subtype lays the strip out right to left.
        return TextUtils.getLayoutDirectionFromLocale(mRichImm.getCurrentSubtypeLocale())
                == View.LAYOUT_DIRECTION_RTL;
    }
    //endregion

    /**
     * Keeps the input view's outline (and so its shadow) to the part of it that is shown.
     */
    public static final class InsetsUpdater extends ViewOutlineProvider {
        private final View mView;
        /**
         * Stays -1 until the first setInsets, and getOutline clamps it to 0, so until then the
         * outline covers the whole view.
         */
        private int mLastVisibleTopInsets = -1;

        InsetsUpdater(final View view) {
            mView = view;
            view.setOutlineProvider(this);
        }

        public void setInsets(final InputMethodService.Insets insets) {
            // Only a changed top inset invalidates the outline, so insets computed again with the
            // same top cause no redraw.
            if (insets.visibleTopInsets != mLastVisibleTopInsets) {
                mLastVisibleTopInsets = insets.visibleTopInsets;
                mView.invalidateOutline();
            }
        }

        @Override
        public void getOutline(final View view, final Outline outline) {
            // The outline starts at the visible top: with visibleTopInsets 120 on a view 400 high,
            // it spans y 120 to 400.
            outline.setRect(0, Math.max(0, mLastVisibleTopInsets), view.getWidth(), view.getHeight());
        }
    }
}

