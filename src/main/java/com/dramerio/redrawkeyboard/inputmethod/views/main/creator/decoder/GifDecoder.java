/*
 * read() parses the whole byte array in one go into Frame records. Each record holds raw palette
 * indices, a colour table and the values from the graphic control extension before that image. No
 * pixels are composited while parsing. getNextFrame() composites lazily into one shared ARGB
 * canvas, continuing from the last rendered frame or restarting at frame 0 when asked to go back.
 * The parse cursor (data, pos) lives only during read(); framePointer, loopIndex, canvas, previous
 * and renderedIndex carry state between calls. Until read() succeeds there are no frames, so
 * advance() returns false and getNextFrame() returns null.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main.creator.decoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a GIF (87a/89a) into frames with their delays and renders them one at a time, applying each
 * frame's disposal, transparency and interlacing. The frame pointer starts before the first frame:
 * advance() moves it on (wrapping round while the GIF's loop count allows) and getNextFrame() draws
 * the frame it points at.
 */
public class GifDecoder {

    /**
     * LZW codes are at most 12 bits wide, so a code table never holds more than 4096 entries.
     */
    private static final int MAX_CODES = 4096;
    /**
     * Delays below this many milliseconds become DEFAULT_DELAY. E.g. a stored delay of 1 (10 ms)
     * plays as 100 ms, while 5 (50 ms) stays 50 ms.
     */
    private static final int MIN_DELAY = 20;
    private static final int DEFAULT_DELAY = 100;
    /**
     * A NETSCAPE2.0 loop count of 0 means repeat without end; it is also the value kept when the
     * GIF has no such block.
     */
    private static final int LOOP_FOREVER = 0;

    /**
     * Disposal methods from the graphic control extension; 0 and 1 leave the canvas as the frame
     * drew it.
     */
    private static final int DISPOSAL_BACKGROUND = 2;
    private static final int DISPOSAL_PREVIOUS = 3;

    /**
     * One parsed image: its rectangle on the logical screen, the control values that came before
     * it, its colour table as opaque ARGB, its delay in milliseconds and its decoded palette
     * indices. The indices are one byte per pixel in stored row order, so an interlaced frame is
     * still interlaced here.
     */
    private static class Frame {
        int x, y, width, height;
        boolean interlace;
        boolean transparency;
        int transIndex;
        int dispose;
        int delay;
        int[] colorTable;
        byte[] indices;
    }

    private final List<Frame> frames = new ArrayList<>();
    /**
     * Logical screen size from the header; every rendered bitmap has this size.
     */
    private int width;
    private int height;
    private int loopCount = LOOP_FOREVER;

    /**
     * Input and read cursor, set only while read() runs. Reading past the end throws
     * ArrayIndexOutOfBoundsException, which read() takes as truncation.
     */
    private byte[] data;
    private int pos;

    /**
     * -1 means before the first frame; setFrameIndex and advance keep it within -1 .. frame count
     * - 1.
     */
    private int framePointer = -1;
    /**
     * How many times playback has wrapped from the last frame back to the first; advance()
     * compares it with loopCount.
     */
    private int loopIndex;

    /**
     * canvas is the composited screen after frame renderedIndex. previous is the canvas as it was
     * just before the last frame with disposal 3 was drawn.
     */
    private int[] canvas;
    private int[] previous;
    private int renderedIndex = -1;

