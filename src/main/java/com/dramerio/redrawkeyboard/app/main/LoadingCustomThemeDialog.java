/*
 * A plain dialog that shows only an indeterminate progress bar.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a custom theme is being prepared; only the code can close it.
 */
public class LoadingCustomThemeDialog extends Dialog {

    public LoadingCustomThemeDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Back presses and outside taps are ignored; the caller must dismiss the dialog.
        setCancelable(false);
    }
}
