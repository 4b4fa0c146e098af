/*
 * A framework DialogFragment with a two-button alert. Its positive button hands off to the hosting
 * DetailsActivity to play a reward video; cancel only dismisses.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;

/**
 * Offered once after the first downloaded theme: coins for the next theme for watching a reward
 * video.
 */
public class WatchVideoRewardDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from the attached host activity, so the dialog cannot be created before
        // attachment.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cashier_watch_video)
                .setMessage(R.string.watch_video_reward_dialog_message)
                .setPositiveButton(R.string.kbd_menu_watch_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unless the host is a DetailsActivity, tapping the button only closes the
                        // dialog.
                        if (getActivity() instanceof DetailsActivity) {
                            ((DetailsActivity) getActivity()).displayRewardVideo("WatchVideoReward");
                        }
                    }
                })
                .setNegativeButton(R.string.generic_cancel, null)
                .create();
    }
}
