/*
 * Feeds every pointer of a MotionEvent into the tracker with id 0. A second finger going down
 * becomes an up of the first finger at its last point, then a down at the new point. That way the
 * earlier key is typed and the tracker follows the new finger. Moves read pointer 0's coordinates;
 * mLastCoords is scratch storage reused on each call.
 */
package com.android.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.keyboard.PointerTrackerFactory;
import com.android.inputmethod.latin.common.CoordinateUtils;

/**
 * On a panel that can't tell fingers apart, all fingers drive one tracker: a new finger types
 * the key under the previous one and takes over.
 */
public final class NonDistinctMultitouchHelper {
    private final PointerTrackerFactory mPointerTrackerFactory;
    /**
     * Reused buffer for the tracker's last coordinates, so no array is allocated per event.
     */
    private final int[] mLastCoords = CoordinateUtils.newInstance();

    public NonDistinctMultitouchHelper(final PointerTrackerFactory pointerTrackerFactory) {
        mPointerTrackerFactory = pointerTrackerFactory;
    }

    public void processMotionEvent(final MotionEvent me, final KeyDetector keyDetector) {
        final PointerTracker tracker = mPointerTrackerFactory.getPointerTracker(0);
        // The action index selects the pointer that a down or up refers to; moves ignore it.
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        final long eventTime = me.getEventTime();
        switch (me.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            tracker.onDownEvent(x, y, eventTime, keyDetector);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // The up uses the old finger's last known point, not the new finger's, so the key
            // released is the one under the old finger.
            tracker.getLastCoordinates(mLastCoords);
            tracker.onUpEvent(CoordinateUtils.x(mLastCoords), CoordinateUtils.y(mLastCoords),
                    eventTime);
            tracker.onDownEvent(x, y, eventTime, keyDetector);
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves always read pointer 0, whichever finger moved.
            tracker.onMoveEvent((int) me.getX(0), (int) me.getY(0), eventTime);
            break;
        case MotionEvent.ACTION_UP:
            tracker.onUpEvent(x, y, eventTime);
            break;
        case MotionEvent.ACTION_CANCEL:
            tracker.cancelTracking();
            break;
        }
    }
}
