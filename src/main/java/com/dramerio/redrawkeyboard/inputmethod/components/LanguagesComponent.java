package com.dramerio.redrawkeyboard.inputmethod.components;

import android.content.Intent;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.common.Constants;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectLanguagePopup;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.util.List;

/**
 * Keeps the keyboard's languages in step with the chosen ones: a long press on space opens the
 * language popup, a choice there switches the keyboard's language, "more" opens the app's
 * languages screen. In e-mail fields '@' opens the domain popup and types the chosen domain.
 */
public class LanguagesComponent extends RedrawKeyboardComponent
        implements SelectLanguagePopup.Listener, SelectEmailExtensionPopup.Listener, LanguageManager.Listener {

    public LanguagesComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        LanguageManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        LanguageManager.getInstance().removeListener(this);
    }

    @Override
    public void setInputView(final RedrawInputView inputView) {
        inputView.getKeyboardView().setLanguageListener(this);
        inputView.getKeyboardView().setEmailExtensionListener(this);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        refreshKeyboardLanguages();
    }

    @Override
    public boolean onCustomRequest(final int requestCode) {
        final RedrawKeyboardView keyboardView = getKeyboardView();
        if (requestCode != Constants.CUSTOM_CODE_SHOW_INPUT_METHOD_PICKER || keyboardView == null) {
            return false;
        }
        keyboardView.showLanguagePopup();
        return true;
    }

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount, final boolean isSinglePointer) {
        final RedrawKeyboardView keyboardView = getKeyboardView();
        if (primaryCode == '@' && repeatCount == 0 && keyboardView != null && isEmailField()) {
            keyboardView.cancelAllOngoingEvents();
            keyboardView.showEmailExtensionPopup();
        }
    }

    @Override
    public void onLanguageSelected(final Language language) {
        LanguageManager.getInstance().setSelectedLanguage(language);
    }

    @Override
    public void onMoreLanguagesSelected() {
        final Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MainActivity.EXTRA_COMING_FROM_KB, true);
        intent.putExtra(MainActivity.EXTRA_SHOW_FRAGMENT, "languages");
        getContext().startActivity(intent);
    }

    @Override
    public void onEmailExtensionSelected(final String email) {
        getService().onTextInput(email);
    }

    @Override
    public void onSelectedLanguageChanged() {
        refreshKeyboardLanguages();
        final InputMethodSubtype subtype = LegacyComponent.createSubtype(getService());
        final IBinder token = getService().getWindow().getWindow().getAttributes().token;
        getService().getRichInputMethodManager().setAdditionalInputMethodSubtypes(new InputMethodSubtype[]{subtype});
        try {
            getService().getRichInputMethodManager().setInputMethodAndSubtype(token, subtype);
        } catch (RuntimeException e) {
            // the system may refuse the switch; the spacebar already shows the new language
        }
    }

    @Override
    public void onEnabledLanguageListChanged() {
        refreshKeyboardLanguages();
    }

    private void refreshKeyboardLanguages() {
        final RedrawKeyboardView keyboardView = getKeyboardView();
        if (keyboardView == null) {
            return;
        }
        final List<Language> languages = LanguageManager.getInstance().getSelectedLanguages();
        final int selected = languages.indexOf(LanguageManager.getInstance().getSelectedLanguage());
        keyboardView.setLanguages(languages, Math.max(selected, 0));
    }

    private RedrawKeyboardView getKeyboardView() {
        final RedrawInputView inputView = getService().getKeyboardSwitcher() != null
                ? getService().getKeyboardSwitcher().getInputView() : null;
        return inputView != null ? inputView.getKeyboardView() : null;
    }

    private boolean isEmailField() {
        final EditorInfo editorInfo = getService().getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return false;
        }
        final int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }
}
