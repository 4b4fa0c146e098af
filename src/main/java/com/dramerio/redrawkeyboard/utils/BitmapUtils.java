/*
 * Static bitmap helpers: picking a main colour from an image, rasterising drawables and views,
 * writing PNG files and a blur run on a scaled copy. fastBlur runs boxBlur six times, moving
 * pixels back and forth between two arrays so no array is allocated per pass.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.dramerio.redrawkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * The vibrant color of the bitmap, else its dominant color, else the app accent color.
     */
    public static int getMainColor(Context context, Bitmap bitmap) {
        int defaultColor = ContextCompat.getColor(context, R.color.colorAccent);
        if (bitmap == null) {
            return defaultColor;
        }
        // Palette.generate() works synchronously, so the analysis runs on the calling thread.
        Palette palette = Palette.from(bitmap).generate();
        // The dominant colour is the fallback passed to getVibrantColor, and the accent only
        // matters when both are missing.
        return palette.getVibrantColor(palette.getDominantColor(defaultColor));
    }

    /**
     * Draws the drawable at its own size; a drawable without one, such as a color, is drawn at its
     * bounds, or 1x1 when it has none.
     */
    public static Bitmap getCustomBackgroundBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy, so changes to it show in the
            // drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The bounds are copied before they change, so they can be restored after drawing and the
        // drawable keeps its place wherever it is shown.
        Rect bounds = new Rect(drawable.getBounds());
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, bounds.width());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, bounds.height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * Returns false when the file cannot be written.
     */
    public static boolean saveBitmapToFile(File file, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so quality 100 has no effect; the result is compress()'s own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap getViewScreenshot(View view) {
        // A view not yet laid out has size 0, which gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales the bitmap by scale, then blurs it with a box blur of the given radius run three
     * times in each direction, which comes close to a gaussian blur.
     */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius) {
        // E.g. 1080x1920 at scale 0.1 becomes 108x192, and the result stays at that scaled size.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is a mutable ARGB_8888 bitmap, which setPixels needs.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into buffer, then columns back into pixels, so the
        // result ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction; pixels past
     * the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // window counts clamped edge pixels too, so every average divides by the same number.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window around position 0.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clampIndex(i, length), width, horizontal)];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Averages truncate. E.g. radius 1 over 30, 60, 90: position 0 sums 30 + 30 + 60 =
                // 120 and gives 40. Sliding drops the clamped 30 and adds 90, so position 1 gives
                // 180 / 3 = 60.
                out[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int removed = in[index(line, clampIndex(i - radius, length), width, horizontal)];
                int added = in[index(line, clampIndex(i + radius + 1, length), width, horizontal)];
                // Each channel, alpha included, slides separately; p >>> 24 keeps alpha unsigned.
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clampIndex(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Horizontal lines are rows; vertical lines are columns, stepping by width.
        return horizontal ? line * width + i : i * width + line;
    }
}
