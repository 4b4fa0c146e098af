/*
 * Tracks one finger, named by mPointerId, and turns it into key presses, sliding input, key
 * repeats, a more keys panel or a gesture stroke. processMotionEvent passes down, up and cancel to
 * this tracker, and each move to every pointer's tracker through the shared PointerTrackerFactory.
 * That factory also holds the queue of active trackers and the gesture switch. A down presses a
 * key and starts repeat and long-press timers through TimerProxy; onKeyRepeat reschedules itself.
 * Once a more keys panel opens, all later moves and the release go to it in its own coordinates.
 * Once a stroke becomes a gesture, the key is dropped, and points go to the listener as batch
 * input.
 */
package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.BogusMoveEventDetector;
import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.GestureStrokeDrawingParams;
import com.android.inputmethod.keyboard.internal.GestureStrokeRecognitionParams;
import com.android.inputmethod.keyboard.internal.TimerProxy;
import com.android.inputmethod.keyboard.internal.TypingTimeRecorder;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.common.InputPointers;

/**
 * Follows one finger on a keyboard view: presses the key under it, slides between keys, sends
 * the key's code on release, repeats repeatable keys, opens the more keys panel on a long press
 * and turns a stroke across letter keys into a gesture.
 */
public final class PointerTracker {
    /**
     * Initial size given to the buffer of gesture points.
     */
    private static final int GESTURE_POINTERS_CAPACITY = 128;

    public static final class PointerTrackerParams {
        public final int mKeyRepeatStartTimeout;
        public final int mKeyRepeatInterval;
        public final int mLongPressKeyTimeout;
        public final int mSuppressKeyPreviewAfterBatchInputDuration;

        /**
         * Each value is read as an integer from the main keyboard view's attributes, and is 0 when
         * the attribute is absent.
         */
        public PointerTrackerParams(final TypedArray mainKeyboardViewAttr) {
            mKeyRepeatStartTimeout = mainKeyboardViewAttr.getInt(
                    R.styleable.MainKeyboardView_keyRepeatStartTimeout, 0);
            mKeyRepeatInterval = mainKeyboardViewAttr.getInt(
                    R.styleable.MainKeyboardView_keyRepeatInterval, 0);
            mLongPressKeyTimeout = mainKeyboardViewAttr.getInt(
                    R.styleable.MainKeyboardView_longPressKeyTimeout, 0);
            mSuppressKeyPreviewAfterBatchInputDuration = mainKeyboardViewAttr.getInt(
                    R.styleable.MainKeyboardView_suppressKeyPreviewAfterBatchInputDuration, 0);
        }
    }

    public final int mPointerId;
    private final GestureStrokeRecognitionParams mGestureStrokeRecognitionParams;
    private final GestureStrokeDrawingParams mGestureStrokeDrawingParams;
    private final DrawingProxy mDrawingProxy;
    private final TimerProxy mTimerProxy;
    /**
     * Turns on the sudden-move check in onMoveEvent.
     */
    private final boolean mNeedsPhantomSuddenMoveEventHack;
    private final PointerTrackerParams mParams;
    private final TypingTimeRecorder mTypingTimeRecorder;
    /**
     * Points of the current stroke in view coordinates, cleared on each down and filled only while
     * a gesture may start.
     */
    private final InputPointers mGesturePointers = new InputPointers(GESTURE_POINTERS_CAPACITY);

    /**
     * Must be set before any event, since every event path reads the tracker queue or other
     * trackers from it.
     */
    private PointerTrackerFactory mFactory;
    /**
     * Starts as EMPTY_LISTENER rather than null, so calls made before setKeyboardActionListener
     * need no null check.
     */
    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    private KeyDetector mKeyDetector;
    private Key mCurrentKey;
    /**
     * Set from onLongPressed until dismissal; while it is set, moves and the release go to the
     * panel.
     */
    private MoreKeysPanel mMoreKeysPanel;
    /**
     * Down position and time: the gesture start distance is measured from here, and sendKey
     * records the time.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Latest position, used by repeats, by the panel opened on a long press and by the sudden-move
     * check.
     */
    private int mLastX;
    private int mLastY;
    private long mDownTime;
    /**
     * Set once the finger slides off its first key; on release, or on lifting over no key, the
     * listener gets onFinishSlidingInput.
     */
    private boolean mIsInSlidingKeyInput;
    /**
     * Set by the first repeat, so the release does not type the key once more.
     */
    private boolean mKeyRepeated;
    /**
     * Decided on each down, and cleared by a long press or the end of a gesture.
     */
    private boolean mMayBeGesture;
    private boolean mIsInGesture;

