/*
 * Writing is stateful and ordered. start() writes the signature, and the first addFrame() writes
 * the logical screen and loop block from that frame's size. Every addFrame() then appends one
 * control extension and one full-screen image with a local table and LZW data, and finish() ends
 * the file. Each frame is reduced on its own: buildPalette picks colours from a 32768-bucket
 * histogram, mapToPalette turns pixels into indices, and writeImageData compresses them through
 * BlockWriter, which writes straight to the shared stream. Failures come back as false rather than
 * as exceptions.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main.creator.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes frames as a looping GIF89a. Each frame gets its own palette of at most 256 colours: the most
 * frequent colours of the frame's histogram (colours grouped to 5 bits a channel, each entry the
 * average of its group); every pixel takes the nearest palette entry. The size of the first frame is
 * the size of the GIF. finish() writes the trailer and closes the stream.
 */
public class HistogramGifEncoder {

    /**
     * Grouping colours by the top 5 bits of red, green and blue gives 2^15 histogram buckets.
     */
    private static final int BUCKETS = 1 << 15;
    private static final int MAX_COLORS = 256;
    /**
     * The 12-bit LZW code limit.
     */
    private static final int MAX_CODES = 4096;

    private OutputStream out;
    /**
     * False until the first frame has written the screen descriptor; start() resets it, so a
     * reused encoder takes its size from the next first frame.
     */
    private boolean started;
    private int width;
    private int height;

