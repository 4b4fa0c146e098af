package com.dramerio.redrawkeyboard.inputmethod.views.main.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.decoder.GifDecoder;
import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.encoder.HistogramGifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/** GifView's GIF creation: the encoder's frames, delays and colours come back through the decoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifCodecTest {

    @Test
    public void encodedFramesDecodeToTheSamePixelsAndDelays() throws Exception {
        // 256 colours in random order: the LZW table fills and is cleared several times
        Random random = new Random(7);
        Bitmap noise = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                noise.setPixel(x, y, Color.rgb(random.nextInt(16) * 16, random.nextInt(16) * 16, 0));
            }
        }
        Bitmap plain = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.BLUE);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HistogramGifEncoder encoder = new HistogramGifEncoder();
        assertTrue(encoder.start(out));
        encoder.addFrame(noise, 5);
        encoder.addFrame(plain, 12);
        assertTrue(encoder.finish());

        GifDecoder decoder = new GifDecoder();
        decoder.read(out.toByteArray());
        assertEquals(2, decoder.getFrameCount());

        assertTrue(decoder.advance());
        assertEquals(50, decoder.getNextDelay());
        Bitmap first = decoder.getNextFrame();
        for (int y = 0; y < 200; y += 3) {
            for (int x = 0; x < 300; x += 3) {
                assertEquals(noise.getPixel(x, y), first.getPixel(x, y));
            }
        }
        assertTrue(decoder.advance());
        assertEquals(120, decoder.getNextDelay());
        assertEquals(Color.BLUE, decoder.getNextFrame().getPixel(150, 100));

        // the encoder writes a looping GIF: after the last frame comes the first again
        assertTrue(decoder.advance());
        assertEquals(0, decoder.getCurrentFrameIndex());
        assertFalse(decoder.setFrameIndex(2));
    }
}
