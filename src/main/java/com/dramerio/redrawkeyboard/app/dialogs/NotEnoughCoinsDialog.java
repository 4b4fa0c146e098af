/*
 * Dialog fragment shown when coins run short. It sets the title, inflates the layout, and hides
 * the video offer when ads are disabled. Views are found in onCreateView and their listeners are
 * attached later in onActivityCreated, which relies on those fields already being set. The
 * positive button leads to the purchase screen, the negative button just closes the dialog, and
 * the chest icon asks the host activity for a reward video.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;

public class NotEnoughCoinsDialog extends DialogFragment {

    private RelativeLayout watchVideoContainer;
    private ImageView videoIcon;

    private TextView positiveButton;
    private TextView negativeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses getDialog(), which is only non-null when the fragment is shown as a dialog.
        getDialog().setTitle(getResources().getString(R.string.store_purchase_insufficient_coins));
        View content = inflater.inflate(R.layout.dialog_not_enough_coins, container);

        positiveButton = (TextView) content.findViewById(R.id.button_positive);
        negativeButton = (TextView) content.findViewById(R.id.button_negative);
        watchVideoContainer = (RelativeLayout) content.findViewById(R.id.item_card_layout);
        videoIcon = (ImageView) content.findViewById(R.id.big_chest);

        // When ads are disabled, the video offer and the "or" separator are hidden together,
        // leaving only the two buttons.
        if (RedrawPreferences.getInstance().areAdsDisabled()) {
            watchVideoContainer.setVisibility(View.GONE);
            TextView orText = (TextView) content.findViewById(R.id.or_text);
            orText.setVisibility(View.GONE);
        }

        return content;
    }

    /**
     * Listeners are attached here rather than in onCreateView; the button and icon fields must
     * already be set by onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A MainActivity host switches to the purchase section in place. Any other host
                // starts MainActivity with extras that ask it to show the cashier.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).loadFragment(R.id.nav_purchase);
                } else {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.putExtra("show_cashier", true);
                    i.putExtra("achievements_leaderboards_screen_root", "details");
                    getActivity().startActivity(i);
                }
                dismiss();
            }
        });

        videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // Only these three host types can play the reward video; any other host just
                // closes the dialog.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).displayRewardVideo("NotEnoughCoins");
                } else if (activity instanceof DetailsActivity) {
                    ((DetailsActivity) activity).displayRewardVideo("NotEnoughCoins");
                } else if (activity instanceof WallpaperActivity) {
                    ((WallpaperActivity) activity).displayRewardVideo("NotEnoughCoins");
                }
                // The dialog closes whether or not a video was requested.
                dismiss();
            }
        });
    }

}
