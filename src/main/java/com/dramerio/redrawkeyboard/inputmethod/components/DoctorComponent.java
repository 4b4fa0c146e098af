package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;

/**
 * Shows the strip's doctor icon when it is due; a tap opens the doctor view and records the
 * time, so the icon waits a day before it shows again.
 */
public class DoctorComponent extends RedrawKeyboardComponent implements RedrawSuggestionStripView.DoctorClickListener {

    public DoctorComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void setInputView(final RedrawInputView inputView) {
        inputView.getSuggestionStripView().setDoctorClickListener(this);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        final RedrawInputView inputView = getService().getKeyboardSwitcher().getInputView();
        if (inputView != null) {
            inputView.getSuggestionStripView().showDoctorIcon();
        }
    }

    @Override
    public void onDoctorClick() {
        final RedrawInputView inputView = getService().getKeyboardSwitcher().getInputView();
        RedrawPreferences.getInstance().setShowDoctorNotification();
        inputView.getSuggestionStripView().hideDoctorIcon();
        inputView.getDoctorRootView().setVisibility(View.VISIBLE);
    }
}
