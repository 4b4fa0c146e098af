/*
 * Stores the time of the last letter and of the last gesture end, and reports whether an event
 * time still falls within a fixed window after either. Callers must pass event times from the same
 * clock as those recorded.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Remembers when letters were typed and gestures ended: no gesture starts during fast typing,
 * and key previews stay off for a while after a gesture.
 */
public final class TypingTimeRecorder {
    private final int mStaticTimeThresholdAfterFastTyping;
    private final int mSuppressKeyPreviewAfterBatchInputDuration;
    /**
     * Both times start at 0, so until something is recorded the checks measure from time 0.
     */
    private long mLastLetterTypingTime;
    private long mLastBatchInputTime;

    public TypingTimeRecorder(final int staticTimeThresholdAfterFastTyping,
            final int suppressKeyPreviewAfterBatchInputDuration) {
        mStaticTimeThresholdAfterFastTyping = staticTimeThresholdAfterFastTyping;
        mSuppressKeyPreviewAfterBatchInputDuration = suppressKeyPreviewAfterBatchInputDuration;
    }

    public boolean isInFastTyping(final long eventTime) {
        // For example, with a threshold of 350, a letter at 1000 makes an event at 1200 fast
        // typing (200 < 350), but not one at 1400.
        return eventTime - mLastLetterTypingTime < mStaticTimeThresholdAfterFastTyping;
    }

    public void onCodeInput(final int code, final long eventTime) {
        // Only letters count; digits, punctuation and negative functional codes leave the time
        // unchanged.
        if (Character.isLetter(code)) {
            mLastLetterTypingTime = eventTime;
        }
    }

    public void onEndBatchInput(final long eventTime) {
        mLastBatchInputTime = eventTime;
    }

    public boolean needsToSuppressKeyPreviewPopup(final long eventTime) {
        // The comparison is strict, so an event exactly the duration after the gesture shows
        // previews again.
        return eventTime - mLastBatchInputTime < mSuppressKeyPreviewAfterBatchInputDuration;
    }
}
