/*
 * Runs the delayed actions of pointer trackers and key previews as messages on the main looper.
 * Each start method posts a message of one kind that carries the tracker or key as its object.
 * handleMessage calls back into that object when the delay has passed. Cancelling removes pending
 * messages by kind; the per-tracker methods also match the object, so one tracker's timers go
 * without touching another's.
 */
package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.PointerTracker;

public final class TimerHandler extends Handler implements TimerProxy {
    /**
     * Message kinds; removeMessages and hasMessages match on these values.
     */
    private static final int MSG_REPEAT_KEY = 1;
    private static final int MSG_LONGPRESS_KEY = 2;
    private static final int MSG_DISMISS_KEY_PREVIEW = 3;

    private final DrawingProxy mDrawingProxy;

    public TimerHandler(final DrawingProxy drawingProxy, final int ignoreAltCodeKeyTimeout,
            final int gestureRecognitionUpdateTime) {
        // Bound to the main looper, so callbacks run on the UI thread whatever thread constructs
        // the handler.
        super(Looper.getMainLooper());
        mDrawingProxy = drawingProxy;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case MSG_REPEAT_KEY:
            ((PointerTracker) msg.obj).onKeyRepeat(msg.arg1);
            break;
        case MSG_LONGPRESS_KEY:
            ((PointerTracker) msg.obj).onLongPressed();
            break;
        case MSG_DISMISS_KEY_PREVIEW:
            mDrawingProxy.onKeyReleased((Key) msg.obj, false /* withAnimation */);
            break;
        }
    }

    @Override
    public void startKeyRepeatTimerOf(final PointerTracker tracker, final int repeatCount,
            final int delay) {
        // Each call queues one message, so a repeat goes on only if this is called again for the
        // next step.
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, repeatCount, 0, tracker), delay);
    }

    @Override
    public void startLongPressTimerOf(final PointerTracker tracker, final int delay) {
        sendMessageDelayed(obtainMessage(MSG_LONGPRESS_KEY, tracker), delay);
    }

    @Override
    public void cancelLongPressTimersOf(final PointerTracker tracker) {
        // Matches the tracker by object identity, so other trackers' long presses stay pending.
        removeMessages(MSG_LONGPRESS_KEY, tracker);
    }

    @Override
    public void cancelKeyTimersOf(final PointerTracker tracker) {
        removeMessages(MSG_REPEAT_KEY, tracker);
        removeMessages(MSG_LONGPRESS_KEY, tracker);
    }

    @Override
    public boolean isInKeyRepeat() {
        // True while any tracker has a repeat pending, not just one particular tracker.
        return hasMessages(MSG_REPEAT_KEY);
    }

    public void cancelLongPressTimers() {
        removeMessages(MSG_LONGPRESS_KEY);
    }

    public void cancelKeyRepeatTimers() {
        removeMessages(MSG_REPEAT_KEY);
    }

    public void postDismissKeyPreview(final Key key, final long delay) {
        sendMessageDelayed(obtainMessage(MSG_DISMISS_KEY_PREVIEW, key), delay);
    }

    /**
     * Drops every pending message of all three kinds, for every tracker and key.
     */
    public void cancelAllMessages() {
        removeMessages(MSG_REPEAT_KEY);
        removeMessages(MSG_LONGPRESS_KEY);
        removeMessages(MSG_DISMISS_KEY_PREVIEW);
    }
}
