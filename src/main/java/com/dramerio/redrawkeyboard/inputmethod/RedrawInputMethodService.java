/*
 * Extends the LatinIME engine with an ordered list of nine feature components and relays
 * lifecycle, input, gesture and suggestion callbacks to each in list order. Start and input
 * callbacks run the base class first and the components after; finish and destroy callbacks run
 * the components first. Custom requests, translate and encrypt stop at the first component that
 * returns true. A static visibility flag and a static weak listener list are shared with outside
 * code, and an alternative editor and input connection can be swapped in, redirecting the
 * overridden connection getters until cleared.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.common.InputPointers;
import com.android.inputmethod.latin.utils.StatsUtils;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.components.AnalyticsComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.AudioAndHapticFeedbackComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.CustomizaionComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.DoctorComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.EmojiSuggestionComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.GiphySearchComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.LanguagesComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.LegacyComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.MenuControllerComponent;
import com.dramerio.redrawkeyboard.inputmethod.components.RedrawKeyboardComponent;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.util.ArrayList;
import java.util.List;

public class RedrawInputMethodService extends LatinIME {

    /**
     * Boolean keys read from EditorInfo.extras when the input view starts; a missing extras bundle
     * or key counts as false.
     */
    public static final String EXTRA_DEMO_MODE = "com.redrawkeyboard.DEMO_MODE";
    public static final String EXTRA_ONBOARDING_MODE = "com.redrawkeyboard.ONBOARDING_MODE";

    /**
     * Notified when the input view starts and finishes; the service ignores the returned boolean.
     */
    public interface KeyboardListener {
        boolean onStartInputView();
        boolean onFinishInputView();
    }

    /**
     * Every fan-out loop walks this list first to last, so in the first-true loops an earlier
     * component wins.
     */
    private final List<RedrawKeyboardComponent> mComponents;
    private RedrawKeyboardSwitcher mSwitcher;
    /**
     * Static and weak, so registrations are shared by every service instance and do not keep
     * listeners alive; a caller must hold its own reference or its listener silently drops out.
     */
    private static final WeakList<KeyboardListener> sListeners = new WeakArrayList<>();
    private StatsUtils mStatsUtils;

    /**
     * Components are constructed with the service, before onCreate; their own onCreate is called
     * only after the base onCreate.
     */
    public RedrawInputMethodService() {
        mComponents = new ArrayList<>();
        mComponents.add(new LegacyComponent(this));
        mComponents.add(new CustomizaionComponent(this));
        mComponents.add(new MenuControllerComponent(this));
        mComponents.add(new LanguagesComponent(this));
        mComponents.add(new AudioAndHapticFeedbackComponent(this));
        mComponents.add(new AnalyticsComponent(this));
        mComponents.add(new GiphySearchComponent(this));
        mComponents.add(new DoctorComponent(this));
        mComponents.add(new EmojiSuggestionComponent(this));
    }

    /**
     * Set true after the base start-input-view handling and false after the base finish handling;
     * onComputeInsets reads it.
     */
    private static boolean sVisible = false;

    public static boolean isVisible() {
        return sVisible;
    }

    public static void addListener(KeyboardListener listener) {
        sListeners.add(listener);
    }

    @Override
    public void onCreate() {
        // When the stored flag says the keyboard libraries are not yet set up, they are
        // initialized before the base onCreate runs; this cast requires the application to be a
        // RedrawApplication.
        if (!RedrawPreferences.getInstance().getDataLibsInit()) {
            ((RedrawApplication)getApplicationContext()).initKeyboardLibs();
        }
        super.onCreate();

        for(RedrawKeyboardComponent component : mComponents) {
            component.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        // Components are torn down before the base class, the reverse of the order used in
        // onCreate.
        for(RedrawKeyboardComponent component : mComponents) {
            component.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent( Event event ) {
        super.onEvent(event);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onEvent(event);
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // mSwitcher stays null until initKeyboardSwitcher runs, hence the guard.
        if (mSwitcher != null) {
            mSwitcher.onWindowHidden();
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        if (mSwitcher != null) {
            mSwitcher.onWindowShown();
        }
    }

    @Override
    protected void onStartInputInternal(EditorInfo editorInfo, boolean restarting ) {
        super.onStartInputInternal(editorInfo, restarting);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onStartInput(editorInfo, restarting);
        }
    }

    @Override
    protected void onFinishInputInternal() {
        for(RedrawKeyboardComponent component : mComponents) {
            component.onFinishInput();
        }
        super.onFinishInputInternal();
    }

    @Override
    protected void onStartInputViewInternal(EditorInfo editorInfo, boolean restarting) {
        // The mode flags are set before the base call, so they already hold for this editor when
        // the base handling and the components run; an editor without extras clears both.
        mDemoMode = editorInfo.extras != null && editorInfo.extras.getBoolean(EXTRA_DEMO_MODE, false);
        mOnBoardingMode = editorInfo.extras != null && editorInfo.extras.getBoolean(EXTRA_ONBOARDING_MODE, false);

        super.onStartInputViewInternal(editorInfo, restarting);
        sVisible = true;

        for(RedrawKeyboardComponent component : mComponents) {
            component.onStartInputView(editorInfo, restarting);
        }

        // Listeners are told only after every component has handled the start.
        for(KeyboardListener l : sListeners) {
            l.onStartInputView();
        }
    }

    @Override
    protected void onFinishInputViewInternal(boolean finishingInput) {
        // Shutdown mirrors the start: listeners first, then components, then the base class, and
        // only then is the keyboard marked hidden.
        for(KeyboardListener l : sListeners) {
            l.onFinishInputView();
        }

        for(RedrawKeyboardComponent component : mComponents) {
            component.onFinishInputView(finishingInput);
        }
        super.onFinishInputViewInternal(finishingInput);
        sVisible = false;
    }

    @Override
    public boolean onCustomRequest(int requestCode) {
        for(RedrawKeyboardComponent component : mComponents) {
            // Only the first component that claims the request handles it; the base class sees it
            // only if none does.
            if (component.onCustomRequest(requestCode)) {
                return true;
            }
        }
        return super.onCustomRequest(requestCode);
    }

    @Override
    public void onCodeInput(int codePoint, int x, int y, boolean isKeyRepeat) {
        super.onCodeInput(codePoint, x, y, isKeyRepeat);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onCodeInput(codePoint, x, y, isKeyRepeat);
        }
    }

    @Override
    public void onTextInput(String str) {
        super.onTextInput(str);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onTextInput(str);
        }
    }

    @Override
    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo suggestionInfo ) {
        super.pickSuggestionManually(suggestionInfo);
        for(RedrawKeyboardComponent component : mComponents) {
            component.pickSuggestionManually(suggestionInfo);
        }
    }

    @Override
    public void showSuggestionStrip(final SuggestedWords suggestedWords) {
        // Empty suggestions skip the components and clear the strip.
        if (suggestedWords.isEmpty()) {
            setNeutralSuggestionStrip();
        } else {
            int changeCount = 0;
            for (final RedrawKeyboardComponent component : mComponents) {
                // Only the emoji component may replace suggestions. When it accepts, it receives
                // the callback and display is left to it: the callback shows the component's
                // words, or the neutral strip if it has none. The loop stops at the first
                // acceptance.
                if (component instanceof EmojiSuggestionComponent) {
                    if (component.changeBeforeShowSuggestionStrip(suggestedWords, new Runnable() {
                        @Override
                        public void run() {
                            SuggestedWords words = component.getSuggestedWords();
                            if (words == null || words.isEmpty()) {
                                setNeutralSuggestionStrip();
                            } else {
                                setSuggestedWords(words);
                            }
                        }
                    })) {
                        changeCount++;
                        break;
                    }
                }
            }

            if (changeCount > 1) {
                Log.e("showSuggestionStrip", "There must be at most one component that changes SuggestedWords, found " + changeCount);
            }

            // With no component taking over, the words are shown as given.
            if (changeCount == 0) {
                if (suggestedWords == null || suggestedWords.isEmpty()) {
                    setNeutralSuggestionStrip();
                } else {
                    setSuggestedWords(suggestedWords);
                }
            }
        }
    }

    @Override
    public void onStartBatchInput() {
        super.onStartBatchInput();
        for(RedrawKeyboardComponent component : mComponents) {
            component.onStartBatchInput();
        }
    }

    @Override
    public void onUpdateBatchInput(InputPointers batchPointers) {
        super.onUpdateBatchInput(batchPointers);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onUpdateBatchInput(batchPointers);
        }
    }

    @Override
    public void onEndBatchInput(InputPointers batchPointers) {
        super.onEndBatchInput(batchPointers);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onEndBatchInput(batchPointers);
        }
    }

    @Override
    public void onCancelBatchInput() {
        super.onCancelBatchInput();
        for(RedrawKeyboardComponent component : mComponents) {
            component.onCancelBatchInput();
        }
    }

    @Override
    public void onFinishSlidingInput() {
        super.onFinishSlidingInput();
        for(RedrawKeyboardComponent component : mComponents) {
            component.onFinishSlidingInput();
        }
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        super.onPressKey(primaryCode, repeatCount, isSinglePointer);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onPressKey(primaryCode, repeatCount, isSinglePointer);
        }
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        super.onReleaseKey(primaryCode, withSliding);
        for(RedrawKeyboardComponent component : mComponents) {
            component.onReleaseKey(primaryCode, withSliding);
        }
    }

    @Override
    public void onComputeInsets(final InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);

        // Components adjust the insets only while an input view exists and the keyboard is
        // visible; otherwise the base class insets stand.
        if (mSwitcher.getInputView() == null) {
            return;
        }

        if (!isVisible()) {
            return;
        }

        for(RedrawKeyboardComponent component : mComponents) {
            component.onComputeInsets(outInsets);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    @Override
    public void switchToNextSubtype() {
        for(RedrawKeyboardComponent component : mComponents) {
            component.switchToNextSubtype();
        }
    }

    @Override
    public boolean doTranslateText() {
        // The first component that returns true handles it; false means no component did.
        // Encryption below follows the same rule.
        for(RedrawKeyboardComponent component : mComponents) {
            if (component.doTranslateText()) {
                return true;
            }
        }
        return  false;
    }

    @Override
    public boolean doEncryptText() {
        for(RedrawKeyboardComponent component : mComponents) {
            if (component.doEncryptText()) {
                return true;
            }
        }
        return  false;
    }

    @Override
    public RedrawKeyboardSwitcher getKeyboardSwitcher() {
        return mSwitcher;
    }

    @Override
    public StatsUtils getStatsUtils() {
        // Created lazily, so a call before initStatsUtils has run still gets an instance.
        if (mStatsUtils == null) {
            initStatsUtils();
        }
        return mStatsUtils;
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);

        for(RedrawKeyboardComponent component : mComponents) {
            // The cast requires every view passed here to be a RedrawInputView; any other view
            // throws ClassCastException.
            component.setInputView((RedrawInputView) view);
        }
    }

    public RichInputMethodManager getRichInputMethodManager() {
        // Exposes the base class's mRichImm field through a public getter.
        return mRichImm;
    }

    @Override
    protected void initStatsUtils() {
        // Supplies the Redraw subclass instance that getStatsUtils returns.
        mStatsUtils = new RedrawStatsUtils(this);
    }

    @Override
    protected void initKeyboardSwitcher() {
        // Supplies the switcher returned by getKeyboardSwitcher and used by the window and insets
        // callbacks.
        mSwitcher = new RedrawKeyboardSwitcher(this);
    }

    /**
     * When set, these replace the system's editor and connection for all code that calls the two
     * overridden getters below.
     */
    private EditorInfo mAlternativeEditorInfo;
    private InputConnection mAlternativeInputConnection;

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        return mAlternativeEditorInfo == null ? super.getCurrentInputEditorInfo() : mAlternativeEditorInfo;
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        return mAlternativeInputConnection == null ? super.getCurrentInputConnection() : mAlternativeInputConnection;
    }

    /**
     * Bypasses any alternative and returns what the system supplied; the next method does the same
     * for the connection.
     */
    public EditorInfo getOriginalInputEditorInfo() {
        return super.getCurrentInputEditorInfo();
    }

    public InputConnection getOriginalInputConnection() {
        return super.getCurrentInputConnection();
    }

    /**
     * The engine's state for the current connection is cleaned up, and any previous alternative's
     * composing text and batch edit are closed, before the swap. Passing null for both restores
     * the system editor and connection, since the getters fall back to them. A non-null EditorInfo
     * has its label overwritten with "alternative".
     */
    public void setAlternativeInputConnection(InputConnection connection, EditorInfo editorInfo) {
        cleanupInternalStateForFinishInput();
        getInputLogic().endInputConnection();
        if (mAlternativeInputConnection != null) {
            mAlternativeInputConnection.finishComposingText();
            mAlternativeInputConnection.endBatchEdit();
        }
        mAlternativeInputConnection = connection;
        mAlternativeEditorInfo = editorInfo;
        if (editorInfo != null) {
            editorInfo.label = "alternative";
        }
    }

    @Override
    public void onSwipeInput(String swipe) {
        super.onSwipeInput(swipe);
        for (RedrawKeyboardComponent component : mComponents) {
            component.onSwipeInput(swipe);
        }
    }
}
