/*
 * Turns touches into key actions and draws the gesture trail. onTouchEvent sends each MotionEvent
 * either to a NonDistinctMultitouchHelper, on devices without distinct multitouch, or to the
 * PointerTracker for the event's pointer id, and both use the shared KeyDetector to find keys. The
 * PointerTrackerFactory gets this view as its drawing proxy, so trackers call back here to press
 * and release keys and to show the trail, and the factory holds the listener that receives the
 * keys. Touches are ignored until setKeyboard has set a keyboard. The trail is drawn in a separate
 * placer view added to the window's content view.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.GestureTrailsDrawingPreview;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.NonDistinctMultitouchHelper;
import com.android.inputmethod.keyboard.internal.TimerHandler;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.CoordinateUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The main keyboard: routes touches to its pointer trackers, which send keys to the
 * {@link KeyboardActionListener} and draws the gesture trail over the keys. Key previews and
 * more keys panels are left to subclasses.
 */
public abstract class MainKeyboardView extends KeyboardView implements DrawingProxy,
        MoreKeysPanel.Controller {
    /**
     * Shared with the pointer trackers through the factory; its timers are cancelled here on
     * keyboard change and on detach.
     */
    protected final TimerHandler mTimerHandler;
    protected PointerTrackerFactory mPointerTrackerFactory;

    private final KeyDetector mKeyDetector;
    /**
     * Null when the device reports distinct multitouch; whether it is present selects the touch
     * path in onTouchEvent.
     */
    private final NonDistinctMultitouchHelper mNonDistinctMultitouchHelper;
    private final DrawingPreviewPlacerView mDrawingPreviewPlacerView;
    private final GestureTrailsDrawingPreview mGestureTrailsDrawingPreview;
    /**
     * Reused buffer for this view's window position, so locating the placer allocates nothing.
     */
    private final int[] mOriginCoords = CoordinateUtils.newInstance();
    /**
     * Starts as the no-op listener, so callbacks made before a listener is set do nothing.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private boolean mShowKeyPreview = true;
    private boolean mGestureTrailEnabled;

    public MainKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(attrs,
                R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        mTimerHandler = new TimerHandler(this, 0, 0);
        mKeyDetector = new KeyDetector(
                mainKeyboardViewAttr.getDimension(
                        R.styleable.MainKeyboardView_keyHysteresisDistance, 0),
                mainKeyboardViewAttr.getDimension(
                        R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0));
        mPointerTrackerFactory = new PointerTrackerFactory(mainKeyboardViewAttr, mTimerHandler,
                this);
        mNonDistinctMultitouchHelper = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ? null : new NonDistinctMultitouchHelper(mPointerTrackerFactory);
        mDrawingPreviewPlacerView = new DrawingPreviewPlacerView(context, null);
        mGestureTrailsDrawingPreview = new GestureTrailsDrawingPreview(mainKeyboardViewAttr);
        mDrawingPreviewPlacerView.setGestureTrailsPreview(mGestureTrailsDrawingPreview);
        // Recycled only after every consumer has read it, since the factory and the trail preview
        // take the TypedArray itself.
        mainKeyboardViewAttr.recycle();
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        super.setHardwareAcceleratedDrawingEnabled(enabled);
        mDrawingPreviewPlacerView.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        // Both this view and the trackers keep the listener, so setting it through this method
        // keeps the two in step.
        mPointerTrackerFactory.setKeyboardActionListener(listener);
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        // Long-press timers are cancelled first, so a pending long press cannot fire for a key of
        // the old keyboard.
        mTimerHandler.cancelLongPressTimers();
        super.setKeyboard(keyboard);
        // The offsets turn view coordinates into keyboard coordinates: padding is subtracted and
        // the vertical correction added. Example: left padding 8, top padding 12 and correction 5
        // give offsets -8 and -7, so a touch at (20,40) is tested at (12,33).
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(),
                -getPaddingTop() + getVerticalCorrection());
        // The detector is passed again after its keyboard changes, so the trackers work with the
        // current keyboard.
        mPointerTrackerFactory.setKeyDetector(mKeyDetector);
    }

    public KeyVisualAttributes getKeyVisualAttribute() {
        return getKeyDrawParams();
    }

    public void setKeyPreviewPopupEnabled(final boolean previewEnabled, final int delay) {
        mShowKeyPreview = previewEnabled;
    }

    public void setMainDictionaryAvailability(final boolean mainDictionaryAvailable) {
        mPointerTrackerFactory.setMainDictionaryAvailability(mainDictionaryAvailable);
    }

    /** The floating preview text of a gesture is not shown by this view. */
    public void setGestureHandlingEnabledByUser(final boolean gestureHandlingEnabledByUser,
            final boolean gestureTrailEnabled, final boolean gestureFloatingPreviewTextEnabled) {
        mPointerTrackerFactory.setGestureHandlingEnabledByUser(gestureHandlingEnabledByUser);
        // The trail is shown only when gesture handling itself is also on.
        mGestureTrailEnabled = gestureHandlingEnabledByUser && gestureTrailEnabled;
    }

    public GestureTrailsDrawingPreview getGestureTrailsDrawingPreview() {
        return mGestureTrailsDrawingPreview;
    }

    public boolean isInDraggingFinger() {
        // True while a more keys panel is showing or any tracker is dragging a finger.
        return isShowingMoreKeysPanel() || mPointerTrackerFactory.isAnyInDraggingFinger();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Returning false leaves the event unconsumed while no keyboard is set.
        if (getKeyboard() == null) {
            return false;
        }
        if (mNonDistinctMultitouchHelper != null) {
            if (me.getPointerCount() > 1 && mTimerHandler.isInKeyRepeat()) {
                // Key repeating timer is canceled when 2 or more pointers are in action.
                mTimerHandler.cancelKeyRepeatTimers();
            }
            mNonDistinctMultitouchHelper.processMotionEvent(me, mKeyDetector);
            return true;
        }
        // For move events the action index is 0, so the whole event goes to the tracker of the
        // first pointer.
        final PointerTracker tracker = mPointerTrackerFactory.getPointerTracker(
                me.getPointerId(me.getActionIndex()));
        tracker.processMotionEvent(me, mKeyDetector);
        return true;
    }

    public void cancelAllOngoingEvents() {
        // Timers stop first, then key graphics are reset, panels are closed and trackers are
        // cancelled.
        mTimerHandler.cancelAllMessages();
        mPointerTrackerFactory.setReleasedKeyGraphicsToAllKeys();
        mPointerTrackerFactory.dismissAllMoreKeysPanels();
        mPointerTrackerFactory.cancelAllPointerTrackers();
    }

    /**
     * Puts the preview placer view in the window's content view, over this keyboard.
     */
    protected void locatePreviewPlacerView() {
        final View rootView = getRootView();
        // Without a root or content view there is nowhere to put the placer, so the method returns
        // and does nothing.
        final ViewGroup contentView = rootView == null
                ? null : (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        // A view can have only one parent and addView throws otherwise, so the placer is first
        // removed from any other parent.
        if (mDrawingPreviewPlacerView.getParent() != contentView) {
            if (mDrawingPreviewPlacerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mDrawingPreviewPlacerView.getParent())
                        .removeView(mDrawingPreviewPlacerView);
            }
            contentView.addView(mDrawingPreviewPlacerView);
        }
        // The placer covers the content view, so the keyboard's window position is what lines the
        // trail up with the keys.
        getLocationInWindow(mOriginCoords);
        mDrawingPreviewPlacerView.setKeyboardViewGeometry(mOriginCoords, getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Timers and trackers are stopped and the placer's children are cleared before the
        // superclass handles the detach.
        cancelAllOngoingEvents();
        mDrawingPreviewPlacerView.removeAllViews();
        super.onDetachedFromWindow();
    }

    /**
     * No-op preview hooks; subclasses that show key previews override them.
     */
    protected void showKeyPreview(final Key key) {}

    protected void dismissKeyPreview(final Key key) {}

    protected void dismissKeyPreviewWithoutDelay(final Key key) {}

    @Override
    public void onKeyPressed(@Nonnull final Key key, final boolean withPreview) {
        key.onPressed();
        invalidateKey(key);
        // A preview needs the caller's request, the user setting and a key that allows previews.
        if (withPreview && mShowKeyPreview && !key.noKeyPreview()) {
            showKeyPreview(key);
        }
    }

    @Override
    public void onKeyReleased(@Nonnull final Key key, final boolean withAnimation) {
        key.onReleased();
        invalidateKey(key);
        // Keys that never get a preview skip dismissal; withAnimation picks the delayed or the
        // immediate dismiss.
        if (!key.noKeyPreview()) {
            if (withAnimation) {
                dismissKeyPreview(key);
            } else {
                dismissKeyPreviewWithoutDelay(key);
            }
        }
    }

    @Override
    public void showGestureTrail(@Nonnull final PointerTracker tracker,
            final boolean showsFloatingPreviewText) {
        // While trail drawing is off, the placer is neither attached nor positioned.
        if (!mGestureTrailEnabled) {
            return;
        }
        // The placer is located again on each call, so the trail follows the keyboard if the view
        // has moved.
        locatePreviewPlacerView();
        mGestureTrailsDrawingPreview.setPreviewPosition(tracker);
    }

    /**
     * These DrawingProxy callbacks are empty: this view has no typing animation, sliding key
     * preview or floating gesture text.
     */
    @Override
    public void startWhileTypingAnimation(final int fadeInOrOut) {}

    @Override
    public void showSlidingKeyInputPreview(@Nullable final PointerTracker tracker) {}

    @Override
    public void dismissGestureFloatingPreviewTextWithoutDelay() {}
}
