/*
 * Builds a rounded custom key with fixed colours, fetches its normal drawable from KeyShapePainter
 * as a NinePatchDrawable, and compares the pixels of a copy drawn at intrinsic size with one drawn
 * three times as wide and twice as tall. The draw helper sets fresh bounds on each call, so the
 * same drawable is stretched for the second bitmap.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyShapePainterTest {

    /**
     * A custom key stretched to a wide key keeps its corners and border as drawn; only the middle
     * of the key grows.
     */
    @Test
    public void stretchedKeyKeepsItsCorners() {
        Context context = RuntimeEnvironment.getApplication();
        CustomThemeScheme scheme = new CustomThemeScheme();
        scheme.keyShape = new CustomKeyShape(false, true, CustomKeyShape.KEY_SHAPE_ROUNDED, true);
        scheme.keyColor = new CustomKeyColors(Color.GRAY, Color.WHITE, Color.BLUE,
                Color.BLACK, Color.BLACK, Color.WHITE);
        // update and setTransparency run before getNormalDrawable, so the drawable is built from
        // this scheme.
        KeyShapePainter.update(scheme);
        KeyShapePainter.setTransparency(0);

        Drawable key = KeyShapePainter.getNormalDrawable(context);
        assertTrue(key instanceof NinePatchDrawable);

        int w = key.getIntrinsicWidth();
        int h = key.getIntrinsicHeight();
        Bitmap natural = draw(key, w, h);
        Bitmap stretched = draw(key, w * 3, h * 2);

        // For a key 50 pixels wide, cornerW is 24, so 24 columns from each side are compared.
        int cornerW = (w - 2) / 2;
        int cornerH = (h - 2) / 2;
        for (int x = 0; x < cornerW; x++) {
            for (int y = 0; y < cornerH; y++) {
                assertEquals(natural.getPixel(x, y), stretched.getPixel(x, y));
                // Bottom-right corner, measured from the far edges of each bitmap.
                assertEquals(natural.getPixel(w - 1 - x, h - 1 - y),
                        stretched.getPixel(w * 3 - 1 - x, h * 2 - 1 - y));
            }
        }
        // The centres match too: w * 3 / 2 and h = h * 2 / 2 are the middle of the stretched
        // bitmap.
        assertEquals(natural.getPixel(w / 2, h / 2), stretched.getPixel(w * 3 / 2, h));
    }

    private static Bitmap draw(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