    /**
     * Reads all frames of the GIF. A GIF cut short keeps the frames read before the cut.
     *
     * @throws IOException when the data is no GIF or holds no frame
     */
    public void read(byte[] gif) throws IOException {
        // Playback and render state are reset first, so a second read() never mixes frames or
        // positions from the earlier GIF.
        frames.clear();
        framePointer = -1;
        loopIndex = 0;
        renderedIndex = -1;
        loopCount = LOOP_FOREVER;
        data = gif;
        pos = 0;
        try {
            readContents();
        } catch (ArrayIndexOutOfBoundsException e) {
            // truncated data: the frames read so far stay
        } finally {
            // Dropping the array lets the input be collected; the frames hold their own decoded
            // arrays.
            data = null;
        }
        // A non-GIF header has already thrown from readContents; this also rejects a GIF without
        // images or with a zero-size screen.
        if (frames.isEmpty() || width <= 0 || height <= 0) {
            throw new IOException("no GIF frames");
        }
        // A new canvas at screen size per read, starting fully transparent.
        canvas = new int[width * height];
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getCurrentFrameIndex() {
        return framePointer;
    }

    /**
     * @return false when the index is outside -1 .. frame count - 1
     */
    public boolean setFrameIndex(int index) {
        // -1 is allowed so playback can go back to before the first frame; the loop counter is
        // left as is, see resetLoopIndex().
        if (index < -1 || index >= frames.size()) {
            return false;
        }
        framePointer = index;
        return true;
    }

    public void resetLoopIndex() {
        // Needed to play again after advance() has returned false, since loopIndex stays past
        // loopCount.
        loopIndex = 0;
    }

    /**
     * Moves to the next frame, wrapping to the first after the last.
     *
     * @return false when there is no frame or the GIF's loop count is used up
     */
    public boolean advance() {
        if (frames.isEmpty()) {
            return false;
        }
        // Wrapping from the last frame counts one loop. E.g. with 3 frames and loopCount 1 the
        // pointer goes -1, 0, 1, 2, 0, 1, 2. On the next call loopIndex becomes 2 > 1, false is
        // returned and the pointer stays at 2, so the frames play loopCount + 1 times.
        if (framePointer == frames.size() - 1) {
            loopIndex++;
        }
        if (loopCount != LOOP_FOREVER && loopIndex > loopCount) {
            return false;
        }
        framePointer = (framePointer + 1) % frames.size();
        return true;
    }

    /**
     * @return the current frame's delay in milliseconds, 0 before the first frame
     */
    public int getNextDelay() {
        if (framePointer < 0 || framePointer >= frames.size()) {
            return 0;
        }
        return frames.get(framePointer).delay;
    }

    /**
     * @return a new bitmap of the current frame (the first one before advance() was called), or null
     * when nothing was read
     */
    public Bitmap getNextFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        // Before the first advance() the pointer is -1, which renders frame 0.
        int target = Math.max(framePointer, 0);
        // Compositing only moves forward, so going back or redrawing the same frame rebuilds from
        // a cleared canvas, starting at frame 0. E.g. rendered 2 and target 5 draws frames 3, 4
        // and 5; target 1 draws frames 0 and 1 again.
        if (target <= renderedIndex) {
            renderedIndex = -1;
            Arrays.fill(canvas, 0);
        }
        while (renderedIndex < target) {
            // A frame's disposal runs only just before the next frame is drawn, so the returned
            // image shows the target frame undisposed.
            if (renderedIndex >= 0) {
                dispose(frames.get(renderedIndex));
            }
            renderedIndex++;
            draw(frames.get(renderedIndex));
        }
        // Bitmap.createBitmap copies the colour array, so later rendering leaves bitmaps already
        // returned unchanged.
        return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
    }

