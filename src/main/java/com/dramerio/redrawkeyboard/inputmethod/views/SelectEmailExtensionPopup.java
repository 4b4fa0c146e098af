/*
 * Shows three stacked email-extension entries above a pressed key and picks one from the vertical
 * position of a moving touch. setTheme must run before showPopup, because showPopup highlights an
 * entry using the theme's key backgrounds. showPopup sizes the popup from the key, stores three y
 * boundaries above it and highlights a default entry. handleEvent then highlights the entry under
 * each touch y. On release or cancel it reports the chosen entry's tag to the listener and
 * dismisses.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

public class SelectEmailExtensionPopup extends PopupWindow {

    public interface Listener {
        public void onEmailExtensionSelected(String email);
    }

    private final int[] mKeyboardLocationInWindow = new int[2];

    /**
     * Stays red only until setTheme replaces it with the theme's label colour.
     */
    private int mLabelColor = Color.RED;
    private Drawable mBackground;
    private Drawable mBackgroundSelected;

    private final RedrawKeyboardView mKeyboardView;
    private final View mBackgroundView;
    private final LinearLayout mEmailExtensionContainer;
    private final TextView mYahooText;
    private final TextView mHotmailText;
    private final TextView mGmailText;
    private int keyHeight;
    private int keyY;
    private float keyPadding;
    private final String[] mLanguages;

    private final int mLanguageViewTextSize;
    private Listener mListener;
    /**
     * Descending y boundaries set by showPopup. Each entry owns a band one key height tall, and
     * the bands start keyPadding above the key's top. They are in the key's coordinate space, so
     * touch y values must be in that space too.
     */
    private float firstItemEmailPosY;
    private float secondItemEmailPosY;
    private float thirdItemEmailPosY;

    public SelectEmailExtensionPopup(Context context, RedrawKeyboardView parentView) {
        final View container = View.inflate(context, R.layout.kbd_email_extension_popup, null);
        setContentView(container);

        // Horizontal theme padding, used here as the vertical gap above the key and as the inset
        // of each entry's background width.
        keyPadding = context.getResources().getDimension(R.dimen.kbd_theme_horizontal_padding);

        final View contentView = getContentView();

        mKeyboardView = parentView;
        mBackgroundView = contentView.findViewById(R.id.background);
        mEmailExtensionContainer = (LinearLayout) contentView.findViewById(R.id.email_extension_layout);
        mYahooText = (TextView) contentView.findViewById(R.id.yahoo_text);
        mHotmailText = (TextView) contentView.findViewById(R.id.hotmail_text);
        mGmailText = (TextView) contentView.findViewById(R.id.gmail_text);

        mLanguages = context.getResources().getStringArray(R.array.email_extension_key_hint);
        // Read only once, so a later change to the font size preference does not reach an existing
        // popup.
        mLanguageViewTextSize = RedrawPreferences.getInstance().getLabelKeyFontSize();

    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    public void setTheme(final KeyboardThemeResources theme) {
        mLabelColor = theme.moreKeys.keyLabelColor.getDefaultColor();
        mBackground = theme.moreKeys.keyBackground;
        // A separate instance made from the constant state, so the highlighted entry does not
        // share a drawable object with the unselected ones, which all use mBackground.
        mBackgroundSelected = theme.moreKeys.keyBackground.getConstantState().newDrawable();

        if (theme.moreKeys.background != null) {
            Compat.setViewBackgroundDrawable(mBackgroundView,
                    theme.moreKeys.background.getConstantState().newDrawable());
        }

        for (int i = 0; i < mEmailExtensionContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mEmailExtensionContainer.getChildAt(i);
            langTextView.setTextColor(mLabelColor);
            langTextView.setPadding(0, 0, 0, 0);
        }

        getContentView().invalidate();
    }


    public void showPopup(Key key) {

        keyY = key.getY();
        keyHeight = key.getHeight();

        // With keyHeight 50 and keyPadding 10, the popup is 50*3 + 10*2 = 170 tall and 200 wide.
        // The size is set before the position math below reads it.
        setHeight((int) (keyHeight * 3 + keyPadding * 2));
        setWidth(keyHeight * 4);

        // In the same example, with the key top at y 200, the bands run from 190 down to 140, from
        // 140 down to 90, and then everything above 90.
        firstItemEmailPosY = keyY - keyPadding;
        secondItemEmailPosY = firstItemEmailPosY - keyHeight;
        thirdItemEmailPosY = secondItemEmailPosY - keyHeight;

        mKeyboardView.getLocationInWindow(mKeyboardLocationInWindow);
        final int x = key.getX() + mKeyboardLocationInWindow[0]
                - (getWidth() - key.getWidth()) / 2;
        final int y = key.getY() + mKeyboardLocationInWindow[1]
                - getHeight();

        showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);
        // Starts with mGmailText highlighted, which is also the fallback entry reported by
        // notifyListener.
        highlightSelectedItem(mGmailText);
    }

    public void handleEvent(final MotionEvent event) {

        if (event != null) {
            float y = event.getY();

            // Bounds are exclusive, so a touch exactly on a boundary, or at or below
            // firstItemEmailPosY, leaves the current highlight unchanged.
            if (y < firstItemEmailPosY && y > secondItemEmailPosY){
                highlightSelectedItem(mGmailText);
            } else if (y < secondItemEmailPosY && y > thirdItemEmailPosY){
                highlightSelectedItem(mHotmailText);
            } else if (y < thirdItemEmailPosY) {
                highlightSelectedItem(mYahooText);
            }
        }

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            // The release y is classified again rather than reusing the highlight, so the reported
            // entry follows the same bands.
            notifyListener(event.getY());
            dismiss();
        }
    }


    private void notifyListener(float y) {
        if (mListener == null) {
            return;
        }
        final float y1 = y;
        TextView selectedItem = null;
        // The band nearest the key maps to the third child and the highest band to the first
        // child. A y outside every band leaves selectedItem null.
        if (y1 < firstItemEmailPosY && y1 > secondItemEmailPosY) {
            selectedItem = (TextView) mEmailExtensionContainer.getChildAt(2);
        } else if (y1 < secondItemEmailPosY && y1 > thirdItemEmailPosY) {
            selectedItem = (TextView) mEmailExtensionContainer.getChildAt(1);
        } else if (y1 < thirdItemEmailPosY) {
            selectedItem = (TextView) mEmailExtensionContainer.getChildAt(0);
        }

        if (selectedItem != null) {
            final String language = (String) selectedItem.getTag();

            // A matched child without a tag reports nothing.
            if (language != null) {
                mListener.onEmailExtensionSelected(language);
            }
        } else {
            // No band matched, for example a release at y 195 in the showPopup example, so the
            // mGmailText tag is reported.
            mListener.onEmailExtensionSelected((String) mGmailText.getTag());
        }
    }

    public void setTypeface(final Typeface typeface) {
        for (int i = 0; i < mEmailExtensionContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mEmailExtensionContainer.getChildAt(i);
            langTextView.setTypeface(typeface);
        }
    }

    private void highlightSelectedItem(TextView view) {
        // The highlighted entry keeps the full label colour. The others get the same colour at
        // half alpha, so alpha 255 becomes 127.
        final int alpha = Color.alpha(mLabelColor);
        final int red = Color.red(mLabelColor);
        final int green = Color.green(mLabelColor);
        final int blue = Color.blue(mLabelColor);

        // Each background is the popup width minus twice the padding and one key height tall: 50*4
        // - 10*2 = 180 wide in the showPopup example.
        mBackground.setBounds(0, 0,(int) (keyHeight * 4 - keyPadding * 2), keyHeight);
        mBackgroundSelected.setBounds(0, 0,(int) (keyHeight * 4 - keyPadding * 2), keyHeight);

        for (int i = 0; i < mEmailExtensionContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mEmailExtensionContainer.getChildAt(i);
            langTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLanguageViewTextSize);
            // Entries are matched by tag, so entries with equal tags are highlighted together.
            if (langTextView.getTag().equals(view.getTag())) {
                langTextView.setTextColor(Color.argb(alpha, red, green, blue));
                Compat.setViewBackgroundDrawable(langTextView, mBackgroundSelected);
                langTextView.setPressed(true);
            } else {
                langTextView.setTextColor(Color.argb((int) (0.5f * alpha), red, green, blue));
                Compat.setViewBackgroundDrawable(langTextView, mBackground);
                langTextView.setPressed(false);

            }

            // Setting a background drawable can apply its padding to the view, so padding is reset
            // to zero after each change.
            langTextView.setPadding(0, 0, 0, 0);
        }
    }

}
