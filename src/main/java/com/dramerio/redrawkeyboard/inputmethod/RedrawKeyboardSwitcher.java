/*
 * Manages the keyboard's input view: it inflates a RedrawInputView, hands out its sub-views, and
 * switches which panel is shown over the main keys. The panels are the numbers row, emoji
 * palettes, the menu, the translate-languages view, the decrypted-message view, and giphy or theme
 * search in the suggestion strip. RedrawKeyboardState is created with this switcher as its
 * RedrawSwitchActions, so state changes call back into the set*Keyboard methods here, which reveal
 * or hide panels with VisualUtils animations and then notify registered listeners. Static flags
 * (sCurrentPage, sIsFromKeyboardMenu, sIsFromStickers, mStickersScreenSet) together with
 * RedrawKeyboardState.sRestoreState decide whether a panel animates in or appears at once with its
 * saved position. onCreateInputView must run before most other calls, because many of them
 * dereference mInputView without checking it. Preference changes and window show/hide events
 * adjust the theme, text sizes and consent layout.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.KeyboardTextsSet;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEncryptionDecryptedView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Listens to RedrawPreferences for theme and font-size changes and to RedrawInputMethodService for
 * keyboard events; it registers with both in the constructor and acts as the switch-action target
 * of its own RedrawKeyboardState.
 */
