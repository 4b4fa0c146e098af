package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;

/**
 * Shows the strip's doctor icon when it is due; a tap opens the doctor view with the keyboard's
 * fixes and records the time, so the icon waits a day before it shows again.
 */
public class DoctorComponent extends RedrawKeyboardComponent implements RedrawSuggestionStripView.DoctorClickListener {

    public DoctorComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void setInputView(final RedrawInputView inputView) {
        inputView.getSuggestionStripView().setDoctorClickListener(this);
        // Each fix of the doctor view starts its screen as the strip's booster of the same name.
        final int[][] fixes = {{R.id.doctor_ram_boost, R.id.boost_button},
                {R.id.doctor_battery_boost, R.id.battery_boost_button}, {R.id.doctor_cpu_cool, R.id.cpu_cool_button}};
        for (final int[] fix : fixes) {
            final View booster = inputView.getSuggestionStripView().findViewById(fix[1]);
            inputView.findViewById(fix[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    booster.performClick();
                }
            });
        }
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
