/*
 * Shows a horizontally scrolling strip of language names, plus a trailing "more" entry, above a
 * key, and selects an entry by horizontal drag. setLanguages rebuilds one tagged text view per
 * language and adds an untagged last view. setTheme and setTypeface restyle the existing views and
 * are remembered for views built later. showPopup positions the popup and, after layout, scrolls
 * the current language into view. handleEvent scrolls by drag distance and updates the highlight.
 * On release it reports either the selected language or a request for more languages, then
 * dismisses.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguagePopup extends PopupWindow {

    public interface Listener {
        public void onLanguageSelected(Language language);
        public void onMoreLanguagesSelected();
    }

    private final int[] mKeyboardLocationInWindow = new int[2];
    /**
     * Copy of the list given to setLanguages. The item views hold the same Language objects as
     * their tags.
     */
    private final List<Language> mLanguages = new ArrayList<Language>();

    private int mLabelColor = Color.RED;
    private Typeface mTypeface;

    private final RedrawKeyboardView mKeyboardView;
    private final View mBackgroundView;
    private final ImageView mLeftArrowView;
    private final ImageView mRightArrowView;
    private final HorizontalScrollView mLanguagesScroll;
    private final LinearLayout mLanguagesContainer;

    private final int mLanguageViewWidth;
    private final int mLanguageViewTextSize;
    private final int mSelectedLanguageViewTextSize;
    private Listener mListener;

    /**
     * X of the previous move event. A value of 0 means there is no previous point, so a real touch
     * at exactly x 0 also counts as none.
     */
    private float oldX;

    public SelectLanguagePopup(Context context, RedrawKeyboardView parentView) {
        final View container = View.inflate(context, R.layout.kbd_lang_popup, null);
        setContentView(container);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_width));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_height));

        final View contentView = getContentView();

        mKeyboardView = parentView;
        mBackgroundView = contentView.findViewById(R.id.background);
        mLeftArrowView = (ImageView) contentView.findViewById(R.id.left_arrow);
        mRightArrowView = (ImageView) contentView.findViewById(R.id.right_arrow);
        mLanguagesScroll = (HorizontalScrollView) contentView.findViewById(R.id.languages_scroll_view);
        mLanguagesContainer = (LinearLayout) contentView.findViewById(R.id.languages_container);

        mLanguageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_width);
        mLanguageViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_item_text_size);
        mSelectedLanguageViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.kbd_lang_popup_selected_item_text_size);
    }

    public void setLanguages(final List<Language> languages, final int selectedPosition) {
        // Rejects null, an empty list, or a selectedPosition outside 0..size-1 with
        // IllegalArgumentException before anything changes. The position is only checked here.
        if (languages == null || languages.size() < 1 || selectedPosition < 0 || selectedPosition >= languages.size()) {
            throw new IllegalArgumentException();
        }

        mLanguages.clear();
        mLanguages.addAll(languages);

        mLanguagesContainer.removeAllViews();
        for (final Language language : mLanguages) {
            mLanguagesContainer.addView(makeLanguageItemView(language));
        }
        // The last child has no tag, and notifyListener treats a null tag as the more-languages
        // choice.
        mLanguagesContainer.addView(makeMoreLanguagesItemView());
        dismiss();
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    public void setTheme(final KeyboardThemeResources theme) {
        mLabelColor = theme.moreKeys.keyLabelColor.getDefaultColor();

        if (theme.moreKeys.background != null) {
            Compat.setViewBackgroundDrawable(mBackgroundView,
                    theme.moreKeys.background.getConstantState().newDrawable());
        }
        // MULTIPLY tints the arrow images with the label colour.
        mLeftArrowView.setColorFilter(mLabelColor, PorterDuff.Mode.MULTIPLY);
        mRightArrowView.setColorFilter(mLabelColor, PorterDuff.Mode.MULTIPLY);

        for (int i = 0; i < mLanguagesContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mLanguagesContainer.getChildAt(i);
            langTextView.setTextColor(mLabelColor);
        }

        getContentView().invalidate();
    }


    public void showPopup(Key key) {

        mKeyboardView.getLocationInWindow(mKeyboardLocationInWindow);
        final int x = key.getX() + mKeyboardLocationInWindow[0]
                - (getWidth() - key.getWidth()) / 2;
        final int y = key.getY() + mKeyboardLocationInWindow[1]
                - getHeight();

        showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);
        // Posted so it runs after the popup is laid out, because the scroll math needs measured
        // widths.
        mLanguagesScroll.post(new Runnable() {
            @Override
            public void run() {

                Language currentLanguage = LanguageManager.getInstance().getSelectedLanguage();
                float scrollPos = 0;
                final int currentLanguageIndex = getCurrentLanguageIndex(currentLanguage);
                // The offset puts the current item's centre at the centre of the scroll view. With
                // items 100 wide, current index 3 and a viewport 240 wide: 300 + (100 - 240) / 2 =
                // 230. The halving uses integer division.
                for (int i = 0; i < currentLanguageIndex; i++) {
                    scrollPos += mLanguagesContainer.getChildAt(i).getMeasuredWidth();
                }

                scrollPos += (mLanguagesContainer.getChildAt(currentLanguageIndex).getMeasuredWidth() -
                        mLanguagesScroll.getMeasuredWidth()) / 2;

                // Negative offsets are clamped to 0. This happens, for example, for the first item
                // when it is narrower than the viewport.
                scrollPos = (scrollPos < 0 ? 0 : scrollPos);
                mLanguagesScroll.setScrollX((int) scrollPos);
                highlightSelectedItem();
            }
        });
    }

    public void handleEvent(final MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // The first move only records x. Later moves scroll by twice the finger movement, cast
            // to int before doubling, so 3.7 px becomes 6. Moving the finger left gives a positive
            // delta, which scrolls to show items further right.
            if (oldX != 0) {
                float movement = oldX - event.getX();
                mLanguagesScroll.scrollBy((int) movement * 2, 0);
                highlightSelectedItem();
            }
            oldX = event.getX();
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            // Reset so that the first move of the next gesture does not jump from this gesture's
            // last point.
            oldX = 0;
            notifyListener();
            dismiss();
        }
    }

    private void notifyListener() {
        if (mListener == null) {
            return;
        }
        TextView selectedItem = determineSelectedItem();
        // Language views carry their Language as the tag and the more view has none, so a null tag
        // means more languages.
        Language language = (Language) selectedItem.getTag();
        if (language != null) {
            mListener.onLanguageSelected(language);
        } else {
            mListener.onMoreLanguagesSelected();
        }
    }

    public void setTypeface(final Typeface typeface) {
        mTypeface = typeface;
        for (int i = 0; i < mLanguagesContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mLanguagesContainer.getChildAt(i);
            langTextView.setTypeface(typeface);
        }
    }

    private void highlightSelectedItem() {
        final int alpha = Color.alpha(mLabelColor);
        final int red = Color.red(mLabelColor);
        final int green = Color.green(mLabelColor);
        final int blue = Color.blue(mLabelColor);

        for (int i = 0; i < mLanguagesContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mLanguagesContainer.getChildAt(i);
            // Every item is first dimmed to half the label alpha, then the selected one is set
            // back to the full colour.
            langTextView.setTextColor(Color.argb((int) (0.5f * alpha), red, green, blue));
            langTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLanguageViewTextSize);
        }

        final TextView selectedItem = determineSelectedItem();
        selectedItem.setTextColor(Color.argb(alpha, red, green, blue));
        selectedItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLanguageViewTextSize);

    }

    private TextView determineSelectedItem() {
        // Compares each item's centre, in container coordinates, with the scroll offset, which is
        // the container x at the viewport's left edge. With items 100 wide and scrollX 230, the
        // centres are 50, 150 and 250, so the third item is picked.
        int scrollPos = mLanguagesScroll.getScrollX();
        TextView selectedItem = null;
        for (int i = 0; i < mLanguagesContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mLanguagesContainer.getChildAt(i);
            float langCenterX = langTextView.getX() + langTextView.getWidth() / 2;
            if (langCenterX >= scrollPos) {
                selectedItem = langTextView;
                break;
            }
        }

        // When every centre lies left of the offset, the middle child (count / 2) is used.
        if (selectedItem == null) {
            selectedItem = (TextView) mLanguagesContainer.getChildAt(mLanguagesContainer.getChildCount() / 2);
        }
        return selectedItem;
    }

    /**
     * Matches each view's tag with equals. The untagged more view never matches, and a language
     * that is not in the strip falls back to index 0.
     */
    private int getCurrentLanguageIndex(final Language currentLanguage) {
        for (int i = 0; i < mLanguagesContainer.getChildCount(); i++) {
            final TextView langTextView = (TextView) mLanguagesContainer.getChildAt(i);
            if (currentLanguage.equals(langTextView.getTag())) {
                return i;
            }
        }
        return 0;
    }

    private TextView makeMoreLanguagesItemView() {
        return makeItemView(mKeyboardView.getContext().getString(R.string.kbd_more), true);
    }

    private TextView makeLanguageItemView(final Language language) {
        final TextView langTextView = makeItemView(language.getName(), false);
        langTextView.setTag(language);
        return langTextView;
    }

    private TextView makeItemView(final String text, boolean more) {
        // Converts dp to px, rounding to nearest: at density 2, 12 dp gives 24 px and the more
        // item's 30 dp right padding gives 60 px.
        final float density = mKeyboardView.getContext().getResources().getDisplayMetrics().density;
        final int paddingLeft = (int) (12 * density + 0.5f);
        final int paddingRight = more ? (int) (30 * density + 0.5f) : paddingLeft;
        final TextView langTextView = new TextView(mKeyboardView.getContext());
        langTextView.setText(text);
        // The width is capped at the item width dimension, while wrap_content lets shorter names
        // stay narrower.
        langTextView.setMaxWidth(mLanguageViewWidth);
        langTextView.setPadding(paddingLeft, 0, paddingRight, 0);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        langTextView.setLayoutParams(layoutParams);
        langTextView.setGravity(Gravity.CENTER);
        // Uses the current colour, size and typeface, so views built after setTheme or setTypeface
        // match the views those methods restyled.
        langTextView.setTextColor(mLabelColor);
        langTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLanguageViewTextSize);
        langTextView.setTypeface(mTypeface);
        return langTextView;
    }

}
