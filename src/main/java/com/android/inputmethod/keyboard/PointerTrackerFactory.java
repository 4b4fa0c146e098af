/*
 * Creates and owns the PointerTracker objects for one keyboard view, building them lazily by
 * pointer id and giving each the shared parameters, timer and drawing proxies, typing-time
 * recorder and current action listener, all read once from the view's attributes. Whether gestures
 * are handled is kept in one GestureEnabler, fed by dictionary availability, the user setting and
 * the keyboard's password mode. Key detector changes and bulk actions go over every tracker
 * created so far, while queue queries go to the shared PointerTrackerQueue.
 */
package com.android.inputmethod.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.internal.BogusMoveEventDetector;
import com.android.inputmethod.keyboard.internal.DrawingProxy;
import com.android.inputmethod.keyboard.internal.GestureEnabler;
import com.android.inputmethod.keyboard.internal.GestureStrokeDrawingParams;
import com.android.inputmethod.keyboard.internal.GestureStrokeRecognitionParams;
import com.android.inputmethod.keyboard.internal.PointerTrackerQueue;
import com.android.inputmethod.keyboard.internal.TimerProxy;
import com.android.inputmethod.keyboard.internal.TypingTimeRecorder;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.ArrayList;

public class PointerTrackerFactory {

    private PointerTracker.PointerTrackerParams sParams;
    private GestureStrokeRecognitionParams sGestureStrokeRecognitionParams;
    private GestureStrokeDrawingParams sGestureStrokeDrawingParams;
    private ArrayList<PointerTracker> sTrackers;
    private PointerTrackerQueue sPointerTrackerQueue;
    private DrawingProxy sDrawingProxy;
    private TimerProxy sTimerProxy;
    private TypingTimeRecorder sTypingTimeRecorder;
    private boolean sNeedsPhantomSuddenMoveEventHack;
    private GestureEnabler sGestureEnabler;
    private KeyboardActionListener sListener;

    public PointerTrackerFactory(final TypedArray mainKeyboardViewAttr,
                                 final TimerProxy timerProxy, final DrawingProxy drawingProxy) {
        // Starts with the empty listener so trackers created before setKeyboardActionListener is
        // called still get a non-null listener.
        sListener = KeyboardActionListener.EMPTY_LISTENER;
        init(mainKeyboardViewAttr, timerProxy, drawingProxy);
    }

    private void init(final TypedArray mainKeyboardViewAttr,
                      final TimerProxy timerProxy, final DrawingProxy drawingProxy) {
        sTrackers = new ArrayList<>();
        sPointerTrackerQueue = new PointerTrackerQueue();
        sParams = new PointerTracker.PointerTrackerParams(mainKeyboardViewAttr);
        sGestureStrokeRecognitionParams = new GestureStrokeRecognitionParams(mainKeyboardViewAttr);
        sGestureStrokeDrawingParams = new GestureStrokeDrawingParams(mainKeyboardViewAttr);
        // Built from values in both parameter objects, so those must be created first.
        sTypingTimeRecorder = new TypingTimeRecorder(
                sGestureStrokeRecognitionParams.mStaticTimeThresholdAfterFastTyping,
                sParams.mSuppressKeyPreviewAfterBatchInputDuration);
        final Resources res = mainKeyboardViewAttr.getResources();
        // Looks the device up in the resource list and falls back to the string "false", so the
        // flag is false unless the device is listed; every tracker receives this value.
        sNeedsPhantomSuddenMoveEventHack = Boolean.parseBoolean(ResourceUtils.getDeviceOverrideValue(
                res, R.array.phantom_sudden_move_event_device_list, Boolean.FALSE.toString()));
        // A static setup on the detector with the same resources, done once per factory.
        BogusMoveEventDetector.init(res);
        sTimerProxy = timerProxy;
        sDrawingProxy = drawingProxy;
        sGestureEnabler = new GestureEnabler();
    }

    public void setMainDictionaryAvailability(final boolean mainDictionaryAvailable) {
        sGestureEnabler.setMainDictionaryAvailability(mainDictionaryAvailable);
    }

