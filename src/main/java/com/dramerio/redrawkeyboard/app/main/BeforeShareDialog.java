/*
 * A confirmation dialog that invites the user to share the app. On confirm, it sends a plain-text
 * share intent through the system chooser with a Play Store link; cancel just dismisses.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dramerio.redrawkeyboard.R;

/**
 * Asks the user to share the app, then opens the system share sheet with the app's store link.
 */
public class BeforeShareDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so the dialog is built only
        // while hosted.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.generic_share_title)
                .setMessage(getString(R.string.before_share_dialog_message, getString(R.string.app_name)))
                .setPositiveButton(R.string.generic_share_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareApp();
                    }
                })
                .setNegativeButton(R.string.generic_cancel, null)
                .create();
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Declaring text/plain limits the chooser to apps that accept text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.before_share_text, getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + requireContext().getPackageName()));
        // A chooser is shown every time instead of reusing a remembered default app.
        startActivity(Intent.createChooser(intent, getString(R.string.generic_share_title)));
    }
}
