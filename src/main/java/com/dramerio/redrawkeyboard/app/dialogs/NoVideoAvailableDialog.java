/*
 * Dialog fragment that inflates the no-video layout and closes itself when its positive button is
 * tapped; the button reference is its only state.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;

public class NoVideoAvailableDialog extends DialogFragment {

    private TextView positiveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_no_video_available, container);

        positiveButton = (TextView) content.findViewById(R.id.button_positive);

        // Closing is the button's only action, and no result is reported to the host.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return content;
    }

}
