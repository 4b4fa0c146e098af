/*
 * Builds the keyboard theme resources for the user's custom theme and exposes that theme to the
 * theme framework as a single installed entry. getThemeResourses feeds a CustomThemeScheme into
 * the static KeyShapePainter, calling update first and then setTransparency just before each
 * getter whose result should use that transparency. The drawables and colors it gets are packed
 * into key, label, more-keys, preview, top bar and symbol sections of a new
 * KeyboardThemeResources. getInstalledThemes lists the theme only when its preview file exists.
 * loadThemeResources always builds from the scheme currently selected in CustomThemeManager.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.TopBarUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomThemeLoader extends ThemeLoader {

    /**
     * Used for the theme name string in getInstalledThemes and as the context for building
     * resources in loadThemeResources.
     */
    private Context mContext;

    public CustomThemeLoader(Context context) {
        super(context);
        this.mContext = context;
    }

    // ===============
    // PUBLIC METHODS
    // ===============
    public static KeyboardThemeResources getThemeResourses(Context context, CustomThemeScheme scheme) {
        // The scheme's background supplies the keyboard backdrop, the top bar colors and the swipe
        // trail color below.
        CustomBackground background = scheme.background;
        // KeyShapePainter is driven through static calls, so order matters here: update comes
        // first, and each setTransparency call sits directly before the getter it is meant to
        // affect.
        KeyShapePainter.update(scheme);

        // Resting key faces use the scheme's transparency, while pressed faces are requested with
        // transparency 0.
        KeyShapePainter.setTransparency(scheme.transparency);
        Drawable normalDefault = KeyShapePainter.getNormalDrawable(context);

        KeyShapePainter.setTransparency(0);
        Drawable normalPressed = KeyShapePainter.getPressedDrawable(context);

        KeyShapePainter.setTransparency(scheme.transparency);
        Drawable functionalDefault = KeyShapePainter.getFunctionalDrawable(context);

        KeyShapePainter.setTransparency(0);
        Drawable functionalPressed = KeyShapePainter.getPressedDrawable(context);

        // Keys inside the more-keys popup are requested with transparency 0 in both states.
        KeyShapePainter.setTransparency(0);
        Drawable normalMorePopupDefault = KeyShapePainter.getNormalDrawable(context);

        KeyShapePainter.setTransparency(0);
        Drawable normalMorePopupPressed = KeyShapePainter.getPressedDrawable(context);

        // Both popup backgrounds are fetched after the last setTransparency(0). Each comes from
        // its own call, so the more-keys panel and the key preview are not handed the same
        // reference from here.
        Drawable morePopupBackground = KeyShapePainter.getPopupDrawable(context);
        Drawable previewPopupBackground = KeyShapePainter.getPopupDrawable(context);

        KeyboardThemeResources resources = new KeyboardThemeResources();

        // background
        resources.keyboardBackground = background.getBackground();

        // topbar
        resources.topbar = new KeyboardThemeResources.TopbarTheme();
        // The top bar takes the background's dark color, and its dark font color is used for both
        // text and function icons.
        resources.topbar.background = new ColorDrawable(background.darkColor);
        resources.topbar.topbarTextColor = background.darkFontColor;
        resources.topbar.topbarFunctionsColor = background.darkFontColor;

        // key background
        resources.keyBackground = new KeyboardThemeResources.KeyBackgroundTheme();
        StateListDrawable normal = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match, and an empty state array
        // matches everything, so the pressed entry must be added before the default or it would
        // never show.
        normal.addState(new int[]{android.R.attr.state_pressed}, normalPressed);
        normal.addState(new int[]{}, normalDefault);
        resources.keyBackground.normal = normal;

        // Function keys use the functional face at rest and the same pressed getter as normal
        // keys.
        StateListDrawable noPreview = new StateListDrawable();
        noPreview.addState(new int[]{android.R.attr.state_pressed}, functionalPressed);
        noPreview.addState(new int[]{}, functionalDefault);
        resources.keyBackground.noPreview = noPreview;

        // newDrawable creates a separate Drawable from the shared constant state, so space and the
        // big variants do not share one instance's bounds and current state with the key they
        // copy.
        resources.keyBackground.space = resources.keyBackground.noPreview.getConstantState().newDrawable();
        resources.keyBackground.bigNormal = resources.keyBackground.normal.getConstantState().newDrawable();
        resources.keyBackground.bigNoPreview = resources.keyBackground.noPreview.getConstantState().newDrawable();
        resources.keyBackground.bigSpace = resources.keyBackground.space.getConstantState().newDrawable();

        // label
        resources.keyLabel = new KeyboardThemeResources.KeyLabelTheme();

        // The same label color is given for both states, so normal key labels keep their color
        // when pressed.
        resources.keyLabel.normal = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{scheme.getLabelColor(), scheme.getLabelColor()});

        // Same first-match rule as the drawables: the pressed color must come before the catch-all
        // empty state.
        resources.keyLabel.noPreview = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{scheme.getPressedFont(), scheme.getFunctionalFont()});

        // Unlike the backgrounds, the label colors for space and the big variants reuse the same
        // ColorStateList objects rather than copies.
        resources.keyLabel.space = resources.keyLabel.noPreview;
        resources.keyLabel.bigNormal = resources.keyLabel.normal;
        resources.keyLabel.bigNoPreview = resources.keyLabel.noPreview;

        // more keys
        resources.moreKeys = new KeyboardThemeResources.MoreKeysTheme();
        resources.moreKeys.background = morePopupBackground;
        StateListDrawable moreKeyBackground = new StateListDrawable();
        moreKeyBackground.addState(new int[]{android.R.attr.state_pressed}, normalMorePopupPressed);
        moreKeyBackground.addState(new int[]{}, normalMorePopupDefault);
        resources.moreKeys.keyBackground = moreKeyBackground;
        // More-key labels switch between the scheme's more-pressed and more-normal font colors,
        // using the same pressed-first order.
        resources.moreKeys.keyLabelColor = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{scheme.getMorePressedFont(), scheme.getMoreNormalFont()});

        // preview
        resources.keyPreview = new KeyboardThemeResources.KeyPreviewTheme();
        // Key previews use one label color with no pressed variant.
        resources.keyPreview.background = previewPopupBackground;
        resources.keyPreview.labelColor = scheme.getPopupFont();

        // swipe trail
        resources.swipeTrailColor = background.darkColor;

        // emoji symbol
        resources.emojiViewTextDrawable = Compat.getDrawable(context, R.drawable.kbd_sym_emoji).mutate();
        // mutate() above gives this drawable its own state, so the normal font color applied here
        // does not carry over to other drawables loaded from the same resource.
        resources.emojiViewTextDrawable = TopBarUtils.applyFilterColorToIcon(resources.emojiViewTextDrawable, scheme.getNormalFont());

        // special symbols
        resources.shiftSymbol = new KeyboardThemeResources.ShiftSymbolTheme();
        resources.actionSymbol = new KeyboardThemeResources.ActionSymbolTheme();
        // -328966 is 0xFFFAFAFA, the light functional font color that gets the white icons
        if (scheme.getFunctionalFont() == -328966) {

            resources.shiftSymbol.def = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_default);
            resources.shiftSymbol.pressed = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_pressed);
            resources.shiftSymbol.locked = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_locked);

            resources.deleteSymbol = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_delete);
            resources.spaceSymbol = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_space);

            // Go, send, next and done all reuse the enter icon; only search has its own.
            resources.actionSymbol.enter = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.actionSymbol.go = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.actionSymbol.search = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_search);
            resources.actionSymbol.send = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.actionSymbol.next = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.actionSymbol.done = Compat.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
        } else {

            // Any other functional font color, even another light one, gets the black icon set
            // because the check above is an exact equality.
            resources.shiftSymbol.def = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_default);
            resources.shiftSymbol.pressed = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_pressed);
            resources.shiftSymbol.locked = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_locked);

            resources.deleteSymbol = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_delete);
            resources.spaceSymbol = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_space);

            resources.actionSymbol.enter = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.actionSymbol.go = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.actionSymbol.search = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_search);
            resources.actionSymbol.send = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.actionSymbol.next = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.actionSymbol.done = Compat.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
        }

        return resources;
    }

    @Override
    public void removeTheme(InstalledThemeDescription theme) {

    }

    // ====================
    // ABSTRACT OVERRIDES
    // ====================
    @Override
    public List<InstalledThemeDescription> getInstalledThemes() {
        // The list holds at most one entry and is empty, not null, when there is no custom theme.
        List<InstalledThemeDescription> installedThemes = new ArrayList<InstalledThemeDescription>();


        File previewFile = CustomThemeManager.getInstance().getCustomPreviewFile();

        // The preview file's existence is what marks the custom theme as installed; without it the
        // framework sees no custom theme.
        if (previewFile.exists()) {
            String name = mContext.getString(R.string.custom_theme_name);
            // Each call builds a new description, so the time value it carries is taken at this
            // listing rather than when the theme was made.
            installedThemes.add(new CustomInstalledThemeDescription(Uri.fromFile(previewFile), name,
                    CustomThemeManager.CUSTOM_THEME_ID));
        }


        return installedThemes;

    }

    @Override
    public KeyboardThemeResources loadThemeResources(InstalledThemeDescription theme) {
        // The theme argument is not consulted: whatever scheme is currently selected is built, and
        // each call produces a fresh set of resources.
        CustomThemeScheme scheme = CustomThemeManager.getInstance().getSelectedCustomTheme();
        return getThemeResourses(mContext, scheme);
    }
}
