/*
 * Provides a keyboard panel where the user picks a source and a target translation language from
 * two ListPicker widgets and saves the choice to RedrawPreferences. After inflation it loads three
 * string-array resources and fills the pickers. It also wires a back button that closes the panel,
 * and an accept button that stores any non-null selections before closing. Each time the panel
 * becomes visible it resizes itself to the suggestion strip plus the keyboard container height,
 * anchored to the bottom. Half a second later it moves both pickers to the languages already
 * stored in preferences.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.ListPicker;

import java.util.ArrayList;
import java.util.Arrays;

public class TranslateLanguagesKeyboardView extends BaseGoogleKeyboardView
{
    private Context mContext;
    /**
     * Height in pixels used by onMeasure. It starts as the stored container height and is replaced
     * by updateSize with the suggestion strip height plus that container height.
     */
    public int mEmojiKeyboardHeight;
    private ImageButton mButtonBack;
    private ImageButton mAcceptButton;
    private String[] mAvailableLanguageCodes;
    private String[] mAvailableLanguages;
    private String[] mAvailableLanguagesFrom;
    private LinearLayout mMainContentLayout;
    private ListPicker mLangFromPicker;
    private ListPicker mLangToPicker;

    public TranslateLanguagesKeyboardView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TranslateLanguagesKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        context.setTheme(R.style.AppTheme);
        mEmojiKeyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        // A stored height of 0 falls back to the default keyboard width, used here as the height.
        if (mEmojiKeyboardHeight == 0){
            mEmojiKeyboardHeight = ResourceUtils.getDefaultKeyboardWidth(res);
        }
        // The width ignores the parent's measure spec: it is always the default keyboard width
        // plus horizontal padding.
        setMeasuredDimension(
                ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight(),
                mEmojiKeyboardHeight + getPaddingTop() + getPaddingBottom());
    }


    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mAvailableLanguages = getResources().getStringArray(R.array.supported_languages);
        mAvailableLanguagesFrom = getResources().getStringArray(R.array.supported_languages_from);
        mAvailableLanguageCodes = getResources().getStringArray(R.array.supported_languages_codes);
        // Must run after the arrays above are loaded, because populatePickers reads
        // mAvailableLanguagesFrom and mAvailableLanguages.
        populatePickers();
        mButtonBack = (ImageButton) findViewById(R.id.translate_lang_back_button);
        mButtonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onCloseKeyboardExtensionView();
            }
        });

        mAcceptButton = (ImageButton) findViewById(R.id.set_button);
        mAcceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either selection may be null. A null value leaves the matching stored preference
                // unchanged.
                String langFrom = (String)mLangFromPicker.getSelected();
                String langTo = (String)mLangToPicker.getSelected();

                if (langFrom != null){
                    RedrawPreferences.getInstance().setSelectedFromLang(langFrom);
                }
                if (langTo != null){
                    RedrawPreferences.getInstance().setSelectedToLang(langTo);
                }
                getListener().onCloseKeyboardExtensionView();
            }
        });
        mMainContentLayout = (LinearLayout) findViewById(R.id.main_content);
        updateSize();
    }

    public void populatePickers(){
        mLangFromPicker = (ListPicker) findViewById(R.id.lang_from_picker);
        mLangToPicker    = (ListPicker) findViewById(R.id.lang_to_picker);
        mLangFromPicker.setItems(new ArrayList<>(Arrays.asList(mAvailableLanguagesFrom)), false);
        mLangToPicker.setItems(new ArrayList<>(Arrays.asList(mAvailableLanguages)), true);
    }

    /**
     * Both stored names are searched in mAvailableLanguages, the "to" list, and the loop stops
     * once both are found. If the "to" name is at index 3 and the "from" name at index 5, the to
     * picker gets 3 and the from picker gets 6. An unknown "to" name leaves that picker as it was.
     * An unknown "from" name selects entry 0 of the from picker.
     */
    public void updateSelectedLanguages(){
        String langTo = RedrawPreferences.getInstance().getSelectedToLang();
        String langFrom = RedrawPreferences.getInstance().getSelectedFromLang();
        int indexTo = -1;
        int indexFrom = -1;
        for (int i = 0 ; i < mAvailableLanguages.length ; i++){
            if (mAvailableLanguages[i].equals(langTo)){
                indexTo = i;
            }
            if (mAvailableLanguages[i].equals(langFrom)){
                indexFrom = i;
            }
            if (indexFrom != -1 && indexTo != -1){
                break;
            }
        }
        if (indexTo != -1){
            mLangToPicker.setSelectedIndexWithoutScroll(indexTo);
        }
        // The "from" list has one extra leading entry, so its indices are shifted by one
        if (indexFrom != -1){
            mLangFromPicker.setSelectedIndexWithoutScroll(indexFrom + 1);
        }else{
            mLangFromPicker.setSelectedIndexWithoutScroll(0);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consumes every touch so that events do not fall through to views beneath the panel.
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE)
        {
            updateSize();
            // new Handler() binds to the looper of the calling thread, so the selection update
            // runs on that thread 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSelectedLanguages();
                }
            }, 500);

        }
    }

    /**
     * Sets the panel height to the suggestion strip plus the stored container height, for example
     * 40 + 600 = 640 px. The cast requires the view to sit in a FrameLayout, otherwise it throws
     * ClassCastException.
     */
    private void updateSize()
    {
        int suggestionHeight = getContext().getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        int keyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight();
        mEmojiKeyboardHeight = suggestionHeight + keyboardHeight;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.height = mEmojiKeyboardHeight;
        params.gravity = Gravity.BOTTOM;

        setLayoutParams(params);

        invalidate();
        requestLayout();
    }

    @Override
    public Listener getListener()
    {
        return super.getListener();
    }

    @Override
    public void setListener(final BaseGoogleKeyboardView.Listener listener)
    {
        // Any listener that is not a Listener is rejected with IllegalArgumentException before it
        // reaches the base class.
        if (!(listener instanceof Listener))
        {
            throw new IllegalArgumentException();
        }
        super.setListener(listener);
    }



}