    public PointerTracker(final int id,
            final GestureStrokeRecognitionParams gestureStrokeRecognitionParams,
            final GestureStrokeDrawingParams gestureStrokeDrawingParams,
            final DrawingProxy drawingProxy, final TimerProxy timerProxy,
            final boolean needsPhantomSuddenMoveEventHack, final PointerTrackerParams params,
            final TypingTimeRecorder typingTimeRecorder) {
        mPointerId = id;
        mGestureStrokeRecognitionParams = gestureStrokeRecognitionParams;
        mGestureStrokeDrawingParams = gestureStrokeDrawingParams;
        mDrawingProxy = drawingProxy;
        mTimerProxy = timerProxy;
        mNeedsPhantomSuddenMoveEventHack = needsPhantomSuddenMoveEventHack;
        mParams = params;
        mTypingTimeRecorder = typingTimeRecorder;
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mListener = listener;
    }

    public void setFactory(final PointerTrackerFactory factory) {
        mFactory = factory;
    }

    public void setKeyDetectorInner(final KeyDetector keyDetector) {
        mKeyDetector = keyDetector;
    }

    public Key getKey() {
        return mCurrentKey;
    }

    public void getLastCoordinates(final int[] outCoords) {
        CoordinateUtils.set(outCoords, mLastX, mLastY);
    }

    public boolean isInDraggingFinger() {
        return mIsInSlidingKeyInput || mIsInGesture;
    }

    public boolean isInGesture() {
        return mIsInGesture;
    }

    public InputPointers getGesturePointers() {
        return mGesturePointers;
    }

