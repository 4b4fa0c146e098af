/*
 * Draws a main keyboard by painting every key onto one canvas, and holds the settings that
 * painting needs: a theme, text sizes, a typeface and a list of languages. Layout parameters
 * become a KeyboardLayoutSet once the view has a size, and an element id picks which keyboard of
 * that set is shown. Touches go first to an open language or email-extension popup, and otherwise
 * to the base class. Key previews and more-keys panels are placed in a separate placer view, which
 * is added to the window's content view on attach. Drawing a keyboard reads the theme and text
 * sizes, so those setters must run before the first draw.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.IncognitoShowTutorialPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.dramerio.redrawkeyboard.inputmethod.views.SelectLanguagePopup;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class RedrawKeyboardView extends MainKeyboardView {
    /**
     * Preview placer view for {@link RedrawKeyboardView}.
     */
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;
    /**
     * Shows and dismisses key preview popups inside mDrawingPreviewPlacerView, using the theme,
     * typeface and preview text size that the setters below pass on.
     */
    private final RedrawKeyPreviewChoreographer mKeyPreviewChoreographer;
    /**
     * Shared paint reused for every label and hint in drawKeys; each draw step sets its own size,
     * color and alignment first, so no step relies on what an earlier one left behind.
     */
    private final Paint mPaint = new Paint();
    /**
     * Filled by getFontMetrics on each label or hint draw and used to work out the text baseline.
     */
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    /** Temporary result arrays for {@link #getLocationInWindow(int[])}. */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    private Typeface mTypeface;
    /**
     * Holds the more-keys keyboards built per key in showMoreKeysKeyboard. An entry goes when its
     * key is collected, and setKeyboard clears the whole map so a new keyboard never reuses panels
     * built for old keys.
     */
    private final WeakHashMap<Key, Keyboard> mMoreKeysKeyboardCache = new WeakHashMap<>();

    /**
     * Input for inflateKeyboardLayoutSet; while null, no layout set is built.
     */
    private KeyboardLayoutParams mKeyboardLayoutParams;
    private KeyboardLayoutSet mKeyboardLayoutSet;
    /**
     * Copy of the list given to setLanguages. Once set, mSelectedLanguageIndex is a valid index
     * into it, which drawLanguageLabel relies on.
     */
    private final List<Language> mEnabledLanguages = new ArrayList<>();
    private int mSelectedLanguageIndex;
    private final SelectLanguagePopup mLangSelectPopup;
    private final SelectEmailExtensionPopup mEmailExtensionPopup;
    private final IncognitoShowTutorialPopup mIncognitoPopup;
    private final KeyPreviewDrawParams mKeyPreviewDrawParams;
    private KeyboardThemeResources mThemeResources;
    /**
     * Both values are set by setKeyPreviewPopupEnabled; the delay is only used when the view is
     * not hardware accelerated.
     */
    private boolean mPreviewEnabled = true;
    private long mPreviewDismissDelay = 70;

    private final View mMoreKeysKeyboardContainer;
    private final boolean mConfigShowMoreKeysKeyboardAtTouchedPoint;
    private MoreKeysPanel mMoreKeysPanel;
    /**
     * Requested element id within the layout set; mKeyboardLayoutSetElementId holds the id of the
     * keyboard actually returned, and isAlphabetKeyboard reads that one.
     */
    private int mKeyboardElementId = 0;
    private int mKeyboardLayoutSetElementId = 0;
    private KeyboardTextSizes mTextSizes;

    private boolean mVoiceEnabled = true;

    public RedrawKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The placer view is created here but only added to the window in onAttachedToWindow.
        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, attrs);
        mKeyPreviewChoreographer = new RedrawKeyPreviewChoreographer(mDrawingPreviewPlacerView);
        mLangSelectPopup = new SelectLanguagePopup(context.getApplicationContext(), this);
        mEmailExtensionPopup = new SelectEmailExtensionPopup(context.getApplicationContext(), this);
        mIncognitoPopup = new IncognitoShowTutorialPopup(context.getApplicationContext(), this);

        mPaint.setAntiAlias(true);

        // Reads the MainKeyboardView styleable with the view's default style, which supplies the
        // preview geometry and the more-keys container layout.
        final TypedArray keyAttr = context.obtainStyledAttributes(attrs,
                R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        mKeyPreviewDrawParams = new KeyPreviewDrawParams(keyAttr);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final int moreKeysKeyboardLayoutId = keyAttr.getResourceId(
                R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0);
        mConfigShowMoreKeysKeyboardAtTouchedPoint = keyAttr.getBoolean(
                R.styleable.MainKeyboardView_showMoreKeysKeyboardAtTouchedPoint, false);
        // Inflated once with no parent. The same container, and the MoreKeysKeyboardView inside
        // it, is reused for every more-keys panel and restyled by the theme, typeface and
        // text-size setters.
        mMoreKeysKeyboardContainer = inflater.inflate(moreKeysKeyboardLayoutId, null);

        // The TypedArray is recycled only after every attribute has been read; it must not be read
        // after this.
        keyAttr.recycle();

        // Pushes the default typeface to the paint, previews and popups. This must come after the
        // container is inflated, since setTypeface looks up the view inside it.
        setTypeface(Typeface.DEFAULT);
    }

    /**
     * Needs a non-empty list and an index inside it; otherwise it throws IllegalArgumentException
     * and changes no state. For example, three languages with index 3 are rejected.
     */
    public void setLanguages(List<Language> languages, int selectedLanguage) {
        if (languages != null && languages.size() >= 1 && selectedLanguage >= 0 && selectedLanguage < languages.size()) {
            mEnabledLanguages.clear();
            mEnabledLanguages.addAll(languages);
            mSelectedLanguageIndex = selectedLanguage;

            mLangSelectPopup.setLanguages(languages, selectedLanguage);

            invalidate();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Drops the current layout set and resets both element ids to 0. It rebuilds at once only if
     * the view already has a nonzero measured size; otherwise onSizeChanged builds the set later.
     */
    public void setKeyboardLayoutParams(KeyboardLayoutParams keyboardLayoutParams) {
        mKeyboardLayoutParams = keyboardLayoutParams;
        mKeyboardLayoutSet = null;
        mKeyboardElementId = 0;
        mKeyboardLayoutSetElementId = 0;

        if (!requiresMeasuring()) {
            inflateKeyboardLayoutSet();
        }
    }

    public void setKeyboardTheme(KeyboardThemeResources themeResources) {
        mThemeResources = themeResources;
        mKeyPreviewChoreographer.setKeyboardTheme(themeResources);
        mLangSelectPopup.setTheme(mThemeResources);
        mEmailExtensionPopup.setTheme(mThemeResources);
        mIncognitoPopup.setTheme(mThemeResources);

        // The gesture trail color comes from the theme, so themeResources must not be null.
        getGestureTrailsDrawingPreview().getDrawingParams().mTrailColor = mThemeResources.swipeTrailColor;

        // more key
        final MoreKeysKeyboardView moreKeysKeyboardView = (MoreKeysKeyboardView) mMoreKeysKeyboardContainer.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboardTheme(themeResources);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        mPaint.setTypeface(mTypeface);
        mKeyPreviewChoreographer.setPreviewLabelTypeface(typeface);
        mLangSelectPopup.setTypeface(mTypeface);
        mEmailExtensionPopup.setTypeface(mTypeface);

        // more key
        final MoreKeysKeyboardView moreKeysKeyboardView = (MoreKeysKeyboardView) mMoreKeysKeyboardContainer
                .findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setTypeface(mTypeface);

        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes textSizes) {
        mTextSizes = textSizes;
        mKeyPreviewChoreographer.setPreviewLabelTextSize(mTextSizes.getPreviewTextSize());

        // more key
        final MoreKeysKeyboardView moreKeysKeyboardView = (MoreKeysKeyboardView) mMoreKeysKeyboardContainer
                .findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboardTextSizes(textSizes);

        invalidate();
    }

    /**
     * Stores the id as both the requested and the current id. If a layout set exists, it shows
     * that set's keyboard for the id and replaces the current id with the one the returned
     * keyboard's KeyboardId carries.
     */
    public void setKeyboardElementId(int elementId) {
        mKeyboardElementId = elementId;
        mKeyboardLayoutSetElementId = elementId;

        if (mKeyboardLayoutSet != null) {
            final Keyboard keyboard = mKeyboardLayoutSet.getKeyboard(mKeyboardElementId);
            setKeyboard(keyboard);
            if (keyboard != null) mKeyboardLayoutSetElementId = keyboard.mId.mElementId;
        }
    }

    public void setLanguageListener(SelectLanguagePopup.Listener listener) {
        mLangSelectPopup.setListener(listener);
    }

    public void setEmailExtensionListener(SelectEmailExtensionPopup.Listener listener) {
        mEmailExtensionPopup.setListener(listener);
    }

    public void showIncognitoPopup() {
        // Anchors the popup at a key looked up by code, so a keyboard must already be set.
        mIncognitoPopup.showPopup(getKeyboard().getKey(32));
    }

    public void showLanguagePopup() {
        mLangSelectPopup.showPopup(getKeyboard().getKey(32));
    }

    public void showEmailExtensionPopup() {
        mEmailExtensionPopup.showPopup(getKeyboard().getKey(0x40));
    }

    public void setVoiceEnabled(boolean enabled) {
        mVoiceEnabled = enabled;
    }

    /**
     * Without a keyboard, touches are not consumed. While the language or email-extension popup is
     * showing, that popup gets every event and the keyboard sees none; the language popup is
     * checked first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (getKeyboard() == null) return false;

        if (mLangSelectPopup.isShowing()) {
            mLangSelectPopup.handleEvent(me);
            return true;
        } else if (mEmailExtensionPopup.isShowing()) {
            mEmailExtensionPopup.handleEvent(me);
            return true;
        }

        return super.onTouchEvent(me);
    }

    /**
     * Only records the settings; showKeyPreview and dismissKeyPreview read them later.
     */
    @Override
    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
        mPreviewEnabled = previewEnabled;
        mPreviewDismissDelay = delay;
    }

    /**
     * Any key change repaints the whole view, because drawKeys paints all keys in one pass.
     */
    @Override
    public void invalidateAllKeys() {
        invalidate();
    }

    @Override
    public void invalidateKey(final Key invalidatedKey) {
        // The key argument is ignored for the same reason.
        invalidate();
    }

    @Override
    public MoreKeysPanel showMoreKeysKeyboard(final Key key, final PointerTracker tracker) {
        final MoreKeySpec[] moreKeys = key.getMoreKeys();
        // Keys without more keys get no panel, and null is returned.
        if (moreKeys == null) {
            return null;
        }
        Keyboard moreKeysKeyboard = mMoreKeysKeyboardCache.get(key);
        if (moreKeysKeyboard == null) {
            // A preview is built into the panel only when there is exactly one more key and the
            // preview has a visible width.
            final boolean keyPreviewEnabled = mKeyPreviewDrawParams.isPopupEnabled()
                    && !key.noKeyPreview() && moreKeys.length == 1
                    && mKeyPreviewDrawParams.getVisibleWidth() > 0;
            final MoreKeysKeyboard.Builder builder = new MoreKeysKeyboard.Builder(getContext(),
                    key, getKeyboard(), keyPreviewEnabled,
                    mKeyPreviewDrawParams.getVisibleWidth(),
                    mKeyPreviewDrawParams.getVisibleHeight(), newLabelPaint(key));
            moreKeysKeyboard = builder.build();
            mMoreKeysKeyboardCache.put(key, moreKeysKeyboard);
        }

        final View container = mMoreKeysKeyboardContainer;
        final MoreKeysKeyboardView moreKeysKeyboardView =
                (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int[] lastCoords = CoordinateUtils.newInstance();
        tracker.getLastCoordinates(lastCoords);
        final boolean keyPreviewEnabled = mKeyPreviewDrawParams.isPopupEnabled()
                && !key.noKeyPreview();
        // The panel is centered over the key unless the config asks for the touched point and no
        // key preview is enabled. For example, a key at x 100 with width 60 gives pointX 130.
        final boolean pointShown = mConfigShowMoreKeysKeyboardAtTouchedPoint
                && !keyPreviewEnabled;
        final int pointX = pointShown
                ? CoordinateUtils.x(lastCoords) : key.getX() + key.getWidth() / 2;
        // The vertical anchor is the key's top shifted by the preview's visible offset.
        final int pointY = key.getY() + mKeyPreviewDrawParams.getVisibleOffset();
        moreKeysKeyboardView.showMoreKeysPanel(this, this, pointX, pointY, getKeyboardActionListener());
        return moreKeysKeyboardView;
    }

    @Override
    public void onShowMoreKeysPanel(final MoreKeysPanel panel) {
        locatePreviewPlacerView();
        // Dismiss another {@link MoreKeysPanel} that may be being shown.
        onDismissMoreKeysPanel();
        if (mPointerTrackerFactory != null) {
            // Release the key graphics of all tracked pointers.
            mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        }
        panel.showInParent(mDrawingPreviewPlacerView);
        // The new panel is recorded only after any earlier one has been dismissed, so
        // onDismissMoreKeysPanel removes at most the current panel.
        mMoreKeysPanel = panel;
    }

    @Override
    public boolean isShowingMoreKeysPanel() {
        // A panel counts as showing only while it is still in its parent view.
        return mMoreKeysPanel != null && mMoreKeysPanel.isShowingInParent();
    }

    @Override
    public void onDismissMoreKeysPanel() {
        // Does nothing when no panel is showing; otherwise removes the panel and clears the
        // reference.
        if (isShowingMoreKeysPanel()) {
            mMoreKeysPanel.removeFromParent();
            mMoreKeysPanel = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The root view and its content view exist only once the view is attached, so the placer
        // view is installed here.
        installPreviewPlacerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every child of the placer view, such as previews and panels, before detaching;
        // the placer view itself stays in the content view.
        mDrawingPreviewPlacerView.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int width, final int height,
                                 final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Each size change rebuilds the layout set for the new size, except in the layout editor.
        if (!isInEditMode()) {
            inflateKeyboardLayoutSet();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // In the layout editor the view fills with a fixed color and draws no keys.
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }

        drawKeys(canvas);
    }

    @Override
    protected void showKeyPreview(final Key key) {
        // Previews are placed relative to this view's position in the window, so the geometry is
        // refreshed on every preview.
        if (mPreviewEnabled) {
            getLocationInWindow(mOriginCoords);
            mDrawingPreviewPlacerView.setKeyboardViewGeometry(mOriginCoords, getWidth(), getHeight());
            mKeyPreviewChoreographer.showKeyPreview(key, mOriginCoords, getWidth(), true);
        }
    }

    @Override
    protected void dismissKeyPreviewWithoutDelay(final Key key) {
        mKeyPreviewChoreographer.dismissKeyPreview(key, false);
    }

    @Override
    protected void dismissKeyPreview(final Key key) {
        // With hardware acceleration, the choreographer is asked to dismiss with its flag set;
        // otherwise the timer handler posts the dismissal after mPreviewDismissDelay.
        if (isHardwareAccelerated()) {
            mKeyPreviewChoreographer.dismissKeyPreview(key, true);
        } else {
            mTimerHandler.postDismissKeyPreview(key, mPreviewDismissDelay);
        }
    }

    private void drawBackground(final Canvas canvas) {
        mThemeResources.keyboardBackground.setBounds(0, 0, getWidth(), getHeight());
        mThemeResources.keyboardBackground.draw(canvas);
    }

    /**
     * Paints keys in the keyboard's sorted order. Each key is drawn in its own coordinates by
     * translating the canvas to the key's corner plus padding, and back afterward, so the draw
     * helpers work from 0,0 with the key's width and height.
     */
    private void drawKeys(final Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }

        final boolean hasLanguages = mEnabledLanguages != null && !mEnabledLanguages.isEmpty();

        // draw into canvas
        for (final Key key : keyboard.getSortedKeys()) {
            // Spacers are not drawn at all, not even a background.
            if (key.isSpacer()) continue;

            final int offsetX = key.getX() + getPaddingLeft();
            final int offsetY = key.getY() + getPaddingTop();
            canvas.translate(offsetX, offsetY);
            drawKeyBackground(canvas, key);
            // The space key shows the selected language's short name only on alphabet keyboards in
            // text fields with languages set, and otherwise its icon. Other keys get icon, label,
            // then hint, each drawn over the background.
            if (LatinIMEKeyUtils.isSpaceKey(key)) {
                if (enableLanguageOnSpacebar() && hasLanguages) {
                    drawLanguageLabel(canvas, key);
                } else {
                    drawKeyIcon(canvas, key);
                }
            } else {
                drawKeyIcon(canvas, key);
                drawKeyLabel(canvas, key);
                drawKeyHint(canvas, key);
            }
            // Undoes the translation so the next key starts from the unshifted canvas.
            canvas.translate(-offsetX, -offsetY);
        }
    }

    /**
     * Checks the id of the keyboard actually shown, not the requested one; any of the five
     * alphabet and shifted ids counts.
     */
    public boolean isAlphabetKeyboard() {
        return mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET
                || mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED
                || mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED
                || mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED
                || mKeyboardLayoutSetElementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED;
    }

    /**
     * With no params or no editor info, the field is treated as text. Otherwise only the class
     * bits of inputType are compared, so a text field with flag bits set still counts, while a
     * number class does not.
     */
    private boolean isTextInputType() {
        if (mKeyboardLayoutParams == null || mKeyboardLayoutParams.getEditorInfo() == null)
            return true;
        final int inputType = mKeyboardLayoutParams.getEditorInfo().inputType & InputType.TYPE_MASK_CLASS;
        return inputType == InputType.TYPE_CLASS_TEXT || inputType == InputType.TYPE_NULL;
    }

    /**
     * Non-text fields use the big-key variants for backgrounds, hints and label colors.
     */
    private boolean useBigKeyTheme() {
        return !isTextInputType();
    }

    public boolean enableLanguageOnSpacebar() {
        return isAlphabetKeyboard() && isTextInputType();
    }

    private void drawKeyBackground(final Canvas canvas, final Key key) {
        drawKeyDrawable(canvas, key, LatinIMEKeyUtils.selectBackground(key,
                mThemeResources, useBigKeyTheme()));
    }

    /**
     * Nine-patch drawables, and drawables with no intrinsic size (-1), stretch to the full key;
     * others keep their intrinsic size and are centered. For example, a 40x40 icon on a 100x60 key
     * gets bounds 30,10 to 70,50. getCurrent() checks the drawable for the current state.
     */
    private void drawKeyDrawable(Canvas canvas, Key key, Drawable drawable) {
        final int drawableWidth = (drawable.getCurrent() instanceof NinePatchDrawable)
                || drawable.getIntrinsicWidth() == -1 ? key.getWidth() : drawable.getIntrinsicWidth();
        final int drawableHeight = (drawable.getCurrent() instanceof NinePatchDrawable)
                || drawable.getIntrinsicHeight() == -1 ? key.getHeight() : drawable.getIntrinsicHeight();
        final int offsetX = (key.getWidth() - drawableWidth) / 2;
        final int offsetY = (key.getHeight() - drawableHeight) / 2;
        drawable.setBounds(offsetX, offsetY, drawableWidth + offsetX, drawableHeight + offsetY);
        drawable.draw(canvas);
    }

    private void drawLanguageLabel(final Canvas canvas, final Key key) {
        drawLabelOverKey(canvas, key, mEnabledLanguages.get(mSelectedLanguageIndex).getShortName());
    }

    /**
     * Draws either the voice icon or the hint label in the key's top-right area, never both. A
     * voice key falls through to the hint label branch while voice is disabled.
     */
    private void drawKeyHint(final Canvas canvas, final Key key) {
        float startX = 0;
        float baseY = 0;

        if (key.isVoiceKey() && mVoiceEnabled) {
            final float startXC = key.getWidth() * 0.11f;
            final float baseYC = key.getHeight() * 0.15f;

            final Drawable voiceDrawable = mThemeResources.getVoiceHintDrawable(getContext());

            final float keyHintSize = mTextSizes.getHintTextSize();

            // keep the icon's aspect ratio at the hint text height
            final float iconW = keyHintSize * voiceDrawable.getIntrinsicWidth() / (float)voiceDrawable.getIntrinsicHeight();
            final float iconH = keyHintSize;

            // The icon's right edge sits 11% of the key width in from the key's right side, and
            // its top sits 15% of the key height down. For example, a 100x60 key with hint size 20
            // and a square icon gives bounds 69,9 to 89,29.
            final float iconX = key.getWidth() - iconW - startXC;
            final float iconY = baseYC;

            voiceDrawable.setBounds((int) iconX, (int) iconY, (int) (iconX + iconW), (int) (iconY + iconH));
            voiceDrawable.draw(canvas);
        } else {
            if (TextUtils.isEmpty(key.getHintLabel())) {
                return;
            }
            final float startXC = key.getWidth() * 0.22f;
            final float baseYC = key.getHeight() * 0.08f;

            mPaint.setTextSize(mTextSizes.getHintTextSize());
            mPaint.getFontMetrics(mFontMetrics);

            // Right-aligned text ends 22% of the key width from the right edge. The baseline is
            // one ascent below 8% of the key height; ascent is negative, hence the subtraction.
            // For example, a 100x60 key with ascent -15 gives startX 78 and baseY 19.8.
            startX = key.getWidth() - startXC;
            baseY = baseYC - mFontMetrics.ascent;

            mPaint.setColor(LatinIMEKeyUtils.selectHintColor(key, mThemeResources, useBigKeyTheme()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(key.getHintLabel(), 0, key.getHintLabel().length(), startX, baseY, mPaint);
        }
    }


    private void drawKeyLabel(final Canvas canvas, final Key key) {
        if (!TextUtils.isEmpty(key.getLabel())) {
            drawLabelOverKey(canvas, key, key.getLabel());
        }
    }

    private void drawLabelOverKey(final Canvas canvas, final Key key, final String label) {
        mPaint.setTextSize(LatinIMEKeyUtils.selectTextSize(key, mTextSizes));
        mPaint.getFontMetrics(mFontMetrics);

        final float startX = key.getWidth() * 0.5f;
        // Centers the text vertically as half of the key height plus the top metric's magnitude,
        // minus the descent. For example, height 60, top -20 and descent 5 give baseY (60+20)/2-5
        // = 35.
        final float baseY = (key.getHeight() - mFontMetrics.top) * 0.5f - mPaint.descent();

        mPaint.setColor(LatinIMEKeyUtils.selectTextColor(key, mThemeResources, useBigKeyTheme()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, 0, label.length(), startX, baseY, mPaint);
    }

    private void drawKeyIcon(final Canvas canvas, final Key key) {
        final Drawable icon = LatinIMEKeyUtils.selectIcon(getContext(), getKeyboard(), key, mThemeResources);
        if (icon == null) {
            return;
        }
        // Sets the key's state first, so drawKeyDrawable's getCurrent() check sees the drawable
        // for that state.
        icon.setState(LatinIMEKeyUtils.getState(key));

        drawKeyDrawable(canvas, key, icon);
    }

    /**
     * Builds the layout set for the view size minus padding from the stored params, then shows the
     * keyboard for the requested element id; without params it does nothing. It calls
     * super.setKeyboard directly rather than this class's override.
     */
    private void inflateKeyboardLayoutSet() {
        final int keyboardWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int keyboardHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mKeyboardLayoutParams != null) {
            final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(getContext(),
                    mKeyboardLayoutParams.getEditorInfo());
            mKeyboardLayoutSet = builder
                    .setKeyboardGeometry(keyboardWidth, keyboardHeight)
                    .setSubtype(mKeyboardLayoutParams.getSubtype())
                    .setSplitLayoutEnabledByUser(mKeyboardLayoutParams.isSplitLayoutEnabledByUser())
                    .setLanguageSwitchKeyEnabled(mKeyboardLayoutParams.isLanguageSwitchKeyEnabled())
                    .setVoiceInputKeyEnabled(mKeyboardLayoutParams.isVoiceInputKeyEnabled())
                    .build();
            final Keyboard keyboard = mKeyboardLayoutSet.getKeyboard(mKeyboardElementId);
            super.setKeyboard(keyboard);
        }
    }

    /**
     * Adds the preview placer view to the window's content view.
     */
    private void installPreviewPlacerView() {
        // Each early return leaves the placer view where it is; the view is added only once a
        // content view exists and does not already hold it.
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        // The window's content view.
        final ViewGroup contentViewParent = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentViewParent == null) {
            return;
        }
        // Already added to the content view
        if (contentViewParent.indexOfChild(mDrawingPreviewPlacerView) >= 0) {
            return;
        }

        // Detach from any other parent
        final ViewParent previewPlacerParent = mDrawingPreviewPlacerView.getParent();
        if (previewPlacerParent == contentViewParent) {
            return;
        }
        // A view can have only one parent, so it is removed from any other parent before being
        // added.
        if (previewPlacerParent instanceof ViewGroup) {
            ((ViewGroup) previewPlacerParent).removeView(mDrawingPreviewPlacerView);
        }
        contentViewParent.addView(mDrawingPreviewPlacerView);
    }

    /**
     * True until layout has given the view a nonzero width and height.
     */
    private boolean requiresMeasuring() {
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    /**
     * Every keyboard change empties the more-keys cache.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        mMoreKeysKeyboardCache.clear();
    }

    /**
     * With a key, the color, typeface and size follow that key's draw params; with null, only the
     * view's typeface and the default label size are set. The paint is handed to
     * MoreKeysKeyboard.Builder.
     */
    private Paint newLabelPaint(final Key key) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (key == null) {
            paint.setTypeface(mTypeface);
            paint.setTextSize(getKeyDrawParams().mLabelSize);
        } else {
            paint.setColor(key.selectTextColor(getKeyDrawParams()));
            paint.setTypeface(key.selectTypeface(getKeyDrawParams()));
            paint.setTextSize(key.selectTextSize(getKeyDrawParams()));
        }
        return paint;
    }
}
