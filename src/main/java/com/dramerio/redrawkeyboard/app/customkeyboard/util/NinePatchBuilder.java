/*
 * Builds a nine-patch chunk at runtime, so a plain bitmap can be stretched only through chosen
 * middle bands. Each add call records a pair of divider offsets, start and end, in the X or Y
 * list. build() then either wraps the bitmap plainly or serializes those dividers into the chunk
 * byte layout that NinePatchDrawable reads. Calls can be chained, and build() should come last,
 * since it reads the lists as they stand.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a bitmap into a nine-patch drawable whose stretchable parts are the regions added here;
 * the rest of the bitmap, such as rounded corners, keeps its size when the drawable is stretched.
 */
public class NinePatchBuilder {

    /**
     * Written once for every patch in the colour table of the chunk.
     */
    private static final int NO_COLOR = 0x00000001;

    private final Resources mResources;
    private final Bitmap mBitmap;
    /**
     * Holds divider pairs in insertion order: start, end, start, end.
     */
    private final List<Integer> mXDivs = new ArrayList<>();
    private final List<Integer> mYDivs = new ArrayList<>();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        mResources = resources;
        mBitmap = bitmap;
    }

    /**
     * Adds a stretchable column of the given width in the middle of the bitmap.
     */
    public NinePatchBuilder addXCenteredRegion(int width) {
        // The band is centred. For a 100 px wide bitmap and width 10, start is 45 and the dividers
        // are 45 and 55. With an odd remainder, the extra pixel falls on the right side: 101 and
        // 10 give 45 to 55.
        int start = (mBitmap.getWidth() - width) / 2;
        mXDivs.add(start);
        mXDivs.add(start + width);
        return this;
    }

    /**
     * Adds a stretchable row of the given height in the middle of the bitmap.
     */
    public NinePatchBuilder addYCenteredRegion(int height) {
        int start = (mBitmap.getHeight() - height) / 2;
        mYDivs.add(start);
        mYDivs.add(start + height);
        return this;
    }

    /**
     * Without regions the bitmap is returned as a plain drawable.
     */
    public Drawable build() {
        // With no dividers there is nothing to stretch selectively. A plain BitmapDrawable is
        // enough and avoids an empty chunk.
        if (mXDivs.isEmpty() && mYDivs.isEmpty()) {
            return new BitmapDrawable(mResources, mBitmap);
        }
        // The empty Rect gives the drawable zero padding, matching the zero padding written into
        // the chunk.
        return new NinePatchDrawable(mResources, mBitmap, buildChunk(), new Rect(), null);
    }

    /**
     * The serialized nine-patch chunk: counts, padding, then the region edges and one color entry
     * per patch.
     */
    private byte[] buildChunk() {
        // Patches are the grid cells cut by the dividers. One X band and one Y band give two
        // dividers each, so there are 3 × 3 = 9 entries.
        int colors = (mXDivs.size() + 1) * (mYDivs.size() + 1);
        // The header takes 4 single bytes plus seven ints, which is 32 bytes. In the example
        // above, the buffer is 32 + 4 × (2 + 2 + 9) = 84 bytes, so it ends exactly full. It is
        // written in the device's byte order.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (mXDivs.size() + mYDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        // Each count is stored in a single byte, so the lists must stay small enough to fit.
        buffer.put((byte) mXDivs.size());
        buffer.put((byte) mYDivs.size());
        buffer.put((byte) colors);
        // offsets to the divs, filled in by the framework
        buffer.putInt(0);
        buffer.putInt(0);
        // padding left, right, top, bottom
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        // offset to the colors, filled in by the framework
        buffer.putInt(0);
        for (int x : mXDivs) {
            buffer.putInt(x);
        }
        for (int y : mYDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        // The backing array is returned as-is; the allocation was sized to be filled exactly.
        return buffer.array();
    }
}