public class RedrawKeyboardSwitcher extends KeyboardSwitcher
        implements RedrawPreferences.Listener, RedrawKeyboardState.RedrawSwitchActions,
                   RedrawInputMethodService.KeyboardListener
{
    /**
     * Callback run by notifiyStateChanged after the menu, translate-languages, giphy search, theme
     * search or decrypted view has been set.
     */
    public interface Listener {
        void onKeyboardStateChanged();
    }
    /**
     * Log tag, used when loading a keyboard layout fails in loadKeyboard.
     */
    private static final String TAG = RedrawKeyboardSwitcher.class.getSimpleName();

    private final RedrawInputMethodService mService;
    /**
     * Built with this switcher as its action target, so switching decisions made in the state come
     * back here as set*Keyboard calls.
     */
    private final RedrawKeyboardState mState;

    /**
     * Null until onCreateInputView inflates it; the view getters test for null, but many panel
     * methods dereference it directly and need the view to exist.
     */
    private RedrawInputView mInputView;
    /**
     * Loaded once in the constructor from the first keyboard of a freshly built layout set, and
     * passed to the emoji palettes each time they start.
     */
    final public KeyboardIconsSet mIconsSet;

    /**
     * Its locale is set in loadKeyboard, and setEmojiKeyboard reads the back-to-alphabet key label
     * from it.
     */
    private final KeyboardTextsSet mKeyboardTextsSet = new KeyboardTextsSet();

    /**
     * Emoji category saved in saveKeyboardState and restored by setEmojiKeyboard when
     * RedrawKeyboardState.sRestoreState is set.
     */
    private int mLastEmojiCategory;
    /**
     * Menu pager position saved in saveKeyboardState and restored by setMenuKeyboard in the
     * restore case.
     */
    private int mLastMenuCategory;
    /**
     * True while a hide animation runs; hideView drops new hide requests until the animation-end
     * listener clears it.
     */
    private boolean isClosing;

    /**
     * Menu tab selected whenever the input view is created; setAlphabetKeyboard resets it to
     * SETTINGS.
     */
    public static NewRedrawMenuKeyboardView.Page sCurrentPage;
    /**
     * When set, onStartInputView makes the menu panel visible again.
     */
    public static boolean sIsFromKeyboardMenu;
    /**
     * When set, onStartInputView opens the emoji view at the last sticker subcategory, and
     * setEmojiKeyboard shows the emoji view without the reveal animation.
     */
    public static boolean sIsFromStickers;
    /**
     * Set after the sticker screen has been opened; the next onStartInputView clears it and
     * sIsFromStickers, so the sticker screen opens for one start only.
     */
    public static boolean mStickersScreenSet;

    // these all handle hiding keyboard when user taps on button inside extension keyboard
    // it handles back button setup and click listeneres in all keyboard extension
    // note: emojis are handled locally in their own class

    // TODO: see if we actually need to weak reference for our purpose
    private WeakList<Listener> mListeners = new WeakArrayList<>();
    /**
     * No duplicate check: a listener added twice is notified twice until it is removed twice.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }
    /**
     * Matches by reference identity and removes only the first match, then stops.
     */
    public void removeListener(Listener listener) {
        for (Iterator<Listener> it = mListeners.iterator(); it.hasNext(); ) {
            Listener otherListener = it.next();
            if (otherListener == listener) {
                it.remove();
                return;
            }
        }
    }
    /**
     * Run at the end of each panel-setting action so that listeners can react to the new visible
     * panel.
     */
    private void notifiyStateChanged() {
        for (final Listener l : mListeners)
            l.onKeyboardStateChanged();
    }

    /**
     * Click handler for the suggestion strip's translate back button: it closes the translate and
     * giphy search layouts in the strip, then clears the state's alphabet flag.
     */
    private OnClickListener mResetToAlphabetKeyboard = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getSuggestionStripView().hideTranslateLayout();
            getSuggestionStripView().hideGiphySearchLayout();

            mState.resetAlphabetKeyboardFlag();
        }
    };

    /**
     * Click handler for the translate-languages view's back button: it lets that view's own
     * listener close the extension before clearing the alphabet flag.
     */
    private OnClickListener mResetToAlphabetLang = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getLangTranslateView().getListener().onCloseKeyboardExtensionView();

            mState.resetAlphabetKeyboardFlag();
        }
    };

    /**
     * Performs the same steps as mResetToAlphabetKeyboard: it hides the translate and giphy search
     * layouts, then clears the alphabet flag.
     */
    private OnClickListener mResetToAlphabetTranslateNotActive = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getSuggestionStripView().hideTranslateLayout();
            getSuggestionStripView().hideGiphySearchLayout();

            mState.resetAlphabetKeyboardFlag();
        }
    };

    /**
     * Click handler for the decrypt close button: it hides the strip's translate and giphy layouts
     * and closes the decrypted view through its listener before clearing the flag.
     */
    private OnClickListener mResetToAlphabetDecrypt = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getSuggestionStripView().hideTranslateLayout();
            getSuggestionStripView().hideGiphySearchLayout();
            getEncryptionDecryptedView().getListener().onCloseKeyboardExtensionView();

            mState.resetAlphabetKeyboardFlag();
        }
    };

    /**
     * loadIconsSet needs the theme context and current subtype from the superclass, so it must run
     * after super(service).
     */
    public RedrawKeyboardSwitcher(final RedrawInputMethodService service) {
        super(service);
        mService = service;
        mState = new RedrawKeyboardState(this);
        mIconsSet = loadIconsSet();

        RedrawPreferences.getInstance().addListener(this);
        RedrawInputMethodService.addListener(this);
    }

    @Override
    public View onCreateInputView(final boolean isHardwareAccelerated) {
        // Inflated without a parent; the service attaches the returned view. Each step that
        // follows needs this view to exist.
        mInputView = RedrawInputView.inflate(getThemeContext(), null);
        setHardwareAccelerated(isHardwareAccelerated);

        // Selects the saved menu tab and wires the service as listener of the keyboard views
        // before the theme and button handlers are applied.
        setViewsListeners();
        updateKeyboardTheme();
        // Attaches the back and close button handlers; it dereferences the inflated sub-views
        // directly.
        resetToAlphaKeyboard();

        return mInputView;
    }

    public RedrawInputView getInputView() {
        return mInputView;
    }

    @Override
    public RedrawKeyboardView getMainKeyboardView() {
        // This and the other view getters below return null instead of throwing when no input view
        // has been created yet.
        return mInputView != null ? mInputView.getKeyboardView() : null;
    }

    @Override
    public RedrawSuggestionStripView getSuggestionStripView() {
        return mInputView != null ? mInputView.getSuggestionStripView() : null;
    }

    @Override
    public RedrawEmojiSuggestionStripView getEmojiSuggestionStripView() {
        return mInputView != null ? mInputView.getEmojiSuggestionStripView() : null;
    }

    @Override
    public KeyboardView getNumbersView() {
        return mInputView != null ? mInputView.getNumbersView() : null;
    }

    public NewRedrawMenuKeyboardView getMenuKeyboardView() {
        return mInputView != null ? mInputView.getMenuView() : null;
    }

    public TranslateLanguagesKeyboardView getLangTranslateView() {
        return mInputView != null ? mInputView.getTranslateLanguagesView() : null;
    }

    public RedrawEncryptionDecryptedView getEncryptionDecryptedView() {
        return mInputView != null ? mInputView.getEncryptionDecryptedView() : null;
    }

    /**
     * True only if the input view and suggestion strip exist and the strip's translate layout is
     * visible.
     */
    public boolean isShowingTranslateView() {
        return mInputView != null
                && mInputView.getSuggestionStripView() != null
                && mInputView.getSuggestionStripView().isTranslateLayoutVisible();
    }

    // TODO: are there places calling this that should instead be calling ShowingEmojiPalette?
    public boolean isShowingEmojiSuggestions() {
        final View emojiStrip = getEmojiSuggestionStripView();
        return emojiStrip != null && emojiStrip.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingGiphySearch() {
        // Requires onCreateInputView to have run, since getInputView() is used without a null
        // check; the same holds for the other isShowing checks below.
        final View giphyResultsRootView = getInputView().getGiphyResultsRootView();
        return giphyResultsRootView != null && giphyResultsRootView.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingThemeSearch() {
        final View themeSearchResultsRootView = getInputView().getThemeSearchResultsRootView();
        return themeSearchResultsRootView != null && themeSearchResultsRootView.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingDoctorFix() {
        final View doctorRootView = getInputView().getDoctorRootView();
        return doctorRootView != null && doctorRootView.getVisibility() == View.VISIBLE;
    }

    // TODO: similar discussion as for isShowingEmojiSuggestions
    public boolean isShowSuggestions() {
        final View suggestionsStripView = getInputView().getSuggestionStripView();
        return suggestionsStripView != null && suggestionsStripView.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingNumbersRow() {
        // Expects both the input view and its numbers view to exist, since the visibility is read
        // before the null test.
        final View numbersView = getInputView().getNumbersView();

        final int visibility = numbersView.getVisibility();
        return numbersView != null && visibility == View.VISIBLE;
    }

    public boolean isShowingArrows() {
        final View arrowsView = getInputView().getArrowsView();
        final int visibility = arrowsView.getVisibility();
        return arrowsView != null && visibility == View.VISIBLE;
    }

    public boolean isShowingIncognitoEncryptView() {
        final RedrawSuggestionStripView stripView = getInputView().getSuggestionStripView();
        return stripView != null && stripView.isEncryptionLayoutVisible();
    }

    /**
     * Reports overlap whenever the menu panel is visible, whatever the numbers row's own
     * visibility.
     */
    public boolean isNumbersRowOverlapped() {
        return mInputView.getMenuView().getVisibility() == View.VISIBLE;
    }

    /**
     * Applies a per-app theme when the current editor's package is a key in
     * ThemeManager.mAppThemes, and records that in preferences so onWindowHidden can restore the
     * user's theme.
     */
    public void onWindowShown() {
        // TODO: investigate what exactly throws here, if anything
        try {
            // Map keys are unique, so at most one entry can match the package name.
            for (Map.Entry<String, Integer> entry : ThemeManager.mAppThemes.entrySet()) {
                if (entry.getKey().equals(mService.getCurrentInputEditorInfo().packageName)) {
                    ThemeManager.getInstance().selectAppTheme(entry.getValue());
                    RedrawPreferences.getInstance().setAppThemeApplied(true);
                }
            }

            // Runs before the mInputView null check; if the strip is missing, the resulting
            // exception is caught below and the consent-layout update is skipped.
            getSuggestionStripView().showMoreOptionsNotification();

            if (mInputView != null) {
                // the consent layout stays visible until the data libraries are initialized
                final ViewGroup gdprLayout
                        = (ViewGroup) mInputView.findViewById(R.id.gdpr_root_view);

                // The consent layout is shown until the data libraries are marked initialized, and
                // hidden after that.
                if (!RedrawPreferences.getInstance().getDataLibsInit()) {
                    if (gdprLayout != null)
                        gdprLayout.setVisibility(View.VISIBLE);
                } else {
                    if (gdprLayout != null)
                        gdprLayout.setVisibility(View.GONE);
                }

            }
        } catch (final Throwable e) {
            // Any failure in the steps above is reported to Crashlytics instead of reaching the
            // input method service.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onWindowHidden() {
        // Restores the chosen theme only when an app theme was applied, and clears the flag so the
        // restore happens once.
        if (RedrawPreferences.getInstance().getAppThemeApplied()) {
            ThemeManager.getInstance().selectTheme(ThemeManager.getInstance().getCurrentThemeDescription());
            RedrawPreferences.getInstance().setAppThemeApplied(false);
        }

        if (mInputView != null && mInputView.getAdLayout() != null) {
            // Clears any ad views so nothing from the previous window remains.
            mInputView.getAdLayout().removeAllViews();
        }

        if (getSuggestionStripView() != null) {
            // Closes theme search and the floating options so the next show starts without them.
            getSuggestionStripView().hideThemeSearchLayout();
            getSuggestionStripView().hideFabOptions();
        }
    }

    @Override
    public void loadKeyboard(final EditorInfo editorInfo, final SettingsValues settingsValues,
            final int currentAutoCapsState, final int currentRecapitalizeState) {
        // Main keys and numbers row get identical layout parameters, so the numbers row follows
        // the same subtype, voice-key and split settings.
        getMainKeyboardView().setKeyboardLayoutParams((new KeyboardLayoutParams.Builder())
                .setEditorInfo(editorInfo)
                .setSubtype(getCurrentSubtype())
                .setVoiceInputKeyEnabled(settingsValues.mShowsVoiceInputKey)
                .setLanguageSwitchKeyEnabled(mService.shouldShowLanguageSwitchKey())
                .setSplitLayoutEnabledByUser(settingsValues.mIsSplitKeyboardEnabled)
                .build());

        ((RedrawNumbersView) getNumbersView()).setKeyboardLayoutParams((new KeyboardLayoutParams.Builder())
                .setEditorInfo(editorInfo)
                .setSubtype(getCurrentSubtype())
                .setVoiceInputKeyEnabled(settingsValues.mShowsVoiceInputKey)
                .setLanguageSwitchKeyEnabled(mService.shouldShowLanguageSwitchKey())
                .setSplitLayoutEnabledByUser(settingsValues.mIsSplitKeyboardEnabled)
                .build());

        final Resources res = getThemeContext().getResources();
        // Width comes from the default resource value and height from the user's stored keyboard
        // height.
        mInputView.setKeyboardGeometry(ResourceUtils.getDefaultKeyboardWidth(res),
                RedrawPreferences.getInstance().getKeyboardHeight());

        // The numbers row appears only on the alphabet keyboard with the preference on; for
        // example, a symbols keyboard hides it even when the preference is enabled.
        if (getMainKeyboardView().isAlphabetKeyboard()) {
            if (RedrawPreferences.getInstance().isNumbersRowEnabled()) {
                showNumbersRow();
            } else {
                hideNumbersRow();
            }
        } else {
            hideNumbersRow();
        }

        if (RedrawPreferences.getInstance().isArrowsEnabled()) {
            // With arrows on, the menu geometry is recomputed from the preference rather than from
            // the row's actual visibility; for example, a symbols keyboard with the numbers
            // preference on is refreshed with false by hideNumbersRow and then with true here.
            mInputView.refreshMenuGeometry(RedrawPreferences.getInstance().isNumbersRowEnabled());
        } // TODO: else?
        
        // Main and numbers views receive the same four font sizes, read from preferences on each
        // load.
        getMainKeyboardView().setKeyboardTextSizes(
                new KeyboardTextSizes(RedrawPreferences.getInstance().getCharKeyFontSize(),
                                      RedrawPreferences.getInstance().getLabelKeyFontSize(),
                                      RedrawPreferences.getInstance().getHintFontSize(),
                                      RedrawPreferences.getInstance().getKeyPreviewFontSize()));

        ((RedrawNumbersView)getNumbersView()).setKeyboardTextSizes(
                new KeyboardTextSizes(RedrawPreferences.getInstance().getCharKeyFontSize(),
                                      RedrawPreferences.getInstance().getLabelKeyFontSize(),
                                      RedrawPreferences.getInstance().getHintFontSize(),
                                      RedrawPreferences.getInstance().getKeyPreviewFontSize()));

        try {
            // If the state throws a layout-set exception, setLocale is skipped too; the failure is
            // only logged and loading goes on without an error.
            mState.onLoadKeyboard(currentAutoCapsState, currentRecapitalizeState);
            mKeyboardTextsSet.setLocale(mRichImm.getCurrentSubtypeLocale(), getThemeContext());
        } catch (final KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w(TAG, "loading keyboard failed: " + e.mKeyboardId, e.getCause());
        }
    }

    @Override
    public void saveKeyboardState() {
        // Lets the superclass save its state first, then records the emoji category and menu pager
        // position for a later restore.
        super.saveKeyboardState();
        mLastEmojiCategory = mInputView.getEmojiView().getLastCategoryState();
        mLastMenuCategory  = mInputView.getMenuView().getmCurrentPagerPosition();
    }

    // TODO: get rid of this as a RedrawSwitchActions
    @Override
    public void setEmojiKeyboard() {
        // Giphy results and the doctor panel are cleared first so that only the emoji view shows
        // over the keys.
        mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
        mInputView.getDoctorRootView().setVisibility(View.GONE);

        // Three cases: the sticker flow shows the view at once, a restore shows it at once with
        // the saved category, and otherwise it is revealed from its bottom centre; for a 1080 by
        // 600 view the focus is (540, 600).
        if (sIsFromStickers) {
            mInputView.getEmojiView().setVisibility(View.VISIBLE);
        } else if (RedrawKeyboardState.sRestoreState) {
            mInputView.getEmojiView().setVisibility(View.VISIBLE);
            mInputView.getEmojiView().setLastCategoryState(mLastEmojiCategory);
        } else {
            showView(mInputView.getEmojiView(),
                    mInputView.getEmojiView().getWidth() / 2,
                    mInputView.getEmojiView().getHeight());
        }

        // The palettes start in every case, with the localized back-to-alphabet label, the main
        // keyboard's key visuals and the shared icon set.
        mInputView.getEmojiView().startEmojiPalettes(
                mKeyboardTextsSet.getText("keylabel_to_alpha"),
                    mInputView.getKeyboardView().getKeyVisualAttribute(),
                    mIconsSet);
    }

    @Override
    protected void setKeyboard(int keyboardId) {
        final SettingsValues settingsValues = Settings.getInstance().getCurrent();
        // The frame is reset before the element id is applied, so any open extension panel starts
        // hiding as the new keyboard appears.
        setMainKeyboardFrame(settingsValues);

        getMainKeyboardView().setKeyboardElementId(keyboardId);
        getMainKeyboardView().setKeyPreviewPopupEnabled(settingsValues.mKeyPreviewPopupOn,
                settingsValues.mKeyPreviewPopupDismissDelay);

        // The numbers row mirrors the element id and preview-popup settings only on the alphabet
        // keyboard with the row enabled; otherwise it is hidden.
        if (getMainKeyboardView().isAlphabetKeyboard()
                && RedrawPreferences.getInstance().isNumbersRowEnabled()) {
            showNumbersRow();
            ((RedrawNumbersView) getNumbersView()).setKeyboardElementId(keyboardId);
            ((RedrawNumbersView) getNumbersView()).setKeyPreviewPopupEnabled(
                                              settingsValues.mKeyPreviewPopupOn,
                                              settingsValues.mKeyPreviewPopupDismissDelay);
        } else {
            hideNumbersRow();
        }
    }

    @Override
    protected KeyboardLayoutSet getCurrentkeyboardLayoutSet() {
        return null;
    }

    @Override
    protected RedrawKeyboardState getKeyboardState() {
        // Returns the single state object created in the constructor.
        return mState;
    }

    @Override
    protected boolean isKeyboardVisible() {
        return false;
    }

    //region RedrawPreferences.Listener
    @Override
    public void onPreferenceChanged(int key) {
        // Keys are string resource ids. A theme change re-themes the whole input view, a font-size
        // change updates only the main keyboard view (the numbers row gets new sizes on the next
        // loadKeyboard), and other keys are ignored.
        if (key == R.string.pref_key_current_theme) {
            updateKeyboardTheme();
        } else if (key == R.string.pref_key_font_size) {
            if ((getMainKeyboardView() != null)) {
                getMainKeyboardView().setKeyboardTextSizes(
                        new KeyboardTextSizes(RedrawPreferences.getInstance().getCharKeyFontSize(),
                                              RedrawPreferences.getInstance().getLabelKeyFontSize(),
                                              RedrawPreferences.getInstance().getHintFontSize(),
                                              RedrawPreferences.getInstance().getKeyPreviewFontSize()));
            }
        }
    }
    //endregion

    //region private methods
    private void updateKeyboardTheme() {
        // Does nothing before the input view exists; onCreateInputView calls it again right after
        // inflating.
        if (mInputView != null)
            mInputView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    private void setHardwareAccelerated(boolean isHardwareAcceleratedDrawingEnabled) {
        // Only the main, emoji and numbers views receive the drawing flag.
        if (mInputView != null) {
            mInputView.getKeyboardView().setHardwareAcceleratedDrawingEnabled(isHardwareAcceleratedDrawingEnabled);
            mInputView.getEmojiView().setHardwareAcceleratedDrawingEnabled(isHardwareAcceleratedDrawingEnabled);
            mInputView.getNumbersView().setHardwareAcceleratedDrawingEnabled(isHardwareAcceleratedDrawingEnabled);
        }
    }

    private void setViewsListeners() {
        if (mInputView != null) {
            // Opens the menu on the page last stored in sCurrentPage, then hooks the service up as
            // listener of the keyboard views.
            mInputView.getMenuView().selectTab(sCurrentPage);
            mInputView.setKeyboardViewsListeners(mService);
        }
    }

    public void onShowTranslateLanguagesKeyboard() {
        // Clears the giphy and doctor panels before asking the state to switch, as do the other
        // onShow methods that hide them.
        mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
        mInputView.getDoctorRootView().setVisibility(View.GONE);

        getKeyboardState().onShowTranslateLanguagesKeyboard();
    }

    public void onShowTranslateNotActiveKeyboard() {
        mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
        mInputView.getDoctorRootView().setVisibility(View.GONE);

        getKeyboardState().onShowTranslateNotActiveKeyboard();
    }

    public void onShowGiphySearchKeyboard() {
        getKeyboardState().onShowGiphySearchKeyboard();
    }

    public void onShowThemeSearchKeyboard() {
        getKeyboardState().onShowThemeSearchKeyboard();
    }

    public void onShowIncognitoEncryptLayout() {
        // Only shows the strip's encryption layout; the keyboard state is not changed and
        // listeners are not notified.
        mInputView.getSuggestionStripView().showEncryptionLayout();
    }

    public void onShowIncognitoDecryptedLayout() {
        // Same as calling setEncryptionDecryptedView directly, with its animation and listener
        // notification.
        setEncryptionDecryptedView();
    }

    public void onCloseIncognitoDecryptedView() {
        // Hides the view at once, without the exit animation or a listener notification.
        mInputView.getEncryptionDecryptedView().setVisibility(View.GONE);
    }

    public void onShowKeyboardMenu() {
        mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
        mInputView.getDoctorRootView().setVisibility(View.GONE);

        getKeyboardState().onShowKeyboardMenu();
    }

    public void showNumbersRow() {
        // Menu geometry is recomputed with the new row visibility, so the menu's placement follows
        // whether the row is shown.
        getNumbersView().setVisibility(View.VISIBLE);
        mInputView.refreshMenuGeometry(true);
    }

    public void hideNumbersRow() {
        getNumbersView().setVisibility(View.GONE);
        mInputView.refreshMenuGeometry(false);
    }

    @Override
    public void setMenuKeyboard() {
        if (mInputView != null) {
            mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
            mInputView.getDoctorRootView().setVisibility(View.GONE);

            // A restore shows the menu at once at the saved pager position; otherwise it is
            // revealed from its top-left corner.
            if (RedrawKeyboardState.sRestoreState) {
                mInputView.getMenuView().setVisibility(View.VISIBLE);
                mInputView.getMenuView().setLastCategoryState(mLastMenuCategory);
            } else {
                showView(mInputView.getMenuView(), 0, 0);
            }

            notifiyStateChanged();
        }
    }

    @Override
    public void setTranslateNotActiveKeyboard() {

    }

    @Override
    public void setTranslateLangKeyboard() {
        // Shows the translate-languages view at once on restore or with a reveal from the top-left
        // otherwise, then notifies listeners.
        if (mInputView != null) {
            mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
            mInputView.getDoctorRootView().setVisibility(View.GONE);

            if (RedrawKeyboardState.sRestoreState) {
                mInputView.getTranslateLanguagesView().setVisibility(View.VISIBLE);
            } else {
                showView(mInputView.getTranslateLanguagesView(), 0, 0);
            }

            notifiyStateChanged();
        }
    }

    @Override
    public void setGiphySearchKeyboard() {
        if (mInputView != null) {
            // Search input happens in the strip, so the state returns to the alphabet keyboard
            // with the service's current caps states before the search layout is shown.
            final int currentAutoCapsState = mService.getCurrentAutoCapsState();
            final int currentRecapitalizeState = mService.getCurrentRecapitalizeState();

            getKeyboardState().setAlphabetKeyboard(currentAutoCapsState, currentRecapitalizeState);
            mInputView.getSuggestionStripView().showGiphySearchLayout();
            // Results stay hidden when the search layout opens.
            mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
            notifiyStateChanged();
        }
    }

    @Override
    public void setThemeSearchKeyboard() {
        // Same flow as giphy search, but the results root is left untouched.
        if (mInputView != null) {
            final int currentAutoCapsState = mService.getCurrentAutoCapsState();
            final int currentRecapitalizeState = mService.getCurrentRecapitalizeState();

            getKeyboardState().setAlphabetKeyboard(currentAutoCapsState, currentRecapitalizeState);
            mInputView.getSuggestionStripView().showThemeSearchLayout();

            notifiyStateChanged();
        }
    }

    @Override
    public void setEncryptionDecryptedView() {
        // Decrypted view: shown at once on restore, revealed from the top-left otherwise, then
        // listeners are notified.
        if (mInputView != null) {
            mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
            mInputView.getDoctorRootView().setVisibility(View.GONE);

            if (RedrawKeyboardState.sRestoreState) {
                mInputView.getEncryptionDecryptedView().setVisibility(View.VISIBLE);
            } else {
                showView(mInputView.getEncryptionDecryptedView(), 0, 0);
            }

            notifiyStateChanged();
        }
    }

    /**
     * Checks in fixed priority: emoji, menu, translate languages, giphy results, then the main
     * keys. If emoji and menu are both visible, the emoji view is returned; the decrypted and
     * doctor views are never returned.
     */
    public View getVisibleKeyboardView() {
        if (mInputView.getEmojiView().getVisibility() == View.VISIBLE) {
            return mInputView.getEmojiView();
        }

        if (mInputView.getMenuView().getVisibility() == View.VISIBLE) {
            return mInputView.getMenuView();
        }

        if (mInputView.getTranslateLanguagesView().getVisibility() == View.VISIBLE) {
            return mInputView.getTranslateLanguagesView();
        }

        if (mInputView.getGiphyResultsRootView().getVisibility() == View.VISIBLE) {
            return mInputView.getGiphyResultsRootView();
        }

        return mInputView.getKeyboardView();
    }

    /**
     * Called from setKeyboard on every keyboard switch; it brings the main keys back, stops the
     * emoji palettes and shows the emoji suggestion strip only when emoji prediction is enabled.
     */
    private void setMainKeyboardFrame(final @Nonnull SettingsValues settingsValues) {
        // Reset the whole picture
        mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
        mInputView.getDoctorRootView().setVisibility(View.GONE);
        getMainKeyboardView().setVisibility(View.VISIBLE);
        mInputView.getEmojiView().stopEmojiPalettes();

        View suggestionsStripView = getEmojiSuggestionStripView();
        if (suggestionsStripView != null) {
            suggestionsStripView.setVisibility(RedrawPreferences.getInstance().isEmojiPredictionEnabled() ? View.VISIBLE : View.GONE);
        }

        // Giphy results were just set GONE, so any panel found here is the emoji, menu or
        // translate-languages view; it is animated out and the suggestion strip is shown.
        if (getVisibleKeyboardView() != mInputView.getKeyboardView()) {
            hideView(getVisibleKeyboardView(), 0, 0);
            getSuggestionStripView().setVisibility(View.VISIBLE);
        } else {
            // With no panel visible, the remaining panels are hidden without animation, and any
            // open translate or encryption layout in the strip refreshes its data.
            mInputView.getEmojiView().setVisibility(View.INVISIBLE);
            mInputView.getMenuView().setVisibility(View.INVISIBLE);
            getSuggestionStripView().setVisibility(View.VISIBLE);

            if (getSuggestionStripView().isTranslateLayoutVisible()) {
                getSuggestionStripView().updateTranslatedData();
            }

            if (getSuggestionStripView().isEncryptionLayoutVisible()) {
                getSuggestionStripView().updateEncryptedData();
            }

            mInputView.getTranslateLanguagesView().setVisibility(View.INVISIBLE);
            mInputView.getEncryptionDecryptedView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only a view that is not yet visible gets the reveal animation, so repeated calls do not
     * replay it.
     */
    private void showView(final View view, final int focusX, final int focusY) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            VisualUtils.animateReveal(view, null, true, focusX, focusY, VisualUtils.TRANSITION_ANIMATION_TIME_ENTER);
        }
    }

    private void hideView(final View view, final int focusX, final int focusY) {
        // An already invisible view is skipped, and while another hide is animating a new request
        // is dropped.
        if (view.getVisibility() == View.INVISIBLE)
            return;

        if (isClosing)
            return;

        isClosing = true;
        // The view stays visible during the exit animation and becomes INVISIBLE only at its end,
        // where the closing flag is also cleared.
        VisualUtils.animateReveal(
                view,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        RedrawKeyboardSwitcher.this.isClosing = false;
                        view.setVisibility(View.INVISIBLE);
                    }
                }, false, focusX, focusY, VisualUtils.TRANSITION_ANIMATION_TIME_EXIT);
    }

    /**
     * Builds a layout set with the default width, stored height, current subtype, voice key on,
     * language switch off and no split, and takes the icon set of its first keyboard; it runs in
     * the constructor before any input view exists.
     */
    private KeyboardIconsSet loadIconsSet() {
        final KeyboardLayoutSet.Builder builder
                = new KeyboardLayoutSet.Builder(getThemeContext(), null);
        final Resources res = getThemeContext().getResources();
        builder.setKeyboardGeometry(ResourceUtils.getDefaultKeyboardWidth(res),
                RedrawPreferences.getInstance().getKeyboardHeight());
        builder.setSubtype(getCurrentSubtype());
        builder.setVoiceInputKeyEnabled(true);
        builder.setLanguageSwitchKeyEnabled(false);
        builder.setSplitLayoutEnabledByUser(false);
        final KeyboardLayoutSet layoutSet = builder.build();
        return layoutSet.getKeyboard(0).mIconsSet;
    }
    //endregion


    //region RedrawKeyboardState.RedrawSwitchActions
    // TODO: remove this interface and have it implemented directly?
    @Override
    public boolean onStartInputView() {
        // Clears the sticker flags on the start after the sticker screen was opened, so the check
        // below does not open it again.
        if (mStickersScreenSet) {
            sIsFromStickers = false;
            mStickersScreenSet = false;
        }

        // Coming from the keyboard menu, the menu panel is shown at once without animation.
        if (sIsFromKeyboardMenu && mInputView != null && mInputView.getMenuView() != null) {
            mInputView.getMenuView().setVisibility(View.VISIBLE);
        }

        if (sIsFromStickers && mInputView != null && mInputView.getEmojiView() != null) {
            setEmojiKeyboard();
            // Opens the last installed sticker pack; with 3 installed packs the subcategory index
            // is 2.
            mInputView.getEmojiView().setStickerSubcategory(StickerManager.getInstance().getInstalledStickers().size() - 1);
            mStickersScreenSet = true;
        }

        return false;
    }

    // TODO: remove this interface and have it implemented directly?
    @Override
    public boolean onFinishInputView() {
        // Returns the keyboard to a plain state: main keys and strip visible, every strip
        // extension closed and encryption turned off.
        if (getMainKeyboardView() != null)
            getMainKeyboardView().setVisibility(View.VISIBLE);

        if (getSuggestionStripView() != null) {
            getSuggestionStripView().setVisibility(View.VISIBLE);

            if (getSuggestionStripView().isTranslateLayoutVisible()) {
                getSuggestionStripView().hideTranslateLayout();
            }
            if (getSuggestionStripView().isGiphySearchVisible()) {
                getSuggestionStripView().hideGiphySearchLayout();
            }
            if (getSuggestionStripView().isEncryptionLayoutVisible()) {
                getSuggestionStripView().hideEncryptionLayout();
            }

            // Encryption is switched off in preferences each time input finishes, not only when
            // its layout was open.
            RedrawPreferences.getInstance().setEncryptionEnabled(false);
            getSuggestionStripView().disableEncryptionView();
        }

        if (mInputView != null) {
            if (mInputView.getEmojiView() != null) {
                mInputView.getEmojiView().setVisibility(View.INVISIBLE);
            }

            // Runs outside the emoji null check, so it expects the emoji view to exist.
            mInputView.getEmojiView().stopEmojiPalettes();

            if (mInputView.getMenuView() != null)
                mInputView.getMenuView().setVisibility(View.INVISIBLE);

            if (mInputView.getTranslateLanguagesView() != null)
                mInputView.getTranslateLanguagesView().setVisibility(View.INVISIBLE);

            // Giphy and doctor panels use GONE, while the other panels use INVISIBLE.
            mInputView.getGiphyResultsRootView().setVisibility(View.GONE);
            mInputView.getDoctorRootView().setVisibility(View.GONE);
        }

        return false;
    }
    //endregion


    //region IKeyboardExtensionView
    public void resetToAlphaKeyboard() {
        // Wires the back and close buttons of the translate views and the decrypted view; all
        // three buttons must be present in the inflated layouts.
        final ImageButton mTranslateBackButton
                = (ImageButton) mInputView.getTranslateLanguagesView().findViewById(R.id.translate_lang_back_button);
        final ImageButton mTranslateBackButton1
                = (ImageButton) mInputView.getSuggestionStripView().findViewById(R.id.translate_back_button);
        final ImageButton decryptCloseButton
                = (ImageButton) mInputView.getEncryptionDecryptedView().findViewById(R.id.decrypt_close_button);

        mTranslateBackButton.setOnClickListener(mResetToAlphabetLang);
        mTranslateBackButton1.setOnClickListener(mResetToAlphabetKeyboard);
        decryptCloseButton.setOnClickListener(mResetToAlphabetDecrypt);
    }
    //endregion


    @Override
    public void setAlphabetKeyboard() {
        // Resets the menu page to settings and clears the alphabet flag before the superclass
        // switches to the alphabet keyboard.
        sCurrentPage = NewRedrawMenuKeyboardView.Page.SETTINGS;
        mState.resetAlphabetKeyboardFlag();

        super.setAlphabetKeyboard();
    }
}
