/*
 * Maps a keyboard key to its themed look while keys are drawn: background drawable, label color,
 * label text size, hint color and icon. To find a key's category, the code asks the key's own
 * selectBackgroundDrawable to choose among three fixed sentinel drawables. That same three-way
 * choice then drives both the text colors and the drawable state. Icons are matched by comparing
 * the key's icon id with ids looked up by name in KeyboardIconsSet, in a fixed order. All methods
 * are static and keep no state besides the sentinels.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.common.StringUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

public class LatinIMEKeyUtils {
    /**
     * The sentinels are compared by identity, not by color. Their order RED, GREEN, BLUE matches
     * the normal, no-preview and space argument order used in selectBackground.
     */
    private static final ColorDrawable RED = new ColorDrawable(Color.RED);
    private static final ColorDrawable GREEN = new ColorDrawable(Color.GREEN);
    private static final ColorDrawable BLUE = new ColorDrawable(Color.BLUE);
    private static boolean hasPreview(Key key) {
        // True unless the key picks the second, no-preview slot. Space keys pick BLUE and so also
        // count as having a preview, which is why selectTextColor checks for space first.
        return key.selectBackgroundDrawable(RED, GREEN, BLUE) != GREEN;
    }

    public static Drawable selectBackground(final Key key, final KeyboardThemeResources keyboardTheme, boolean isBigKey) {
        final Drawable normalBackground = isBigKey ? keyboardTheme.keyBackground.bigNormal : keyboardTheme.keyBackground.normal;
        final Drawable noPreviewBackground = isBigKey ? keyboardTheme.keyBackground.bigNoPreview : keyboardTheme.keyBackground.noPreview;
        final Drawable mSpacebackgroundDrawable = isBigKey ? keyboardTheme.keyBackground.bigSpace : keyboardTheme.keyBackground.space;
        return key.selectBackgroundDrawable(normalBackground, noPreviewBackground, mSpacebackgroundDrawable);
    }

    public static float selectTextSize(Key key, KeyboardTextSizes mTypeface) {
        // A label with one code point, such as "a", uses the character size, while "Del", with
        // three code points, uses the label size. Counting code points rather than chars keeps a
        // surrogate-pair symbol on the character size.
        return (StringUtils.codePointCount(key.getLabel()) == 1) ? mTypeface.getCharTextSize() : mTypeface.getLabelTextSize();
    }

    public static int selectTextColor(Key key, KeyboardThemeResources keyboardTheme, boolean isBigKey) {
        final ColorStateList textColors;
        if (isSpaceKey(key)) {
            textColors = keyboardTheme.keyLabel.space;
        } else {
            if (hasPreview(key)) {
                textColors = isBigKey ? keyboardTheme.keyLabel.bigNormal : keyboardTheme.keyLabel.normal;
            } else {
                textColors = isBigKey ? keyboardTheme.keyLabel.bigNoPreview : keyboardTheme.keyLabel.noPreview;
            }
        }
        // Looks up the color for the key's sentinel state and falls back to the list's default
        // color when no state entry matches.
        return textColors.getColorForState(getState(key), textColors.getDefaultColor());
    }

    public static Drawable selectIcon(Context context, Keyboard keyboard, Key key, KeyboardThemeResources keyboardTheme) {
        if (key.getIconId() == KeyboardIconsSet.getIconId("shift_key")) {
                return keyboardTheme.shiftSymbol.def;
        } else if(key.getIconId() == KeyboardIconsSet.getIconId("shift_key_shifted")) {
            // Element id 4 or 3 gives the locked shift symbol; any other element id gives the
            // pressed one.
            if (keyboard.mId.mElementId != 4 &&
                    keyboard.mId.mElementId != 3 ) {
                return keyboardTheme.shiftSymbol.pressed;
            } else {
                return keyboardTheme.shiftSymbol.locked;
            }
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("delete_key")) {
            return keyboardTheme.deleteSymbol;
        } else if (isSpaceKey(key)) {
            return keyboardTheme.spaceSymbol;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("done_key")) {
            return keyboardTheme.actionSymbol.done;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("search_key")) {
            return keyboardTheme.actionSymbol.search;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("go_key")) {
            return keyboardTheme.actionSymbol.go;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("send_key")) {
            return keyboardTheme.actionSymbol.send;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("next_key")) {
            return keyboardTheme.actionSymbol.next;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("enter_key")) {
            return keyboardTheme.actionSymbol.enter;
        } else if (key.getIconId() == KeyboardIconsSet.getIconId("emoji_action_key")) {
            return keyboardTheme.emojiViewTextDrawable;
        }
        // When no icon id matches, the result is null, so callers must handle keys without a
        // themed icon.
        return null;
    }

    public static int selectHintColor(Key key, KeyboardThemeResources keyboardTheme, boolean isBigKey) {
        // Hints reuse the label color rules unchanged, including the space and no-preview cases.
        return LatinIMEKeyUtils.selectTextColor(key, keyboardTheme, isBigKey);
    }

    public static int[] getState(final Key key) {
        // Reads the state of the sentinel drawable that selectBackgroundDrawable returns for this
        // key. selectTextColor then resolves colors against the same choice the background uses.
        final Drawable keyBackground = key.selectBackgroundDrawable(RED, GREEN, BLUE);
        return keyBackground.getState();
    }

    public static boolean isSpaceKey(Key key) {
        // Both the regular space icon and the number-layout space icon count as a space key.
        return key.getIconId() == KeyboardIconsSet.getIconId("space_key")
                || key.getIconId() == KeyboardIconsSet.getIconId("space_key_for_number_layout");
    }

}
