/*
 * Renders the key, pressed-key, functional-key, key-preview and popup backgrounds as rounded
 * rectangles on new bitmaps, then wraps each bitmap in a nine-patch drawable that stretches a
 * centered 2-pixel band on each axis. update must run before any get*Drawable call, because every
 * path reads the static theme. All painters share one static Paint and overwrite its style, color,
 * alpha and stroke width on each draw. setTransparency changes the alpha of key fills and borders,
 * but not of popups.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;

public class KeyShapePainter {

    /**
     * Passed to getCorner as the large corner radius, used when keyStyleSquare is 2.
     */
    static int cornerO = 2000;

    private static Paint sPaint = new Paint();
    private static CustomThemeScheme sTheme;
    /**
     * Starts fully opaque; setTransparency rescales it, and every later key bitmap uses it for
     * both fill and border.
     */
    private static int sAlpha = 255;

    /**
     * Stores the theme that all drawable getters read; calling a getter before this dereferences a
     * null theme.
     */
    public static void update(CustomThemeScheme theme) {
        sTheme = theme;
        sPaint.setAntiAlias(true);
    }

    public static Drawable getNormalDrawable(Context context) {
        // Normal keys pass the light color as stroke and the dark one as background; pressed keys
        // swap the pair, and functional keys pass the base color for both.
        Bitmap bitmap = generateKey(context, sTheme.keyColor.lightColor, sTheme.keyColor.darkColor);
        return new NinePatchBuilder(context.getResources(), bitmap)
                .addXCenteredRegion(2)
                .addYCenteredRegion(2)
                .build();
    }

    public static Drawable getPressedDrawable(Context context) {
        Bitmap bitmap = generateKey(context, sTheme.keyColor.darkColor, sTheme.keyColor.lightColor);
        return new NinePatchBuilder(context.getResources(), bitmap)
                .addXCenteredRegion(2)
                .addYCenteredRegion(2)
                .build();
    }

    public static Drawable getFunctionalDrawable(Context context) {
        Bitmap bitmap = generateKey(context, sTheme.keyColor.baseColor, sTheme.keyColor.baseColor);
        return new NinePatchBuilder(context.getResources(), bitmap)
                .addXCenteredRegion(2)
                .addYCenteredRegion(2)
                .build();
    }

    /**
     * Both sides come from the same dimension, so key bitmaps are square.
     */
    private static Bitmap generateKey(Context context, int keyStrokeColor, int keyBackgroundColor) {
        return generateBaseKey(
                context, keyStrokeColor, keyBackgroundColor,
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap),
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap));
    }

    public static Drawable getPreviewDrawable(Context context) {
        Bitmap bitmap = generateKeyPreview(context, sTheme.keyColor.lightColor, sTheme.keyColor.darkColor);
        return new NinePatchBuilder(context.getResources(), bitmap)
                .addXCenteredRegion(2)
                .addYCenteredRegion(2)
                .build();
    }

    /**
     * Same width as a key, but the height comes from its own dimension, so the preview bubble can
     * differ in height.
     */
    private static Bitmap generateKeyPreview(Context context, int keyStrokeColor, int keyBackgroundColor) {
        return generateBaseKey(context, keyStrokeColor, keyBackgroundColor,
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap),
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_height));
    }

    private static Bitmap generateBaseKey(Context context, int keyStrokeColor, int keyBackgroundColor,
            float bitmapWidthSize, float bitmapHeightSize) {
        final float marginSize = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        final float cornerSmall = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);
        final float strokeSize = context.getResources().getDimension(R.dimen.custom_keyboard_stroke_width);

        // The int casts truncate fractional pixel sizes, e.g. 40.7 becomes 40, while the rect
        // below still uses the float sizes.
        Bitmap output = getBitmap((int) bitmapWidthSize, (int) bitmapHeightSize);
        RectF rect = getRect(marginSize, bitmapWidthSize, bitmapHeightSize);

        Canvas canvas = new Canvas(output);
        int corner = getCorner(sTheme, (int) cornerSmall, cornerO);
        // The fill is drawn first so the border stroke lands on top of it.
        drawBackground(sTheme, canvas, sPaint, rect, keyStrokeColor, keyBackgroundColor, corner, sAlpha);
        drawBorder(sTheme, canvas, sPaint, rect, keyStrokeColor, keyBackgroundColor, corner, sAlpha, strokeSize);
        return output;
    }

    public static Drawable getPopupDrawable(Context context) {
        Bitmap bitmap = generatePopup(context, sTheme.background.lightColor);
        return new NinePatchBuilder(context.getResources(), bitmap)
                .addXCenteredRegion(2)
                .addYCenteredRegion(2)
                .build();
    }

    private static Bitmap generatePopup(Context context, int baseColor) {
        float bitmapSize = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap);
        // Reads the width dimension again, so popup bitmaps are square like keys.
        float bitmapHeightSize = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap);
        final float marginSize = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        final float cornerSmall = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);

        Bitmap output = getBitmap((int) bitmapSize, (int) bitmapHeightSize);
        Canvas canvas = new Canvas(output);
        RectF rect = getRect(marginSize, bitmapSize, bitmapHeightSize);
        int corner = getCorner(sTheme, (int) cornerSmall, cornerO);
        // Popups ignore sAlpha and the keyShape visibility flags and always paint one opaque fill.
        drawPopup(sPaint, baseColor, canvas, rect, corner);
        return output;
    }

    // [0;100] <=> [255;0]
    public static void setTransparency(int percent) {
        // Multiplying before dividing keeps integer precision: percent 30 gives bgAlpha 70, then
        // 255*70/100 = 178.
        int bgAlpha = 100 - percent;
        sAlpha = 255 * bgAlpha / 100;
    }

    private static Bitmap getBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static RectF getRect(float marginSize, float bitmapSize, float bitmapHeightSize) {
        // Insets all four sides by the margin; a 100x100 bitmap with margin 4 gives the rect (4,
        // 4, 96, 96).
        return new RectF(marginSize, marginSize, bitmapSize - marginSize, bitmapHeightSize - marginSize);
    }

    /**
     * keyStyleSquare 1 selects the small radius, 2 the large one, and any other value gives square
     * corners (0).
     */
    private static int getCorner(CustomThemeScheme theme, int cornerSmall, int cornerLarge) {
        if (theme.keyShape.keyStyleSquare == 1) {
            return cornerSmall;
        } else if (theme.keyShape.keyStyleSquare == 2) {
            return cornerLarge;
        }
        return 0;
    }

    private static void drawBackground(CustomThemeScheme theme, Canvas canvas, Paint paint,
            RectF rect, int keyStrokeColor, int keyBackgroundColor, int corner, int alpha) {
        if (theme.keyShape.backgroundVisible) {
            paint.setStyle(Paint.Style.FILL);
            // backgroundLight decides which of the two colors fills the key; drawBorder picks the
            // other one, so fill and border differ whenever the two colors differ.
            paint.setColor(theme.keyShape.backgroundLight ? keyStrokeColor : keyBackgroundColor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
    }

    private static void drawBorder(CustomThemeScheme theme, Canvas canvas, Paint paint, RectF rect,
            int keyStrokeColor, int keyBackgroundColor, int corner, int alpha, float strokeSize) {
        if (theme.keyShape.borderVisible) {
            // Android centers the stroke on the rect edge, so half of the width spills into the
            // margin.
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(theme.keyShape.backgroundLight ? keyBackgroundColor : keyStrokeColor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
    }

    private static void drawPopup(Paint paint, int baseColor, Canvas canvas, RectF rect, int corner) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        // Forces full opacity after setColor, whatever the alpha channel of baseColor was.
        paint.setAlpha(255);
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
