package com.android.inputmethod.latin.common;

import java.util.Arrays;

/**
 * The points of one gesture stroke: coordinates, pointer id and time of each sample, in order.
 */
public final class InputPointers {
    private int mSize;
    private int[] mXCoordinates;
    private int[] mYCoordinates;
    private int[] mPointerIds;
    private int[] mTimes;

    public InputPointers(final int defaultCapacity) {
        mXCoordinates = new int[defaultCapacity];
        mYCoordinates = new int[defaultCapacity];
        mPointerIds = new int[defaultCapacity];
        mTimes = new int[defaultCapacity];
    }

    public void addPointer(final int x, final int y, final int pointerId, final int time) {
        if (mSize == mXCoordinates.length) {
            final int capacity = Math.max(mSize * 2, 16);
            mXCoordinates = Arrays.copyOf(mXCoordinates, capacity);
            mYCoordinates = Arrays.copyOf(mYCoordinates, capacity);
            mPointerIds = Arrays.copyOf(mPointerIds, capacity);
            mTimes = Arrays.copyOf(mTimes, capacity);
        }
        mXCoordinates[mSize] = x;
        mYCoordinates[mSize] = y;
        mPointerIds[mSize] = pointerId;
        mTimes[mSize] = time;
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

    public int[] getPointerIds() {
        return mPointerIds;
    }

    public int[] getTimes() {
        return mTimes;
    }
}
