/*
 * Shows a page of settings cards in the keyboard menu, each a card with an icon and a label, and
 * forwards card clicks to one Listener. init inflates the layout, wraps each card in a
 * CardViewsHolder and registers this view as its click handler. Toggle state is kept in boolean
 * fields, and each setter stores its flag and restyles its card with the matching icon. Styling
 * reads the theme stored by setKeyboardTheme, so that call must come before any of the enabled
 * setters, or setCardTheme dereferences a null theme.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

public class MenuSettingsPageView extends FrameLayout implements View.OnClickListener {

    /**
     * Theme last passed to setKeyboardTheme; the update*ButtonTheme methods read it, so it stays
     * null until that call.
     */
    private KeyboardThemeResources mKeyboardTheme;

    private CardViewsHolder mOneHandedButton;
    private CardViewsHolder mAutoCorrectButton;
    private CardViewsHolder mPredictionsButton;
    private CardViewsHolder mLanguagesButton;
    private CardViewsHolder mMoreButton;
    private CardViewsHolder mWatchVideoButton;
    private CardViewsHolder mNumbersRowButton;
    private CardViewsHolder mArrowsButton;
    private CardViewsHolder mIncognitoButton;
    private CardViewsHolder mSwipeButton;

    /**
     * Toggle flags that choose which icon their card shows; like all boolean fields they start
     * false until a setter runs.
     */
    private boolean mOneHandedEnabled;
    private boolean mAutoCorrectEnabled;
    private boolean mPredictionsEnabled;
    private boolean mNumbersRowEnabled;
    private boolean mArrowsEnabled;
    private boolean mSwipeEnabled;

    private Listener mListener;

    public interface Listener {

        void onOneHandedClicked();

        void onAutoCorrectClicked();

        void onPredictionsClicked();

        void onLanguagesClicked();

        void onMoreClicked();

        void onWatchVideo();

        void onIncognitoClicked();

        void onNumbersRowClicked();

        void onArrowsClicked();

    }

    public MenuSettingsPageView(Context context) {
        super(context);
        init(context);
    }

    public MenuSettingsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * mKeyboardTheme is assigned first because the three update calls below read it rather than
     * the parameter; the numbers-row and arrows cards are not restyled here.
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {
        mKeyboardTheme = theme;
        setCardTheme(mMoreButton, theme, R.drawable.kbd_ic_more);
        setCardTheme(mLanguagesButton, theme, R.drawable.kbd_ic_languages);
        updateOneHandedButtonTheme();
        updateAutoCorrectButtonTheme();
        updatePredictionsButtonTheme();
        setCardTheme(mWatchVideoButton, theme, R.drawable.kbd_ic_watch_video);
    }

    /**
     * Applies three theme colors to one card: the card color as background, the accent color as
     * the icon tint, and the card text color to the label.
     */
    private void setCardTheme(CardViewsHolder holder, KeyboardThemeResources theme, @DrawableRes int icn) {
        holder.root.setCardBackgroundColor(theme.colorPalette.card);
        holder.icon.setImageDrawable(loadTintedDrawable(icn, theme.colorPalette.accent));
        holder.label.setTextColor(theme.colorPalette.textCard);
    }

    /**
     * Chooses the expanded icon when one-handed mode is on and the collapsed one otherwise, then
     * restyles the card with the stored theme.
     */
    private void updateOneHandedButtonTheme() {
        int drawable;
        if(mOneHandedEnabled) {
            drawable = R.drawable.kbd_ic_one_handed_exp;
        } else {
            drawable = R.drawable.kbd_ic_one_handed_coll;
        }
        setCardTheme(mOneHandedButton, mKeyboardTheme, drawable);
    }

    private void updateAutoCorrectButtonTheme() {
        int drawable;
        if(mAutoCorrectEnabled) {
            drawable = R.drawable.kbd_ic_auto_correct_enabled;
        } else {
            drawable = R.drawable.kbd_ic_auto_correct_disabled;
        }
        setCardTheme(mAutoCorrectButton, mKeyboardTheme, drawable);
    }


    private void updatePredictionsButtonTheme() {
        int drawable;
        if(mPredictionsEnabled) {
            drawable = R.drawable.kbd_ic_predictions_enabled;
        } else {
            drawable = R.drawable.kbd_ic_predictions_disabled;
        }
        setCardTheme(mPredictionsButton, mKeyboardTheme, drawable);
    }

    private void updateNumbersButtonTheme() {
        int drawable;
        if(mNumbersRowEnabled) {
            drawable = R.drawable.kbd_ic_numbers_enabled;
        } else {
            drawable = R.drawable.kbd_ic_numbers_disabled;
        }
        setCardTheme(mNumbersRowButton, mKeyboardTheme, drawable);
    }

    private void updateArrowButtonTheme() {
        int drawable;
        if(mArrowsEnabled) {
            drawable = R.drawable.kbd_ic_one_handed_exp;
        } else {
            drawable = R.drawable.kbd_ic_one_handed_coll;
        }
        setCardTheme(mArrowsButton, mKeyboardTheme, drawable);
    }

    /**
     * Each setter stores its flag and immediately restyles the matching card, so the new icon
     * shows without waiting for another setKeyboardTheme call.
     */
    public void setOneHandedEnabled(boolean enabled) {
        mOneHandedEnabled = enabled;
        updateOneHandedButtonTheme();
    }

    public void setAutoCorrectEnabled(boolean enabled) {
        mAutoCorrectEnabled = enabled;
        updateAutoCorrectButtonTheme();
    }

    public void setPredictionsEnabled(boolean enabled) {
        mPredictionsEnabled = enabled;
        updatePredictionsButtonTheme();
    }

    public void setNumbersRowEnabled(boolean enabled) {
        mNumbersRowEnabled = enabled;
        updateNumbersButtonTheme();
    }

    public void setArrowsEnabled(boolean enabled) {
        mArrowsEnabled = enabled;
        updateArrowButtonTheme();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.auto_correct_button:
                mListener.onAutoCorrectClicked();
                break;
            case R.id.predictions_button:
                mListener.onPredictionsClicked();
                break;
            case R.id.languages_button:
                mListener.onLanguagesClicked();
                break;
            case R.id.one_handed:
                mListener.onOneHandedClicked();
                break;
            case R.id.more_button:
                mListener.onMoreClicked();
                break;
            case R.id.watch_a_vide_button:
                mListener.onWatchVideo();
                break;
            case R.id.numbers_row_button:
                mListener.onNumbersRowClicked();
                break;
            case R.id.arrows_button:
                mListener.onArrowsClicked();
                break;
            // An id with no case here throws RuntimeException rather than being ignored.
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Inflates the settings layout into this view, then looks up each card by id, sets its label
     * text and makes this view its click listener.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_settings, this);
        mAutoCorrectButton = initCard(R.id.auto_correct_button, R.string.kbd_menu_auto_correct);
        mPredictionsButton = initCard(R.id.predictions_button, R.string.kbd_menu_predictions);
        mLanguagesButton = initCard(R.id.languages_button, R.string.kbd_menu_languages);
        mOneHandedButton = initCard(R.id.one_handed, R.string.kbd_menu_one_handed);
        mMoreButton = initCard(R.id.more_button, R.string.kbd_menu_more);
        mNumbersRowButton = initCard(R.id.numbers_row_button, R.string.kbd_menu_numbers_row);
        mArrowsButton = initCard(R.id.arrows_button, R.string.kbd_menu_arrows);

        mWatchVideoButton = initCard(R.id.watch_a_vide_button, R.string.kbd_menu_watch_video);

        // When ads are disabled the watch-video card is made INVISIBLE, which hides it but keeps
        // its space in the layout, so the other cards do not shift.
        final RedrawPreferences prefs = RedrawPreferences.getInstance();
        if (prefs.areAdsDisabled()) {
            mWatchVideoButton.root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wraps the card with the given id and attaches this view as its click listener; a labelRes of
     * 0 keeps whatever label text the layout already has.
     */
    private CardViewsHolder initCard(int id, int labelRes) {
        final CardViewsHolder holder = CardViewsHolder.findViewById(this, id);
        holder.root.setOnClickListener(this);
        if (labelRes != 0) {
            holder.label.setText(labelRes);
        }
        return holder;
    }

    /**
     * mutate() gives this drawable its own state, so the color filter does not spread to other
     * drawables loaded from the same resource; SRC_ATOP paints the tint only over the icon's
     * opaque pixels.
     */
    private Drawable loadTintedDrawable(@DrawableRes int resId, @ColorInt int tint) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId).mutate();
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Holds a card and its children with ids icon and label, so styling reuses these references
     * instead of looking them up again.
     */
    private static class CardViewsHolder {
        public final CardView root;
        public final ImageView icon;
        public final TextView label;

        public CardViewsHolder(CardView root) {
            this.root = root;
            this.icon = root.findViewById(R.id.icon);
            this.label = root.findViewById(R.id.label);
        }

        /**
         * Casts the found view to CardView, so the id must refer to a CardView in the inflated
         * layout.
         */
        public static CardViewsHolder findViewById(MenuSettingsPageView parent, int id) {
            return new CardViewsHolder((CardView) parent.findViewById(id));
        }
    }
}
