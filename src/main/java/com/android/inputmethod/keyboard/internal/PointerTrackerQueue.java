/*
 * Keeps trackers in insertion order in a list, so callers can count them, ask whether any is
 * dragging, or cancel them all at once.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.PointerTracker;

import java.util.ArrayList;

/**
 * The pointer trackers that have a finger down, oldest first.
 */
public final class PointerTrackerQueue {
    private final ArrayList<PointerTracker> mTrackers = new ArrayList<>();

    public void add(final PointerTracker tracker) {
        mTrackers.add(tracker);
    }

    public void remove(final PointerTracker tracker) {
        // Removes the first equal entry; a tracker not in the list is ignored.
        mTrackers.remove(tracker);
    }

    public int size() {
        return mTrackers.size();
    }

    public boolean isAnyInDraggingFinger() {
        for (final PointerTracker tracker : mTrackers) {
            if (tracker.isInDraggingFinger()) {
                return true;
            }
        }
        return false;
    }

    public void cancelAllPointerTrackers() {
        // The list is copied and cleared before cancelling, so if cancelTracking calls back into
        // remove, the loop still runs over a list nothing else changes.
        final ArrayList<PointerTracker> trackers = new ArrayList<>(mTrackers);
        mTrackers.clear();
        for (final PointerTracker tracker : trackers) {
            tracker.cancelTracking();
        }
    }
}
