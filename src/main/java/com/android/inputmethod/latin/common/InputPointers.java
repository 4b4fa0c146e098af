/*
 * Collects a stroke's points in two parallel growable arrays. Only the first getPointerSize()
 * entries are meaningful, because the arrays are handed out as they are and reset only rewinds the
 * count.
 */
package com.android.inputmethod.latin.common;

import java.util.Arrays;

/**
 * The points of one gesture stroke, in order.
 */
public final class InputPointers {
    private int mSize;
    private int[] mXCoordinates;
    private int[] mYCoordinates;

    public InputPointers(final int defaultCapacity) {
        mXCoordinates = new int[defaultCapacity];
        mYCoordinates = new int[defaultCapacity];
    }

    public void addPointer(final int x, final int y) {
        if (mSize == mXCoordinates.length) {
            // Doubles the capacity, with 16 as the floor so that a capacity of zero can still
            // grow: 0 becomes 16, and 16 becomes 32.
            final int capacity = Math.max(mSize * 2, 16);
            mXCoordinates = Arrays.copyOf(mXCoordinates, capacity);
            mYCoordinates = Arrays.copyOf(mYCoordinates, capacity);
        }
        mXCoordinates[mSize] = x;
        mYCoordinates[mSize] = y;
        mSize++;
    }

    public void reset() {
        mSize = 0;
    }

    public int getPointerSize() {
        return mSize;
    }

    public int[] getXCoordinates() {
        return mXCoordinates;
    }

    public int[] getYCoordinates() {
        return mYCoordinates;
    }
}
