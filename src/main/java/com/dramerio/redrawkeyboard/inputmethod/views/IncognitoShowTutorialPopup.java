/*
 * Shows a fixed-size prompt just above a keyboard key, with a link to incognito how-to
 * instructions, unless the stored preference says not to show it. The constructor inflates the
 * layout and wires three controls. The negative button only dismisses. The positive button turns
 * the preference off, dismisses and opens the link. Checking the box turns the preference off.
 * showPopup reads the preference on every call, so either of the last two actions stops later
 * calls from showing anything.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

public class IncognitoShowTutorialPopup extends PopupWindow {


    private Context mContext;

    private Button mButtonNo;
    private Button mButtonYes;
    private CheckBox mShowAgainBox;

    private RedrawKeyboardView mKeyboardView;
    private final View mBackgroundView;

    private final int[] mKeyboardLocationInWindow = new int[2];

    /**
     * Sets the size from dimension resources before anything else, because the position math in
     * showPopup reads getWidth and getHeight.
     */
    public IncognitoShowTutorialPopup(Context context, RedrawKeyboardView parentView) {
        final View container = View.inflate(context, R.layout.kbd_incognito_tutorial_popup, null);

        setContentView(container);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_incognito_popup_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_incognito_popup_height));


        final View contentView = getContentView();
        mContext = context;

        mBackgroundView = contentView.findViewById(R.id.background);

        mButtonNo = (Button) contentView.findViewById(R.id.button_negative);
        mButtonYes = (Button) contentView.findViewById(R.id.button_positive);
        mShowAgainBox = (CheckBox) contentView.findViewById(R.id.skip);
        mKeyboardView = parentView;

        mButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        mButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedrawPreferences.getInstance().setShowIncognitoPopup(false);
                closePopup();
                // The flag is cleared and the popup dismissed before the launch, so a failure to
                // open the link still leaves the prompt closed and switched off.
                try {
                    // Open the incognito how-to link
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mContext.getResources().getString(R.string.incognito_how_to_link)));
                    // The context need not be an activity, and a context that is not an activity
                    // can start an activity only with this flag.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mShowAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does not turn the preference back on, so once the box is checked the
                // prompt stays off.
                if (isChecked) {
                    RedrawPreferences.getInstance().setShowIncognitoPopup(false);
                }
            }
        });

    }

    /**
     * Copies the theme background through its constant state, so this view gets its own drawable
     * instance.
     */
    public void setTheme(final KeyboardThemeResources theme) {
        if (theme.moreKeys.background != null) {
            Compat.setViewBackgroundDrawable(mBackgroundView,
                    theme.moreKeys.background.getConstantState().newDrawable());
        }

        getContentView().invalidate();
    }

    public void showPopup(Key key) {

        if (!RedrawPreferences.getInstance().showIncognitoPopup()) {
            return;
        }

        mKeyboardView.getLocationInWindow(mKeyboardLocationInWindow);
        if (key == null || mKeyboardLocationInWindow == null) {
            return;
        }

        // Centres the popup over the key and puts its bottom edge on the key's top edge, in window
        // coordinates. With the keyboard at window x 0, a key at x 100 that is 60 wide, and a
        // popup 200 wide: x = 100 - (200 - 60) / 2 = 30.
        final int x = key.getX() + mKeyboardLocationInWindow[0]
                - (getWidth() - key.getWidth()) / 2;
        final int y = key.getY() + mKeyboardLocationInWindow[1]
                - getHeight();

        showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);

    }

    public void closePopup() {
        dismiss();
    }


}