    public void setGestureHandlingEnabledByUser(final boolean gestureHandlingEnabledByUser) {
        sGestureEnabler.setGestureHandlingEnabledByUser(gestureHandlingEnabledByUser);
    }

    /**
     * Only trackers created after this call get the new listener, because getPointerTracker passes
     * sListener at creation time.
     */
    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        sListener = listener;
    }

    /**
     * Ids are dense: the list grows until index id exists, so with one tracker and id 3 it creates
     * trackers 1, 2 and 3. A negative id creates nothing and get throws IndexOutOfBoundsException.
     */
    public PointerTracker getPointerTracker(final int id) {
        final ArrayList<PointerTracker> trackers = sTrackers;

        // Create pointer trackers until we can get the 'id+1'-th tracker, if needed.
        for (int i = trackers.size(); i <= id; i++) {
            final PointerTracker tracker = new PointerTracker(i,
                    sGestureStrokeRecognitionParams, sGestureStrokeDrawingParams, sDrawingProxy,
                    sTimerProxy, sNeedsPhantomSuddenMoveEventHack, sParams, sTypingTimeRecorder);
            tracker.setKeyboardActionListener(sListener);
            // Each tracker keeps a reference back to this factory.
            tracker.setFactory(this);
            trackers.add(tracker);
        }

        return trackers.get(id);
    }

    /**
     * A detector with no keyboard returns early, leaving the trackers and the password mode
     * unchanged; only trackers that already exist get the new detector.
     */
    public void setKeyDetector(final KeyDetector keyDetector) {
        final Keyboard keyboard = keyDetector.getKeyboard();
        if (keyboard == null) {
            return;
        }
        final int trackersSize = sTrackers.size();
        for (int i = 0; i < trackersSize; ++i) {
            final PointerTracker tracker = sTrackers.get(i);
            tracker.setKeyDetectorInner(keyDetector);
        }
        sGestureEnabler.setPasswordMode(keyboard.mId.passwordInput());
    }

    public boolean isAnyInDraggingFinger() {
        return sPointerTrackerQueue.isAnyInDraggingFinger();
    }

    public void cancelAllPointerTrackers() {
        sPointerTrackerQueue.cancelAllPointerTrackers();
    }

    /**
     * Counts trackers in the queue, not the trackers created, so this can be less than
     * getTrackers().size().
     */
    public int getActivePointerTrackerCount() {
        return getPointerTrackerQueue().size();
    }

    /**
     * Always false while gesture handling is off; otherwise the recorder decides from the event
     * time.
     */
    protected boolean needsToSuppressKeyPreviewPopup(final long eventTime) {
        if (!sGestureEnabler.shouldHandleGesture()) {
            return false;
        }
        return sTypingTimeRecorder.needsToSuppressKeyPreviewPopup(eventTime);
    }

    public void setReleasedKeyGraphicsToAllKeys() {
        for (int i = 0; i < getTrackers().size(); i++) {
            final PointerTracker tracker = getTrackers().get(i);
            tracker.setReleasedKeyGraphics(tracker.getKey(), true);
        }
    }

    public void dismissAllMoreKeysPanels() {
        for (int i = 0; i < getTrackers().size(); i++) {
            final PointerTracker tracker = getTrackers().get(i);
            tracker.dismissMoreKeysPanel();
        }
    }

    public ArrayList<PointerTracker> getTrackers() {
        return sTrackers;
    }

    /**
     * The setters replace the shared list, queue or enabler, and later calls use the new object;
     * getTrackers returns the live list, so changes made through it affect this factory.
     */
    public void setTrackers(ArrayList<PointerTracker> sTrackers) {
        this.sTrackers = sTrackers;
    }

    public PointerTrackerQueue getPointerTrackerQueue() {
        return sPointerTrackerQueue;
    }

    public void setPointerTrackerQueue(PointerTrackerQueue sPointerTrackerQueue) {
        this.sPointerTrackerQueue = sPointerTrackerQueue;
    }

    public GestureEnabler getGestureEnabler() {
        return sGestureEnabler;
    }

    public void setGestureEnabler(GestureEnabler sGestureEnabler) {
        this.sGestureEnabler = sGestureEnabler;
    }
}