    private void dispose(Frame frame) {
        // Disposal 3 restores the snapshot draw() took before this frame; without a snapshot it
        // leaves the canvas as is.
        if (frame.dispose == DISPOSAL_PREVIOUS && previous != null) {
            System.arraycopy(previous, 0, canvas, 0, canvas.length);
        } else if (frame.dispose == DISPOSAL_BACKGROUND) {
            for (int y = frame.y; y < Math.min(frame.y + frame.height, height); y++) {
                for (int x = frame.x; x < Math.min(frame.x + frame.width, width); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        }
    }

    private void draw(Frame frame) {
        // The snapshot must be taken before drawing, because dispose() later restores exactly this
        // state.
        if (frame.dispose == DISPOSAL_PREVIOUS) {
            previous = canvas.clone();
        }
        int[] colors = frame.colorTable;
        // A frame with neither a local nor a global colour table changes nothing on the canvas.
        if (colors == null) {
            return;
        }
        // Interlaced frames store rows in four passes: every 8th row from 0, every 8th from 4,
        // every 4th from 2 and every 2nd from 1. row walks the stored data, while line is the
        // destination row.
        int pass = 0;
        int step = 8;
        int line = 0;
        for (int row = 0; row < frame.height; row++) {
            int y = row;
            if (frame.interlace) {
                while (line >= frame.height && pass < 3) {
                    pass++;
                    line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
                y = line;
                line += step;
            }
            y += frame.y;
            // Rows and columns outside the logical screen are dropped, not wrapped.
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < frame.width && frame.x + x < width; x++) {
                int index = frame.indices[row * frame.width + x] & 0xff;
                // Transparent pixels and indices beyond the table leave the earlier canvas colour
                // showing.
                if ((frame.transparency && index == frame.transIndex) || index >= colors.length) {
                    continue;
                }
                canvas[y * width + frame.x + x] = colors[index];
            }
        }
    }

    private void readContents() throws IOException {
        // Only the "GIF" signature is checked, not the 87a/89a version; data shorter than 6 bytes
        // is compared as far as it goes.
        String id = new String(data, 0, Math.min(6, data.length), "US-ASCII");
        if (!id.startsWith("GIF")) {
            throw new IOException("not a GIF");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        // Packed field: bit 7 flags a global colour table, and its low 3 bits n give 2 << n
        // entries. E.g. n = 7 gives 256 and n = 0 gives 2.
        int packed = read();
        pos += 2; // background colour index, pixel aspect ratio
        int[] globalColors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;

        // These hold the values from the latest graphic control extension. They apply to the next
        // image only and are then reset, so a frame without one gets defaults.
        boolean transparency = false;
        int transIndex = 0;
        int dispose = 0;
        int delay = 0;
        while (true) {
            int code = read();
            // 0x2C starts an image descriptor: position and size little-endian, then flags with
            // bit 6 for interlace and bit 7 for a local colour table sized like the global one.
            if (code == 0x2C) {
                Frame frame = new Frame();
                frame.x = readShort();
                frame.y = readShort();
                frame.width = readShort();
                frame.height = readShort();
                int flags = read();
                frame.interlace = (flags & 0x40) != 0;
                // A local table replaces the global one for this frame only.
                frame.colorTable = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalColors;
                frame.transparency = transparency;
                frame.transIndex = transIndex;
                frame.dispose = dispose;
                frame.delay = delay < MIN_DELAY ? DEFAULT_DELAY : delay;
                // Decoding moves pos past the image's sub-blocks, ready for the next block.
                frame.indices = decodeImageData(frame.width * frame.height);
                frames.add(frame);
                transparency = false;
                transIndex = 0;
                dispose = 0;
                delay = 0;
            } else if (code == 0x21) {
                int label = read();
                // Graphic control extension: disposal in bits 2-4, transparency flag in bit 0, and
                // the delay in hundredths of a second, turned into milliseconds.
                if (label == 0xF9) {
                    read(); // block size
                    int gce = read();
                    dispose = (gce & 0x1C) >> 2;
                    transparency = (gce & 1) != 0;
                    delay = readShort() * 10;
                    transIndex = read();
                    // Consumes the zero-length terminator after the fixed fields.
                    skipBlocks();
                } else if (label == 0xFF) {
                    int size = read();
                    String app = new String(data, pos, size, "US-ASCII");
                    pos += size;
                    if ("NETSCAPE2.0".equals(app)) {
                        while (true) {
                            int blockSize = read();
                            if (blockSize == 0) {
                                break;
                            }
                            // data[pos] is peeked without moving the cursor. Sub-block id 1
                            // carries the loop count as a little-endian short in the next two
                            // bytes, and the whole sub-block is then skipped by its size.
                            if (data[pos] == 1 && blockSize >= 3) {
                                loopCount = (data[pos + 1] & 0xff) | ((data[pos + 2] & 0xff) << 8);
                            }
                            pos += blockSize;
                        }
                    } else {
                        skipBlocks();
                    }
                } else {
                    // Comments, plain text and unknown extensions are skipped whole.
                    skipBlocks();
                }
            } else {
                // 0x3B trailer, or anything unknown ends the stream
                return;
            }
        }
    }

    /**
     * Decodes one image's LZW data into exactly pixelCount indices. Extra output is dropped, and
     * pixels the data never reaches keep index 0.
     */
    private byte[] decodeImageData(int pixelCount) {
        byte[] pixels = new byte[pixelCount];
        int minCodeSize = read();
        // E.g. minimum code size 8: clear is 256, end is 257, the first free table entry is 258
        // and codes start 9 bits wide.
        int clear = 1 << minCodeSize;
        int endOfInformation = clear + 1;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int available = clear + 2;
        int oldCode = -1;
        int first = 0;
        // prefix and suffix form the code table, each entry being an earlier code plus one last
        // index; stack collects a string's indices from last to first.
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // Codes below clear stand for themselves.
        for (int code = 0; code < clear && code < MAX_CODES; code++) {
            suffix[code] = (byte) code;
        }

        // datum buffers unread bits, and codes come from its low end, least significant bit first,
        // as GIF packs them.
        int datum = 0;
        int bits = 0;
        int pixel = 0;
        boolean done = false;
        while (true) {
            int blockSize = read();
            if (blockSize == 0) {
                break;
            }
            int end = pos + blockSize;
            // Bytes are still consumed after done is set, so pos always ends past the terminator
            // whatever the code stream held.
            while (pos < end) {
                datum += (data[pos++] & 0xff) << bits;
                bits += 8;
                while (!done && bits >= codeSize) {
                    int code = datum & codeMask;
                    datum >>= codeSize;
                    bits -= codeSize;
                    // Clear resets the width and the table, and makes the next code a plain first
                    // one.
                    if (code == clear) {
                        codeSize = minCodeSize + 1;
                        codeMask = (1 << codeSize) - 1;
                        available = clear + 2;
                        oldCode = -1;
                        continue;
                    }
                    // A code beyond the next free entry cannot be decoded, so the rest of the
                    // image is ignored.
                    if (code == endOfInformation || code > available) {
                        done = true;
                        break;
                    }
                    // The first code after a clear is always a single index and adds no entry.
                    if (oldCode == -1) {
                        if (pixel < pixelCount) {
                            pixels[pixel++] = suffix[code];
                        }
                        oldCode = code;
                        first = code;
                        continue;
                    }
                    int inCode = code;
                    int top = 0;
                    // code == available is the case where the string is the previous string plus
                    // its own first index, which is not in the table yet.
                    if (code == available) {
                        stack[top++] = (byte) first;
                        code = oldCode;
                    }
                    // Unwinds the prefix chain down to a root index, pushing suffixes in reverse;
                    // the top bound stops a chain that loops.
                    while (code >= clear && top < MAX_CODES) {
                        stack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    first = suffix[code] & 0xff;
                    stack[top++] = (byte) first;
                    // The new entry is the previous string plus the current string's first index.
                    // Once 4096 entries exist none are added, and the width stays at 12 until a
                    // clear.
                    if (available < MAX_CODES) {
                        prefix[available] = (short) oldCode;
                        suffix[available] = (byte) first;
                        available++;
                        // The width grows when the next free entry reaches a power of two. E.g.
                        // with 9-bit codes, available reaching 512 makes codes 10 bits wide and
                        // the mask 511 + 512 = 1023.
                        if ((available & codeMask) == 0 && available < MAX_CODES) {
                            codeSize++;
                            codeMask += available;
                        }
                    }
                    oldCode = inCode;
                    // Popping the stack puts the indices out in string order.
                    while (top > 0 && pixel < pixelCount) {
                        pixels[pixel++] = stack[--top];
                    }
                }
            }
        }
        return pixels;
    }

    /**
     * Reads count RGB triples into opaque ARGB ints.
     */
    private int[] readColorTable(int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            int r = read();
            int g = read();
            int b = read();
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    /**
     * Skips size-prefixed sub-blocks up to and including the zero-size terminator.
     */
    private void skipBlocks() {
        int blockSize;
        while ((blockSize = read()) > 0) {
            pos += blockSize;
        }
    }

    /**
     * Unsigned byte at the cursor; past the end this throws, which read() treats as truncated
     * data.
     */
    private int read() {
        return data[pos++] & 0xff;
    }

    /**
     * Little-endian, like every GIF short.
     */
    private int readShort() {
        return read() | (read() << 8);
    }
}
