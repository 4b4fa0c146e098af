/*
 * Draws a keyboard as a custom Android view and turns touches into key presses through pointer
 * trackers. setKeyboardLayoutParams stores the params, and inflateKeyboardLayoutSet then builds a
 * KeyboardLayoutSet sized to the padded area and shows the keyboard picked by mKeyboardElementId;
 * it runs at once if the view already has a measured size, and otherwise on the next
 * onSizeChanged. setKeyboard binds that keyboard to the key detector and the tracker factory.
 * Trackers call back onKeyPressed and onKeyReleased, which redraw the view and show or hide
 * previews in a placer view added to the window's content view. onDraw paints each non-spacer key
 * from the theme and text sizes, so setKeyboardTextSizes must run before keys with labels or hints
 * are drawn.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.pm.PackageManager;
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
import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.PointerTrackerFactory;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.android.inputmethod.keyboard.internal.NonDistinctMultitouchHelper;
import com.android.inputmethod.keyboard.internal.TimerHandler;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RedrawNumbersView extends KeyboardView implements DrawingProxy {
    /**
     * Built with zero delays in the constructor; it holds the long-press, key-repeat and delayed
     * preview-dismiss messages.
     */
    protected final TimerHandler mTimerHandler;

    /**
     * Maps touch coordinates to keys; setKeyboard rebinds it to each new keyboard along with the
     * padding offsets.
     */
    protected final KeyDetector mKeyDetector;
    /**
     * Null until inflateKeyboardLayoutSet runs, and cleared whenever new layout params arrive, so
     * setKeyboardElementId never picks from a set built for old params.
     */
    private KeyboardLayoutSet mKeyboardLayoutSet;
    /** Id of keyboard element. */
    private int mKeyboardElementId = 27;
    /**
     * While null, nothing is inflated and isTextInputType treats the field as plain text.
     */
    private KeyboardLayoutParams mKeyboardLayoutParams;

    protected PointerTrackerFactory mPointerTrackerFactory;

    /**
     * Null when the device reports distinct multitouch; onTouchEvent then sends events straight to
     * processMotionEvent.
     */
    protected final NonDistinctMultitouchHelper mNonDistinctMultitouchHelper;



    private KeyboardTextSizes mTextSizes;
    private KeyboardThemeResources mThemeResources;

    // Drawing utilities.
    private final Paint mPaint = new Paint();
    /**
     * Reused by the hint and label drawing so no metrics object is allocated per key per frame.
     */
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();

    /**
     * Hosts key previews above the keyboard; installPreviewPlacerView adds it to the window's
     * content view.
     */
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;
    private final RedrawKeyPreviewChoreographer mKeyPreviewChoreographer;
    private final KeyPreviewDrawParams mKeyPreviewDrawParams;
    private Typeface mTypeface;
    private KeyboardActionListener mKeyboardActionListener;

    /**
     * Reused buffer for this view's location in the window, refreshed on every preview.
     */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    private boolean mPreviewEnabled = true;
    /**
     * Milliseconds before a preview is hidden, used only when the view is not hardware
     * accelerated.
     */
    private long mPreviewDismissDelay = 70;

    public RedrawNumbersView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawNumbersView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read from the MainKeyboardView styleable, with this app's
        // MainKeyboardView style as the fallback. Hysteresis distances, tracker settings and
        // preview params therefore come from that style unless the layout overrides them.
        final TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.MainKeyboardView, defStyle,
                com.dramerio.redrawkeyboard.R.style.MainKeyboardView);
        mTimerHandler = new TimerHandler(this, 0, 0);
        final float keyHysteresisDistance = mainKeyboardViewAttr.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0.0f);
        final float keyHysteresisDistanceForSlidingModifier = mainKeyboardViewAttr.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0.0f);
        mKeyDetector = new KeyDetector(keyHysteresisDistance, keyHysteresisDistanceForSlidingModifier);
        mPointerTrackerFactory = new PointerTrackerFactory(mainKeyboardViewAttr, mTimerHandler, this);
        // The helper is created only on screens without distinct multitouch, where pointer ids in
        // one event cannot be told apart reliably.
        mNonDistinctMultitouchHelper = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ? null : new NonDistinctMultitouchHelper(mPointerTrackerFactory);
        // Preview placer view
        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, attrs);
        mKeyPreviewChoreographer = new RedrawKeyPreviewChoreographer(mDrawingPreviewPlacerView);
        mPaint.setAntiAlias(true);
        mKeyPreviewDrawParams = new KeyPreviewDrawParams(mainKeyboardViewAttr);
        LayoutInflater.from(getContext());
        // Recycled only after the last read; the tracker factory and KeyPreviewDrawParams both
        // read from this array first.
        mainKeyboardViewAttr.recycle();

        // Setup listeners
        mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;

        // Must stay after the choreographer is built, because setTypeface forwards the typeface to
        // it.
        setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        // Cancel pending long-press timers.
        mTimerHandler.cancelLongPressTimers();
        // Long-press timers are cancelled first so a timer started on the old keyboard cannot fire
        // against a key of the new one.
        super.setKeyboard(keyboard);
        // Negative padding offsets let the detector work in key coordinates, with the vertical
        // correction applied on top.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop() + getVerticalCorrection());
        if (mPointerTrackerFactory != null) {
            mPointerTrackerFactory.setKeyDetector(mKeyDetector);
        }
    }

    public void setKeyboardLayoutParams(KeyboardLayoutParams keyboardLayoutParams) {
        mKeyboardLayoutParams = keyboardLayoutParams;
        mKeyboardLayoutSet = null;
        // Resets the element id to the same default the field starts with, so a new layout shows
        // its default keyboard.
        mKeyboardElementId = 27;

        // A zero measured width or height means geometry is unknown, so inflation waits for
        // onSizeChanged.
        if (!requiresMeasuring()) {
            inflateKeyboardLayoutSet();
        }
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardThemeResources) {
        mThemeResources = keyboardThemeResources;
        mKeyPreviewChoreographer.setKeyboardTheme(keyboardThemeResources);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        mPaint.setTypeface(mTypeface);
        mKeyPreviewChoreographer.setPreviewLabelTypeface(mTypeface);
        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes textSizes) {
        mTextSizes = textSizes;
        mKeyPreviewChoreographer.setPreviewLabelTextSize(mTextSizes.getPreviewTextSize());
        invalidate();
    }

    public void setKeyboardElementId(int elementId) {
        mKeyboardElementId = elementId;
        // With no layout set yet, the id is only stored and takes effect at the next inflation.
        if (mKeyboardLayoutSet != null) {
            setKeyboard(mKeyboardLayoutSet.getKeyboard(mKeyboardElementId));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (getKeyboard() == null) {
            return false;
        }

        if (mNonDistinctMultitouchHelper != null) {
            // Key repeat stops as soon as a second finger touches, since the helper cannot track
            // both pointers separately.
            if (me.getPointerCount() > 1 && mTimerHandler.isInKeyRepeat()) {
                // Key repeating timer is canceled when 2 or more pointers are in action.
                mTimerHandler.cancelKeyRepeatTimers();
            }
            // Non-distinct multi touch screen device support
            mNonDistinctMultitouchHelper.processMotionEvent(me, mKeyDetector);
            // The event counts as consumed even though the helper, not a tracker looked up here,
            // handles it.
            return true;
        }
        return processMotionEvent(me);
    }

    public boolean processMotionEvent(final MotionEvent me) {
        // The action index names the pointer this event concerns; for a second finger going down
        // it points at that finger, not the first one.
        final int index = me.getActionIndex();
        final int id = me.getPointerId(index);
        if (mPointerTrackerFactory == null) {
            return false;
        }
        final PointerTracker tracker = mPointerTrackerFactory.getPointerTracker(id);
        tracker.processMotionEvent(me, mKeyDetector);
        return true;
    }

    public void cancelAllOngoingEvents() {
        // Timers are cleared first so no queued long press or repeat fires while the trackers
        // below are being cancelled.
        mTimerHandler.cancelAllMessages();
        if (mPointerTrackerFactory == null) {
            return;
        }
        mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        mPointerTrackerFactory.dismissAllMoreKeysPanels();
        mPointerTrackerFactory.cancelAllPointerTrackers();
    }

    /**
     * Called when keyboard is no longer visible to the user. An opportunity to release resources
     * and reset states.
     */
    public void closing() {
        cancelAllOngoingEvents();
    }

    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
        mPreviewEnabled = previewEnabled;
        mPreviewDismissDelay = delay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This method may be called more than once.
        installPreviewPlacerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Preview children are removed before detaching so no preview stays on screen after the
        // keyboard is gone.
        mDrawingPreviewPlacerView.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilds the layout at every size change so key geometry matches the new size; edit mode
        // in a layout editor skips this.
        if (!isInEditMode()) {
            inflateKeyboardLayoutSet();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            // In edit mode the view shows a solid fill instead of keys, since no keyboard is
            // inflated there.
            canvas.drawColor(0xffe55525);
            return;
        }
        drawBackground(canvas);
        drawKeys(canvas);
    }

    protected void showKeyPreview(final Key key) {
        if (!mPreviewEnabled) {
            return;
        }
        // The window location is read on every call because the view may have moved since the last
        // preview.
        getLocationInWindow(mOriginCoords);
        mDrawingPreviewPlacerView.setKeyboardViewGeometry(
                mOriginCoords, getWidth(), getHeight());
        mKeyPreviewChoreographer.showKeyPreview(key, mOriginCoords, getWidth(), true /* withAnimation */);
    }

    protected void dismissKeyPreviewWithoutDelay(final Key key) {
        mKeyPreviewChoreographer.dismissKeyPreview(key, false /* withAnimation */);
    }

    protected void dismissKeyPreview(final Key key) {
        // With hardware acceleration the choreographer animates the dismissal now; otherwise it is
        // posted to run after mPreviewDismissDelay.
        if (isHardwareAccelerated()) {
            mKeyPreviewChoreographer.dismissKeyPreview(key, true /* withAnimation */);
        } else {
            mTimerHandler.postDismissKeyPreview(key, mPreviewDismissDelay);
        }
    }

    private void drawBackground(Canvas canvas) {

    }

    private void drawKeys(Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        for (final Key key : keyboard.getSortedKeys()) {
            if (key.isSpacer()) {
                continue;
            }

            final int dx = key.getX() + getPaddingLeft();
            final int dy = key.getY() + getPaddingTop();
            // Each helper draws in key-local coordinates with the origin at the key's top-left.
            // For example, a key at (10, 40) with left padding 4 and top padding 2 translates by
            // (14, 42), and the same amount is undone after the key. Background, icon, label and
            // hint are drawn in that order, so later parts paint over earlier ones.
            canvas.translate(dx, dy);
            drawKeyBackground(canvas, key);
            drawKeyIcon(canvas, key);
            drawKeyLabel(canvas, key);
            drawKeyHint(canvas, key);
            canvas.translate(-dx, -dy);
        }
    }
    private boolean isTextInputType() {
        if (mKeyboardLayoutParams == null || mKeyboardLayoutParams.getEditorInfo() == null) {
            return true;
        }
        // Only the class bits are compared. TYPE_CLASS_NUMBER or TYPE_CLASS_PHONE yields false,
        // and useBigKeyTheme then selects the big-key styling.
        final int inputClass = mKeyboardLayoutParams.getEditorInfo().inputType & InputType.TYPE_MASK_CLASS;
        return inputClass == InputType.TYPE_CLASS_TEXT || inputClass == InputType.TYPE_NULL;
    }

    private boolean useBigKeyTheme() {
        return !isTextInputType();
    }

    private void drawKeyBackground(Canvas canvas, Key key) {
        drawKeyDrawable(canvas, key, LatinIMEKeyUtils.selectBackground(key, mThemeResources, useBigKeyTheme()));
    }

    private void drawKeyDrawable(Canvas canvas, Key key, Drawable drawable) {
        // getCurrent is checked so that a state list whose current state is a nine-patch still
        // stretches over the key.
        Drawable bg = drawable.getCurrent();
        // A nine-patch, or a drawable with no intrinsic size, fills the whole key; any other
        // drawable keeps its intrinsic size.
        final int iconWidth = bg instanceof NinePatchDrawable || drawable.getIntrinsicWidth() == -1
                ? key.getWidth()
                : drawable.getIntrinsicWidth();
        final int iconHeight = bg instanceof NinePatchDrawable || drawable.getIntrinsicHeight() == -1
                ? key.getHeight()
                : drawable.getIntrinsicHeight();

        // Centers the drawable in the key. For a 100x60 key and a 48x48 icon, dx is 26 and dy is
        // 6, giving bounds (26, 6, 74, 54). Integer division drops an odd leftover pixel, and a
        // drawable larger than the key gets negative offsets and spills over evenly.
        final int dx = (key.getWidth() - iconWidth) / 2;
        final int dy = (key.getHeight() - iconHeight) / 2;

        drawable.setBounds(dx, dy, dx + iconWidth, dy + iconHeight);

        drawable.draw(canvas);
    }

    private void drawKeyHint(Canvas canvas, Key key) {
        if (TextUtils.isEmpty(key.getHintLabel())) {
            return;
        }

        // The hint sits in the top-right corner, 15% of the width from the right edge and 8% of
        // the height from the top. A 100x60 key gives x = 85 and paddingY = 4.8.
        final float paddingX = key.getWidth() * 0.15f;
        final float paddingY = key.getHeight() * 0.08f;

        mPaint.setTextSize(mTextSizes.getHintTextSize());
        mPaint.getFontMetrics(mFontMetrics);

        final float x = key.getWidth() - paddingX;
        // The ascent is negative, so subtracting it moves the baseline down far enough for the
        // tops of the glyphs to sit about paddingY below the key's top.
        final float y = paddingY - mFontMetrics.ascent;

        mPaint.setColor(LatinIMEKeyUtils.selectHintColor(key, mThemeResources, useBigKeyTheme()));
        mPaint.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText(key.getHintLabel(), 0, key.getHintLabel().length(), x, y, mPaint);
    }

    private void drawKeyLabel(Canvas canvas, Key key) {
        if (!TextUtils.isEmpty(key.getLabel())) {
            drawLabelOverKey(canvas, key, key.getLabel());
        }
    }

    private void drawLabelOverKey(Canvas canvas, Key key, String label) {
        mPaint.setTextSize(LatinIMEKeyUtils.selectTextSize(key, mTextSizes));
        mPaint.getFontMetrics(mFontMetrics);

        final float x = key.getWidth() * 0.5f;
        // Centers the text vertically from the font's top and the descent. With height 60, top -30
        // and descent 8, y = (60 + 30) / 2 - 8 = 37.
        final float y = (key.getHeight() - mFontMetrics.top) * 0.5f - mPaint.descent();

        mPaint.setColor(LatinIMEKeyUtils.selectTextColor(key, mThemeResources, useBigKeyTheme()));
        mPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(label, 0, label.length(), x, y, mPaint);
    }

    private void drawKeyIcon(Canvas canvas, Key key) {
        Drawable iconDrawable = LatinIMEKeyUtils.selectIcon(getContext(), getKeyboard(), key, mThemeResources);
        if (iconDrawable == null) {
            return;
        }

        // The state must be set before drawKeyDrawable, because that method sizes the drawable
        // from its current state.
        iconDrawable.setState(LatinIMEKeyUtils.getState(key));

        drawKeyDrawable(canvas, key, iconDrawable);
    }


    /**
     * Builds the {@link KeyboardLayoutSet} for the current {@link KeyboardLayoutParams} and view
     * size and shows the selected keyboard. Does nothing if no layout params are set.
     */
    private void inflateKeyboardLayoutSet() {
        // The layout gets the inner area; a 400-wide view with 8 padding on each side builds keys
        // for 384.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mKeyboardLayoutParams != null) {
            KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(getContext(), mKeyboardLayoutParams.getEditorInfo());
            builder.setKeyboardGeometry(width, height);
            builder.setSubtype(mKeyboardLayoutParams.getSubtype());
            builder.setSplitLayoutEnabledByUser(mKeyboardLayoutParams.isSplitLayoutEnabledByUser());
            builder.setLanguageSwitchKeyEnabled(mKeyboardLayoutParams.isLanguageSwitchKeyEnabled());
            builder.setVoiceInputKeyEnabled(mKeyboardLayoutParams.isVoiceInputKeyEnabled());
            mKeyboardLayoutSet = builder.build();
            // The keyboard is chosen by mKeyboardElementId, so an id set earlier through
            // setKeyboardElementId is applied here.
            setKeyboard(mKeyboardLayoutSet.getKeyboard(mKeyboardElementId));
        }
    }

    private void installPreviewPlacerView() {
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        final ViewGroup contentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }

        // Already installed, which is the usual case when onAttachedToWindow runs more than once.
        if (contentView.indexOfChild(mDrawingPreviewPlacerView) != -1) {
            return;
        }
        final ViewParent previewPlacerParent = mDrawingPreviewPlacerView.getParent();
        if (previewPlacerParent == contentView) {
            return;
        }
        // A view can have only one parent and ViewGroup.addView throws if it already has one, so
        // the placer is first taken from any other group.
        if (previewPlacerParent instanceof ViewGroup) {
            final ViewGroup parentGroup = (ViewGroup) previewPlacerParent;
            parentGroup.removeView(mDrawingPreviewPlacerView);
        }
        contentView.addView(mDrawingPreviewPlacerView);
    }

    /**
     * Enables or disables hardware accelerated drawing for this view.
     *
     * @param enabled true to enable hardware acceleration, false to disable it
     */
    @Override
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        super.setHardwareAcceleratedDrawingEnabled(enabled);
        // Mirrors the setting on the placer so previews draw the same way as the keys.
        mDrawingPreviewPlacerView.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    /**
     * @return true if this view needs to be measured before calling
     * {@link #onSizeChanged(int,int,int,int)}.
     */
    private boolean requiresMeasuring() {
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    @Override
    public void invalidateAllKeys() {
        invalidate();
    }

    @Override
    public void invalidateKey(Key invalidatedKey) {
        // Redraws the whole view rather than only the key's area, so every key is repainted on
        // each press and release.
        invalidate();
    }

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

    @Override
    public void dismissGestureFloatingPreviewTextWithoutDelay() {
        // TODO: do we need this?
    }

    @Override
    public void showSlidingKeyInputPreview(@Nullable PointerTracker tracker) {
        // TODO: do we need this?
    }

    @Override
    public void showGestureTrail(@Nonnull PointerTracker tracker, boolean showsFloatingPreviewText) {
        // TODO: do we need this?
    }

    @Nullable
    @Override
    public MoreKeysPanel showMoreKeysKeyboard(@Nonnull Key key, @Nonnull PointerTracker tracker) {
        // TODO: do we need this?
        return null;
    }

    @Override
    public void startWhileTypingAnimation(int fadeIn) {

    }

    public KeyboardActionListener getKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        // Trackers report key actions to this listener once the factory has it; the constructor
        // starts with the empty listener.
        mKeyboardActionListener = listener;
        if (mPointerTrackerFactory != null) {
            mPointerTrackerFactory.setKeyboardActionListener(mKeyboardActionListener);
        }
    }

    public int getKeyX(final int x) {
        // Coordinates the Constants check rejects are passed back unchanged instead of going
        // through the detector.
        if (Constants.isValidCoordinate(x)) {
            return mKeyDetector.getTouchX(x);
        }
        return x;
    }

    public int getKeyY(final int y) {
        if (Constants.isValidCoordinate(y)) {
            return mKeyDetector.getTouchY(y);
        }
        return y;
    }

    @Override
    public void onKeyPressed(@Nonnull final Key key, final boolean withPreview) {
        // The key's pressed state changes before the redraw, so the next onDraw can pick its
        // pressed look.
        key.onPressed();
        invalidateKey(key);
        // A preview appears only when the tracker asks for one and the key does not opt out of
        // previews.
        if (withPreview && !key.noKeyPreview()) {
            showKeyPreview(key);
        }
    }

    @Override
    public void onKeyReleased(@Nonnull final Key key, final boolean withAnimation) {
        key.onReleased();
        invalidateKey(key);
        // The preview is dismissed for any key that allows previews, whether or not one was shown;
        // the animated path goes through dismissKeyPreview.
        if (!key.noKeyPreview()) {
            if (withAnimation) {
                dismissKeyPreview(key);
            } else {
                dismissKeyPreviewWithoutDelay(key);
            }
        }
    }

}