    public boolean start(OutputStream os) {
        // Returns false on a null stream or when the signature cannot be written.
        if (os == null) {
            return false;
        }
        out = os;
        started = false;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * @param delay the frame's delay in hundredths of a second
     */
    public boolean addFrame(Bitmap frame, int delay) {
        // Fails before start() or after finish(), which clears out.
        if (out == null || frame == null) {
            return false;
        }
        try {
            if (!started) {
                width = frame.getWidth();
                height = frame.getHeight();
                writeScreenDescriptor();
                started = true;
            }
            int[] pixels = new int[width * height];
            // A frame of another size is stretched to the GIF size, not cropped.
            Bitmap sized = frame.getWidth() == width && frame.getHeight() == height ? frame
                    : Bitmap.createScaledBitmap(frame, width, height, true);
            sized.getPixels(pixels, 0, width, 0, 0, width, height);

            int[] palette = buildPalette(pixels);
            byte[] indices = mapToPalette(pixels, palette);
            // tableBits is the smallest n of at least 1 with 2^n >= palette size. E.g. 200 colours
            // give 8, and 1 colour gives 1, a two-entry table.
            int tableBits = 1;
            while ((1 << tableBits) < palette.length) {
                tableBits++;
            }

            // graphic control extension: no disposal, no transparency
            out.write(0x21);
            out.write(0xF9);
            // Fixed size 4, then packed 0, the delay unchanged in hundredths, transparent index 0
            // and the zero terminator.
            out.write(4);
            out.write(0);
            writeShort(delay);
            out.write(0);
            out.write(0);

            // image descriptor with a local colour table
            out.write(0x2C);
            // Every frame covers the whole screen from 0,0 with opaque colours, so each one fully
            // replaces the last.
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // The low 3 bits hold tableBits - 1 because the size field means 2 << n entries; table
            // slots past the palette are written black.
            out.write(0x80 | (tableBits - 1));
            for (int i = 0; i < (1 << tableBits); i++) {
                int color = i < palette.length ? palette[i] : 0;
                out.write((color >> 16) & 0xff);
                out.write((color >> 8) & 0xff);
                out.write(color & 0xff);
            }
            // GIF needs an LZW minimum code size of at least 2, so a two-entry table still uses 2.
            writeImageData(indices, Math.max(2, tableBits));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finish() {
        if (out == null) {
            return false;
        }
        boolean ok = true;
        try {
            // The trailer byte ends the file. The stream is closed even when writing it failed,
            // and clearing out makes later calls fail.
            out.write(0x3B);
            out.flush();
        } catch (IOException e) {
            ok = false;
        }
        try {
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        return ok;
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0); // no global colour table
        // Background colour index and pixel aspect ratio, both unused.
        out.write(0);
        out.write(0);
        // loop forever
        out.write(0x21);
        out.write(0xFF);
        // Application extension: an 11-byte identifier, then a 3-byte sub-block with id 1 and loop
        // count 0, then the terminator.
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        // Low byte first; only the low 16 bits are written, so larger values wrap.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static int bucket(int color) {
        // Keeps the top 5 bits of each channel as rrrrrgggggbbbbb and ignores alpha. E.g.
        // 0xFFFF8000 (red 255, green 128, blue 0) goes to 31 << 10 | 16 << 5 = 0x7E00.
        return ((color >> 9) & 0x7C00) | ((color >> 6) & 0x03E0) | ((color >> 3) & 0x001F);
    }

    private static int[] buildPalette(int[] pixels) {
        int[] counts = new int[BUCKETS];
        // Three channel sums per bucket, so each palette entry becomes the mean of the colours
        // that fell in it; e.g. reds of 250 and 254 give 252.
        long[] sums = new long[BUCKETS * 3];
        for (int color : pixels) {
            int b = bucket(color);
            counts[b]++;
            sums[b * 3] += (color >> 16) & 0xff;
            sums[b * 3 + 1] += (color >> 8) & 0xff;
            sums[b * 3 + 2] += color & 0xff;
        }
        int used = 0;
        for (int count : counts) {
            if (count > 0) {
                used++;
            }
        }
        // One entry per used bucket up to 256, and at least one entry.
        int size = Math.max(1, Math.min(MAX_COLORS, used));
        int[] chosen = new int[size];
        int[] chosenCounts = new int[size];
        int filled = 0;
        // Keeps the most frequent buckets in chosen, sorted by count descending, by insertion.
        // Once the list is full, a bucket must beat the last count to enter, and it then replaces
        // that entry. Equal counts keep the lower bucket first, since scanning goes upward and
        // shifting needs a strictly smaller count.
        for (int b = 0; b < BUCKETS; b++) {
            int count = counts[b];
            if (count == 0 || (filled == size && count <= chosenCounts[size - 1])) {
                continue;
            }
            int i = filled < size ? filled++ : size - 1;
            while (i > 0 && chosenCounts[i - 1] < count) {
                chosen[i] = chosen[i - 1];
                chosenCounts[i] = chosenCounts[i - 1];
                i--;
            }
            chosen[i] = b;
            chosenCounts[i] = count;
        }
        int[] palette = new int[size];
        // Each entry is the opaque mean colour of its bucket.
        for (int i = 0; i < filled; i++) {
            int b = chosen[i];
            int count = counts[b];
            palette[i] = 0xFF000000 | (int) (sums[b * 3] / count) << 16 | (int) (sums[b * 3 + 1] / count) << 8
                    | (int) (sums[b * 3 + 2] / count);
        }
        return palette;
    }

    private static byte[] mapToPalette(int[] pixels, int[] palette) {
        // Caches one palette index per bucket. The first pixel met in a bucket decides for all
        // later pixels in it, which saves a palette search per pixel.
        int[] nearest = new int[BUCKETS];
        Arrays.fill(nearest, -1);
        byte[] indices = new byte[pixels.length];
        for (int p = 0; p < pixels.length; p++) {
            int color = pixels[p];
            int b = bucket(color);
            if (nearest[b] < 0) {
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int bl = color & 0xff;
                int best = 0;
                int bestDistance = Integer.MAX_VALUE;
                for (int i = 0; i < palette.length; i++) {
                    int dr = r - ((palette[i] >> 16) & 0xff);
                    int dg = g - ((palette[i] >> 8) & 0xff);
                    int db = bl - (palette[i] & 0xff);
                    // Squared RGB distance; on a tie the lower index wins, because only a strictly
                    // smaller distance replaces best.
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = i;
                    }
                }
                nearest[b] = best;
            }
            indices[p] = (byte) nearest[b];
        }
        return indices;
    }

    private void writeImageData(byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        BlockWriter blocks = new BlockWriter();
        int clear = 1 << minCodeSize;
        int endOfInformation = clear + 1;
        // Dictionary keyed by code << 8 | next index, so each of the 4096 codes has a slot for
        // every one of the 256 following indices; -1 marks an unused string.
        int[] table = new int[MAX_CODES << 8];
        Arrays.fill(table, -1);
        int next = clear + 2;
        int codeSize = minCodeSize + 1;

        // The code stream starts with a clear code.
        blocks.writeCode(clear, codeSize);
        int prefix = -1;
        for (byte index : indices) {
            int k = index & 0xff;
            // Greedy match: prefix is the code of the longest string found in the table so far. A
            // miss writes it and starts again from the current index.
            if (prefix < 0) {
                prefix = k;
                continue;
            }
            int key = (prefix << 8) | k;
            if (table[key] >= 0) {
                prefix = table[key];
                continue;
            }
            blocks.writeCode(prefix, codeSize);
            if (next < MAX_CODES) {
                table[key] = next++;
                // E.g. minimum code size 2: codes start 3 bits wide and grow to 4 right after
                // entry 8 is added. That is when the decoder, which adds its entries one code
                // later, reaches 8 as well.
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                blocks.writeCode(clear, codeSize);
                Arrays.fill(table, -1);
                next = clear + 2;
                codeSize = minCodeSize + 1;
            }
            prefix = k;
        }
        // Writes the last pending string, then end of information.
        if (prefix >= 0) {
            blocks.writeCode(prefix, codeSize);
        }
        blocks.writeCode(endOfInformation, codeSize);
        // Pads the last byte, flushes and writes the zero-size terminator.
        blocks.finish();
    }

    /** Packs codes into bytes, least significant bit first, and writes them in sub-blocks of 255 bytes. */
    private class BlockWriter {
        /**
         * Sub-block payload; GIF limits a sub-block to 255 bytes.
         */
        private final byte[] block = new byte[255];
        private int count;
        /**
         * Pending bits that do not yet make a whole byte. bitCount stays below 8 between calls, so
         * a 12-bit code shifted by it still fits in the int.
         */
        private int bits;
        private int bitCount;

        void writeCode(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                add(bits & 0xff);
                // An unsigned shift, so no sign bits leak into later codes.
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void add(int b) throws IOException {
            block[count++] = (byte) b;
            // A full block is written at once with its length byte.
            if (count == block.length) {
                flush();
            }
        }

        private void flush() throws IOException {
            if (count > 0) {
                out.write(count);
                out.write(block, 0, count);
                count = 0;
            }
        }

        void finish() throws IOException {
            // The last partial byte is padded with zero bits.
            if (bitCount > 0) {
                add(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            flush();
            out.write(0);
        }
    }
}