    /**
     * Moves go to the tracker of every finger in the event; the other actions to the tracker of
     * the acting finger, which this is.
     */
    public void processMotionEvent(final MotionEvent me, final KeyDetector keyDetector) {
        final long eventTime = me.getEventTime();
        final int action = me.getActionMasked();
        // A single move event can carry several fingers: each pointer id picks its tracker, and
        // the index picks that finger's coordinates.
        if (action == MotionEvent.ACTION_MOVE) {
            for (int index = 0; index < me.getPointerCount(); index++) {
                final PointerTracker tracker = mFactory.getPointerTracker(me.getPointerId(index));
                tracker.onMoveEvent((int) me.getX(index), (int) me.getY(index), eventTime);
            }
            return;
        }
        // For the other actions, the action index is the finger that went down or up.
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            onDownEvent(x, y, eventTime, keyDetector);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            onUpEvent(x, y, eventTime);
            break;
        case MotionEvent.ACTION_CANCEL:
            // Leaves the queue here, because cancelTracking does not remove it.
            mFactory.getPointerTrackerQueue().remove(this);
            cancelTracking();
            break;
        }
    }

    public void onDownEvent(final int x, final int y, final long eventTime,
            final KeyDetector keyDetector) {
        // Each down can bring a different detector, and later moves use this one.
        setKeyDetectorInner(keyDetector);
        mFactory.getPointerTrackerQueue().add(this);
        mDownX = mLastX = x;
        mDownY = mLastY = y;
        mDownTime = eventTime;
        mIsInSlidingKeyInput = false;
        mIsInGesture = false;
        // Clearing keeps points of the previous stroke out of this one.
        mGesturePointers.reset();
        final Key key = mKeyDetector.detectHitKey(x, y);
        // A stroke may start only on a non-modifier key whose code is a letter, with gestures
        // enabled and outside fast typing.
        mMayBeGesture = key != null && !key.isModifier() && Character.isLetter(key.getCode())
                && mFactory.getGestureEnabler().shouldHandleGesture()
                && !mTypingTimeRecorder.isInFastTyping(eventTime);
        if (mMayBeGesture) {
            addGesturePointer(x, y);
        }
        // A down between keys still goes through pressKey, which clears the current key and the
        // repeat flag.
        pressKey(key, eventTime);
    }

    public void onMoveEvent(final int x, final int y, final long eventTime) {
        // The previous position is saved before overwriting, for the sudden-move check.
        final int lastX = mLastX;
        final int lastY = mLastY;
        mLastX = x;
        mLastY = y;
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.onMoveEvent(mMoreKeysPanel.translateX(x), mMoreKeysPanel.translateY(y),
                    mPointerId, eventTime);
            return;
        }
        // While a stroke is possible, the gesture check runs first; until it reports a gesture,
        // the move falls through to key sliding.
        if (mMayBeGesture && onGestureMove(x, y)) {
            return;
        }
        final Key key = mKeyDetector.detectHitKey(x, y);
        if (key == mCurrentKey) {
            return;
        }
        final Key oldKey = mCurrentKey;
        // A finger that leaves the old key but stays within the detector's hysteresis distance of
        // its edge keeps the old key. Example: a squared hysteresis distance of 100 keeps the key
        // at a squared distance of 64.
        if (oldKey != null && oldKey.squaredDistanceToEdge(mKeyDetector.getTouchX(x),
                mKeyDetector.getTouchY(y)) < mKeyDetector.getKeyHysteresisDistanceSquared(
                        oldKey.isModifier())) {
            return;
        }
        // A jump too large to be a slide ends the old touch at the previous position, typing the
        // old key, and starts a new touch here, which leaves and re-enters the queue and re-runs
        // the gesture check.
        if (mNeedsPhantomSuddenMoveEventHack && oldKey != null
                && BogusMoveEventDetector.isSuddenMove(x - lastX, y - lastY)) {
            // The finger did not slide: it is a new touch, and the old key is typed.
            onUpEvent(lastX, lastY, eventTime);
            onDownEvent(x, y, eventTime, mKeyDetector);
            return;
        }
        // Sliding off a key cancels its timers, releases it with sliding and marks sliding input;
        // pressKey then presses the new key, or none.
        if (oldKey != null) {
            mTimerProxy.cancelKeyTimersOf(this);
            setReleasedKeyGraphics(oldKey, true);
            mListener.onReleaseKey(oldKey.getCode(), true /* withSliding */);
            mIsInSlidingKeyInput = true;
        }
        pressKey(key, eventTime);
    }

    public void onUpEvent(final int x, final int y, final long eventTime) {
        // Leaving the queue and cancelling timers come first, whatever the finger was doing.
        mFactory.getPointerTrackerQueue().remove(this);
        mTimerProxy.cancelKeyTimersOf(this);
        mLastX = x;
        mLastY = y;
        // The panel gets the release and types its own key; the long-pressed key itself is not
        // typed.
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.onUpEvent(mMoreKeysPanel.translateX(x), mMoreKeysPanel.translateY(y),
                    mPointerId, eventTime);
            dismissMoreKeysPanel();
            mCurrentKey = null;
            return;
        }
        // A gesture ends with its last point added and the whole stroke sent as the end of batch
        // input; no key is typed.
        if (mIsInGesture) {
            addGesturePointer(x, y);
            mIsInGesture = false;
            mMayBeGesture = false;
            mTypingTimeRecorder.onEndBatchInput(eventTime);
            mListener.onEndBatchInput(mGesturePointers);
            mDrawingProxy.showGestureTrail(this, false);
            return;
        }
        final Key key = mCurrentKey;
        mCurrentKey = null;
        if (key == null) {
            if (mIsInSlidingKeyInput) {
                mIsInSlidingKeyInput = false;
                mListener.onFinishSlidingInput();
            }
            return;
        }
        setReleasedKeyGraphics(key, true);
        // After any repeat the key has already been typed, so the release only releases it.
        if (!mKeyRepeated) {
            sendKey(key, x, y, false);
        }
        mListener.onReleaseKey(key.getCode(), false /* withSliding */);
        if (mIsInSlidingKeyInput) {
            mIsInSlidingKeyInput = false;
            mListener.onFinishSlidingInput();
        }
    }

    /** Drops the finger without typing anything. */
    public void cancelTracking() {
        // Unlike onUpEvent, nothing is typed, a gesture is cancelled rather than ended, and the
        // key is released without animation.
        mTimerProxy.cancelKeyTimersOf(this);
        dismissMoreKeysPanel();
        if (mIsInGesture) {
            mIsInGesture = false;
            mListener.onCancelBatchInput();
            mDrawingProxy.showGestureTrail(this, false);
        }
        setReleasedKeyGraphics(mCurrentKey, false);
        mCurrentKey = null;
        mIsInSlidingKeyInput = false;
        mMayBeGesture = false;
    }

    public void onKeyRepeat(final int repeatCount) {
        // A null current key returns before the timer restarts, so repeats stop once the key is
        // gone.
        final Key key = mCurrentKey;
        if (key == null) {
            return;
        }
        mKeyRepeated = true;
        // Each repeat presses and types again as a repeat, then schedules the next with count + 1
        // at the steady interval; the first came from pressKey with count 1 after the start
        // timeout.
        mListener.onPressKey(key.getCode(), repeatCount, true /* isSinglePointer */);
        sendKey(key, mLastX, mLastY, true);
        mTimerProxy.startKeyRepeatTimerOf(this, repeatCount + 1, mParams.mKeyRepeatInterval);
    }

    public void onLongPressed() {
        final Key key = mCurrentKey;
        // A key without more keys ignores the long press.
        if (key == null || key.getMoreKeys() == null) {
            return;
        }
        // A long press rules out a gesture for the rest of this touch, even when no panel opens.
        mMayBeGesture = false;
        final MoreKeysPanel moreKeysPanel = mDrawingProxy.showMoreKeysKeyboard(key, this);
        if (moreKeysPanel == null) {
            return;
        }
        mMoreKeysPanel = moreKeysPanel;
        // The panel starts with a down at the finger's last spot and the original down time, so a
        // key is pressed without any move.
        moreKeysPanel.onDownEvent(moreKeysPanel.translateX(mLastX),
                moreKeysPanel.translateY(mLastY), mPointerId, mDownTime);
    }

    public void dismissMoreKeysPanel() {
        if (mMoreKeysPanel != null) {
            mMoreKeysPanel.dismissMoreKeysPanel();
            mMoreKeysPanel = null;
        }
    }

    /**
     * Null is accepted and ignored, so callers can pass mCurrentKey as it is.
     */
    public void setReleasedKeyGraphics(final Key key, final boolean withAnimation) {
        if (key != null) {
            mDrawingProxy.onKeyReleased(key, withAnimation);
        }
    }

    private void pressKey(final Key key, final long eventTime) {
        // The key is stored before the listener is told, so the check below sees a listener that
        // cleared it by cancelling this finger.
        mCurrentKey = key;
        mKeyRepeated = false;
        if (key == null) {
            return;
        }
        mListener.onPressKey(key.getCode(), 0 /* repeatCount */,
                mFactory.getActivePointerTrackerCount() <= 1);
        if (mCurrentKey != key) {
            return; // the listener cancelled this finger (a popup took it)
        }
        // Asks for a key preview unless the factory suppresses it at this time.
        mDrawingProxy.onKeyPressed(key, !mFactory.needsToSuppressKeyPreviewPopup(eventTime));
        if (key.isRepeatable()) {
            // A repeatable key waits for the start timeout, then onKeyRepeat is called with count
            // 1.
            mTimerProxy.startKeyRepeatTimerOf(this, 1, mParams.mKeyRepeatStartTimeout);
        }
        if (key.getMoreKeys() != null) {
            mTimerProxy.startLongPressTimerOf(this, mParams.mLongPressKeyTimeout);
        }
    }

    private void sendKey(final Key key, final int x, final int y, final boolean isKeyRepeat) {
        if (key.getCode() == Constants.CODE_OUTPUT_TEXT) {
            mListener.onTextInput(key.getOutputText());
        } else {
            // Touch coordinates go through the detector's offsets; repeats pass the last position.
            mListener.onCodeInput(key.getCode(), mKeyDetector.getTouchX(x),
                    mKeyDetector.getTouchY(y), isKeyRepeat);
        }
        // The down time is recorded, not the send time, even for each repeat.
        mTypingTimeRecorder.onCodeInput(key.getCode(), mDownTime);
    }

    /**
     * Records the stroke; once it has left its first key far enough it becomes a gesture, which
     * takes the finger from the keys. Returns true while the finger belongs to a gesture.
     */
    private boolean onGestureMove(final int x, final int y) {
        addGesturePointer(x, y);
        if (!mIsInGesture) {
            // Both are needed: a distance of at least the start distance from the down point, and
            // a key under the finger other than the current one (or none). Example: with a start
            // distance of 40, a move of (30, 30) is 42.4 away, and on another key it begins the
            // gesture.
            final float distance = (float) Math.hypot(x - mDownX, y - mDownY);
            if (distance < mGestureStrokeRecognitionParams.mStartDistance
                    || mKeyDetector.detectHitKey(x, y) == mCurrentKey) {
                return false;
            }
            mIsInGesture = true;
            // From here the key is dropped untyped, its timers are cancelled and batch input
            // starts.
            mTimerProxy.cancelKeyTimersOf(this);
            setReleasedKeyGraphics(mCurrentKey, false);
            mCurrentKey = null;
            mListener.onStartBatchInput();
        }
        // The whole stroke so far is sent on every move of a gesture.
        mListener.onUpdateBatchInput(mGesturePointers);
        mDrawingProxy.showGestureTrail(this, false);
        return true;
    }

    private void addGesturePointer(final int x, final int y) {
        final int size = mGesturePointers.getPointerSize();
        // The first point is always kept; later points closer than the minimum sampling distance
        // to the last kept point are dropped. With a minimum of 5, a move of (3, 3), about 4.2
        // away, is skipped, and the next move is measured from the same kept point.
        if (size > 0) {
            final float distance = (float) Math.hypot(
                    x - mGesturePointers.getXCoordinates()[size - 1],
                    y - mGesturePointers.getYCoordinates()[size - 1]);
            if (distance < mGestureStrokeDrawingParams.mMinSamplingDistance) {
                return;
            }
        }
        mGesturePointers.addPointer(x, y);
    }
}
