/*
 * Holds the colors and drawables that a keyboard theme applies, grouped by part of the keyboard.
 * Only colorPalette gets an instance here; every group and drawable field starts as null and must
 * be filled in by whoever builds the theme. The voice hint icon is the one value built on demand,
 * and it depends on keyLabel already being set.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dramerio.redrawkeyboard.R;

/**
 * Stores drawable resources of a theme.
 **/
public class KeyboardThemeResources {

    public static class ColorPalette {
        /**
         * ARGB colors with full alpha. These are the defaults used when the theme does not change
         * them.
         */
        public int accent = 0xFFF69322;
        public int primary = 0xFF222A38;
        public int card = 0xFFFFFFFF;

        public int textAccent = 0xFFFFFFFF;
        public int textBackground = 0xFF222222;
        public int textPrimary = 0xFFFFFFFF;
        public int textCard = 0xFF222222;

        public int menuBackground = 0xFFEEEEEE;
    }

    public static class KeyBackgroundTheme {
        public Drawable normal;
        public Drawable space;
        public Drawable noPreview;
        public Drawable bigNormal;
        public Drawable bigSpace;
        public Drawable bigNoPreview;
    }

    public static class KeyLabelTheme {
        public ColorStateList normal;
        public ColorStateList space;
        public ColorStateList noPreview;
        public ColorStateList bigNormal;
        public ColorStateList bigNoPreview;
    }

    public static class KeyPreviewTheme {
        public Drawable background;
        public int labelColor;
    }

    public static class MoreKeysTheme {
        public Drawable background;
        public Drawable keyBackground;
        public ColorStateList keyLabelColor;
    }

    public static class ShiftSymbolTheme {
        public Drawable def;
        public Drawable pressed;
        public Drawable locked;
    }

    public static class ActionSymbolTheme {
        public Drawable go;
        public Drawable search;
        public Drawable send;
        public Drawable next;
        public Drawable done;
        public Drawable enter;
    }

    public static class TopbarTheme {
        public Drawable background;
        public int topbarTextColor;
        public int topbarFunctionsColor;
    }

    public Drawable spaceSymbol;
    public Drawable deleteSymbol;

    public Drawable keyboardBackground;
    public Drawable emojiViewTextDrawable;
    public int swipeTrailColor;

    private Drawable mVoiceHintDrawable;

    /**
     * Lazily creates the voice hint drawable, tinted with the normal key label color.
     *
     * @param context We need context to be able to load the resources
     * @return Returns the drawable for voice hint keys
     */
    public Drawable getVoiceHintDrawable(Context context) {
        // The icon is built once and cached. If keyLabel is changed later, the icon keeps its
        // first tint. keyLabel and keyLabel.normal must be set before the first call, or a
        // NullPointerException is thrown.
        if (mVoiceHintDrawable == null) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            mVoiceHintDrawable = ContextCompat.getDrawable(context, R.drawable.kbd_hint_voice)
                    .mutate();
            // MULTIPLY scales the icon's pixels by the default label color, so a white icon takes
            // exactly that color.
            mVoiceHintDrawable.setColorFilter(
                    keyLabel.normal.getDefaultColor(),
                    PorterDuff.Mode.MULTIPLY
            );
        }
        return mVoiceHintDrawable;
    }

    public KeyBackgroundTheme keyBackground;
    public KeyLabelTheme keyLabel;
    public KeyPreviewTheme keyPreview;
    public MoreKeysTheme moreKeys;
    public ShiftSymbolTheme shiftSymbol;
    public ActionSymbolTheme actionSymbol;
    public TopbarTheme topbar;
    /**
     * This is the only group created up front, so its defaults hold even when a theme sets no
     * colors.
     */
    public ColorPalette colorPalette = new ColorPalette();
}
