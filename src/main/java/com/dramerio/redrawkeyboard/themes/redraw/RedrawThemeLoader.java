/*
 * Finds installed keyboard themes and turns a theme's JSON files into a KeyboardThemeResources
 * object. Listing scans two places. Bundled asset folders under "themes" get type 0, and
 * subdirectories of the app's files-dir "themes/" get type 1. Each is read through an
 * InputStreamProvider rooted at the theme folder, and its description.json becomes a
 * RedrawInstalledThemeDescription. Loading rebuilds a provider of the matching kind from the
 * stored path and reads resources.json section by section. Key backgrounds and label colors are
 * loaded before the more-keys theme and emoji icon, which take their defaults from them.
 */
package com.dramerio.redrawkeyboard.themes.redraw;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.android.inputmethod.keyboard.TopBarUtils;
import com.android.inputmethod.latin.common.FileUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class RedrawThemeLoader extends ThemeLoader {
    public RedrawThemeLoader(Context context) {
        super(context);
    }

    @Override
    public List<InstalledThemeDescription> getInstalledThemes() {
        ArrayList<InstalledThemeDescription> list = new ArrayList<>();

        scanAssetsDirectory(list);
        scanDownloadDirectory(list);

        return list;
    }

    @Override
    public KeyboardThemeResources loadThemeResources(InstalledThemeDescription baseThemeDescription) {
        // Descriptions from other loaders are rejected with IllegalArgumentException, since only
        // this type carries the path and type used below.
        RedrawInstalledThemeDescription theme = getRedrawThemeDescriptionOrThrow(baseThemeDescription);

        // type 0: bundled in assets, type 1: downloaded into the files directory
        if (theme.type == 0) {
            try {
                // Any failure of a bundled theme escapes as AssetsThemeException, while a
                // downloaded theme's failure is only printed and ends in the null return below;
                // null also comes back when resources.json is absent.
                return loadTheme(new AssetsInputStreamProvider(mContext, theme.path));
            } catch (Exception e) {
                throw new AssetsThemeException(e);
            }
        } else if (theme.type == 1) {
            try {
                return loadTheme(new FileInputStreamProvider(theme.path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Types other than 0 and 1 are never produced by the scanners here.
            throw new RuntimeException();
        }

        return null;
    }

    @Override
    public void removeTheme(InstalledThemeDescription baseThemeDescription) {
        RedrawInstalledThemeDescription theme = getRedrawThemeDescriptionOrThrow(baseThemeDescription);

        // canDelete() decides what may be removed; when it refuses, nothing is touched.
        if (!theme.canDelete()) {
            return;
        }

        File dir = new File(theme.path);

        // The theme's path is the provider root stored at scan time, so the whole theme folder is
        // deleted.
        FileUtils.deleteRecursively(dir);

        // ThemeManager is told to reset its themes after the folder is gone.
        ThemeManager.getInstance().resetThemes();
    }

    private void scanDownloadDirectory(List<InstalledThemeDescription> list) {
        File dir = new File(mContext.getFilesDir().toString() + "/themes/");

        // listFiles() gives null when the directory does not exist or cannot be read, which simply
        // yields no downloaded themes.
        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            // Plain files are ignored; each theme must be its own folder.
            if (file.isDirectory()) {
                FileInputStreamProvider resourceProvider = new FileInputStreamProvider(file.getPath());

                try {
                    // A folder without description.json gives null, and one whose description
                    // fails to parse is skipped silently, so one bad download does not hide the
                    // others.
                    RedrawInstalledThemeDescription theme = readThemeDescription(resourceProvider, 1);
                    if (theme != null)
                        list.add(theme);
                } catch (Exception e) {
                }
            }
        }
    }

    private void scanAssetsDirectory(List<InstalledThemeDescription> list) {
        AssetManager assetManager = mContext.getAssets();

        String[] themeFolders;
        try {
            themeFolders = assetManager.list("themes");
        } catch (Exception e) {
            // Bundled themes must be readable, so listing failures surface as AssetsThemeException
            // instead of being skipped.
            throw new AssetsThemeException(e);
        }

        if (themeFolders == null || themeFolders.length == 0) {
            // An APK with no bundled theme folders at all is treated as broken rather than as an
            // empty list.
            throw new AssetsThemeException();
        }

        for (String themeFolder : themeFolders) {
            // Joining with File gives relative asset paths such as "themes/foo", which later
            // become the provider root.
            String folderPath = new File("themes", themeFolder).getPath();

            AssetsInputStreamProvider resourceProvider = new AssetsInputStreamProvider(mContext, folderPath);
            try {
                InstalledThemeDescription theme = readThemeDescription(resourceProvider, 0);
                if (theme != null) list.add(theme);
            } catch (Exception e) {
                // Unlike the download scan, a malformed bundled description aborts the whole scan.
                throw new AssetsThemeException(e);
            }
        }
    }

    private RedrawInstalledThemeDescription readThemeDescription(InputStreamProvider resourceProvider,
                                                                 int type)
            throws JSONException {
        // A null object means the folder has no description, and the folder is then not listed as
        // a theme.
        JSONObject json = readJSONObject(resourceProvider, "description.json");
        if (json == null) {
            return null;
        }

        // "preview", "name" and "id" are required; a missing one throws JSONException to the
        // scanner.
        Uri previewUri = getDrawableDensityUri(resourceProvider, json.getString("preview"));
        String name = json.getString("name");
        int id = json.getInt("id");
        // The root is stored so later loads and removal can find the same folder again.
        String path = resourceProvider.getRoot();
        return new RedrawInstalledThemeDescription(previewUri, name, id, type, path);
    }

    private RedrawInstalledThemeDescription getRedrawThemeDescriptionOrThrow(InstalledThemeDescription desc) {
        if (desc instanceof RedrawInstalledThemeDescription) {
            return (RedrawInstalledThemeDescription) desc;
        } else {
            throw new IllegalArgumentException();
        }
    }

    private KeyboardThemeResources loadTheme(InputStreamProvider resourceProvider)
            throws Exception {
        // Without resources.json the theme loads as null instead of throwing.
        final JSONObject json = readJSONObject(resourceProvider, "resources.json");
        if (json == null) {
            return null;
        }

        final KeyboardThemeResources theme = new KeyboardThemeResources();

        // Sections fetched with getJSONObject or getString are required, and their absence throws
        // JSONException out of loadTheme.
        theme.colorPalette = loadColorPalette(json, "color_palette");
        theme.keyboardBackground = loadKeyboardBackground(resourceProvider, json);
        theme.keyBackground = loadKeyBackgroundTheme(resourceProvider, json.getJSONObject("key_background"));
        theme.keyLabel = loadKeyLabelTheme(json.getJSONObject("key_label_color"));
        theme.keyPreview = loadKeyPreviewTheme(resourceProvider, json.getJSONObject("key_preview"));
        theme.shiftSymbol = loadShiftSymbolTheme(resourceProvider, json.getJSONObject("symbol_shift"));
        theme.deleteSymbol = readSymbolDrawable(resourceProvider, json, "symbol_delete");
        theme.spaceSymbol = readSymbolDrawable(resourceProvider, json, "symbol_space");
        // Must run after keyBackground and keyLabel are set, because the more-keys defaults are
        // read from them.
        theme.moreKeys = loadMoreKeysTheme(theme, resourceProvider, json.getJSONObject("more_keys"));
        theme.topbar = loadTopBarTheme(resourceProvider, json.getJSONObject("topbar"));
        theme.swipeTrailColor = Color.parseColor(json.getString("swipe_trail_color"));
        // The normal label's default color tints the built-in emoji icon when the theme supplies
        // no emoji image.
        theme.emojiViewTextDrawable = createEmojiIcon(resourceProvider, json, "symbol_emoji", theme.keyLabel.normal.getDefaultColor());
        theme.actionSymbol = loadActionsSymbolsTheme(resourceProvider, json, "symbol_action");

        return theme;
    }

    private KeyboardThemeResources.ColorPalette loadColorPalette(JSONObject json, String paletteName)
            throws JSONException {
        KeyboardThemeResources.ColorPalette palette = new KeyboardThemeResources.ColorPalette();
        // The palette is returned as freshly constructed, whether or not the key is present.
        if (json.has(paletteName)) {
        }
        return palette;
    }

    private KeyboardThemeResources.ActionSymbolTheme loadActionsSymbolsTheme(InputStreamProvider resourceProvider,
                                                                             JSONObject json,
                                                                             String parameterName) throws JSONException {
        KeyboardThemeResources.ActionSymbolTheme resources = new KeyboardThemeResources.ActionSymbolTheme();

        try {
            // The first form is a single path, and one image is used for all six actions; each
            // action gets its own instance via the constant state.
            Drawable drawable = readDrawable(resourceProvider, json.getString(parameterName));
            resources.done = drawable.getConstantState().newDrawable();
            resources.go = drawable.getConstantState().newDrawable();
            resources.enter = drawable.getConstantState().newDrawable();
            resources.next = drawable.getConstantState().newDrawable();
            resources.search = drawable.getConstantState().newDrawable();
            resources.send = drawable.getConstantState().newDrawable();
        } catch (Exception e) {
            // The second form is an object with one symbol entry per action, each in
            // readSymbolDrawable's string-or-object format; a missing action throws JSONException.
            JSONObject object = json.getJSONObject(parameterName);
            resources.done = readSymbolDrawable(resourceProvider, object, "done");
            resources.go = readSymbolDrawable(resourceProvider, object, "go");
            resources.enter = readSymbolDrawable(resourceProvider, object, "enter");
            resources.next = readSymbolDrawable(resourceProvider, object, "next");
            resources.search = readSymbolDrawable(resourceProvider, object, "search");
            resources.send = readSymbolDrawable(resourceProvider, object, "send");
        }

        return resources;
    }

    private KeyboardThemeResources.MoreKeysTheme loadMoreKeysTheme(KeyboardThemeResources theme, InputStreamProvider resourceProvider,
                                                                   JSONObject json) throws JSONException, IOException {
        // The pressed and default children of the normal key background are picked out and copied,
        // so more-keys keys look like normal keys unless "key_background" overrides them.
        Drawable pressedKeyBackground = getDrawableForState(theme.keyBackground.normal, new int[]{android.R.attr.state_pressed}).getConstantState().newDrawable();
        Drawable normalKeyBackground = getDrawableForState(theme.keyBackground.normal, new int[]{}).getConstantState().newDrawable();
        // loadStateColor receives the label colors as (default, pressed), so more-keys labels
        // default to the main key label colors.
        int normalLabelColor = theme.keyLabel.normal.getColorForState(new int[]{}, theme.keyLabel.normal.getDefaultColor());
        int pressedLabelColor = theme.keyLabel.normal.getColorForState(new int[]{android.R.attr.state_pressed}, theme.keyLabel.normal.getDefaultColor());

        KeyboardThemeResources.MoreKeysTheme moreKeys = new KeyboardThemeResources.MoreKeysTheme();

        // "background" is required, while key background and label color fall back per state.
        moreKeys.background = loadThemeDrawable(resourceProvider, json.getString("background"));
        moreKeys.keyBackground = loadStateDrawable(resourceProvider, json, "key_background", normalKeyBackground, pressedKeyBackground);
        moreKeys.keyLabelColor = loadStateColor(json, "key_label_color", normalLabelColor, pressedLabelColor);

        return moreKeys;
    }

    private Drawable loadKeyboardBackground(InputStreamProvider resourceProvider, JSONObject json)
            throws JSONException, IOException {

        String backgroundPath = json.getString("keyboard_background");
        Drawable drawable;

        // The check is a case-insensitive substring test, so "bg.GIF" becomes "bg.gif" and is
        // decoded as an animated GifDrawable from raw bytes; other paths go through
        // loadThemeDrawable.
        if (backgroundPath.toLowerCase().contains(".gif")) {
            byte[] bytes = readGifDrawable(resourceProvider, backgroundPath);
            drawable = new GifDrawable(bytes);
        } else {
            drawable = loadThemeDrawable(resourceProvider, backgroundPath);
        }

        String backgroundPathLandscape = null;

        // The landscape image is optional, and both a missing key and an explicit JSON null leave
        // it null. It is never treated as a GIF.
        if (json.has("keyboard_background_landscape") && !json.isNull("keyboard_background_landscape")) {
            backgroundPathLandscape = json.getString("keyboard_background_landscape");
        }

        Drawable drawableLandscape = null;
        if (backgroundPathLandscape != null) {
            drawableLandscape = loadThemeDrawable(resourceProvider, backgroundPathLandscape);
        }


        // Both images go into a ThemeBackgroundDrawable in FILL_HEIGHT_STRETCH_WIDTH mode.
        return new ThemeBackgroundDrawable(mContext, drawable, drawableLandscape, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH);
    }

    private KeyboardThemeResources.KeyBackgroundTheme loadKeyBackgroundTheme(InputStreamProvider resourceProvider,
                                                                             JSONObject json) throws JSONException, IOException {
        KeyboardThemeResources.KeyBackgroundTheme keyBack = new KeyboardThemeResources.KeyBackgroundTheme();

        // "normal" and "nopreview" are required. The other variants fall back in a chain, so a
        // theme with neither "space" nor "big_space" gives bigSpace a copy of space, which is
        // itself a copy of noPreview.
        keyBack.normal = loadStateDrawable(resourceProvider, json.getJSONObject("normal"));
        keyBack.noPreview = loadStateDrawable(resourceProvider, json.getJSONObject("nopreview"));
        keyBack.space = loadStateDrawable(resourceProvider, json, "space", keyBack.noPreview);
        keyBack.bigNormal = loadStateDrawable(resourceProvider, json, "big_normal", keyBack.normal);
        keyBack.bigNoPreview = loadStateDrawable(resourceProvider, json, "big_nopreview", keyBack.noPreview);
        keyBack.bigSpace = loadStateDrawable(resourceProvider, json, "big_space", keyBack.space);
        return keyBack;
    }

    private Drawable loadStateDrawable(InputStreamProvider resourceProvider, JSONObject json,
                                       String tag, Drawable def) {
        try {
            JSONObject jsonTag = json.getJSONObject(tag);
            return loadStateDrawable(resourceProvider, jsonTag);
        } catch (Exception e) {
            // Any failure, whether a missing tag, a missing state or an unreadable image, gives a
            // fresh copy of the fallback, so variants never share one drawable instance.
            return def.getConstantState().newDrawable();
        }
    }

    private KeyboardThemeResources.KeyLabelTheme loadKeyLabelTheme(JSONObject json) throws JSONException {
        KeyboardThemeResources.KeyLabelTheme keyLabel = new KeyboardThemeResources.KeyLabelTheme();

        keyLabel.normal = loadStateColor(json.getJSONObject("normal"));
        keyLabel.noPreview = loadStateColor(json.getJSONObject("nopreview"));
        // Fallbacks here return the same ColorStateList object rather than a copy.
        keyLabel.space = loadStateColor(json, "space", keyLabel.noPreview);
        keyLabel.bigNormal = loadStateColor(json, "big_normal", keyLabel.normal);
        keyLabel.bigNoPreview = loadStateColor(json, "big_nopreview", keyLabel.noPreview);
        return keyLabel;
    }

    private ColorStateList loadStateColor(JSONObject json, String tag, ColorStateList def) {
        try {
            JSONObject jsonTag = json.getJSONObject(tag);
            return loadStateColor(jsonTag);
        } catch (Exception e) {
            // Any failure inside the tag, not only its absence, falls back to def.
            return def;
        }
    }

    private KeyboardThemeResources.KeyPreviewTheme loadKeyPreviewTheme(InputStreamProvider resourceProvider, JSONObject json)
            throws JSONException, IOException {
        KeyboardThemeResources.KeyPreviewTheme keyPreview = new KeyboardThemeResources.KeyPreviewTheme();

        // Both keys are required; a bad color string throws IllegalArgumentException from
        // Color.parseColor.
        keyPreview.background = loadThemeDrawable(resourceProvider, json.getString("background"));
        keyPreview.labelColor = Color.parseColor(json.getString("label_color"));

        return keyPreview;
    }

    private KeyboardThemeResources.TopbarTheme loadTopBarTheme(InputStreamProvider resourceProvider, JSONObject json) {
        KeyboardThemeResources.TopbarTheme drawable = new KeyboardThemeResources.TopbarTheme();
        // One failure anywhere in the block, including a missing topbar key or an unparseable
        // color, replaces all three values, even a background that already loaded, with a white
        // background and black colors.
        try {
            drawable.background = loadThemeDrawable(resourceProvider, json.getString("background"));
            drawable.topbarTextColor = Color.parseColor(json.getString("functions_color"));
            drawable.topbarFunctionsColor = Color.parseColor(json.getString("label_color"));
        } catch (Exception e) {
            drawable.background = new ColorDrawable(Color.WHITE);
            drawable.topbarTextColor = Color.BLACK;
            drawable.topbarFunctionsColor = Color.BLACK;
        }
        return drawable;
    }

    private KeyboardThemeResources.ShiftSymbolTheme loadShiftSymbolTheme(InputStreamProvider resourceProvider, JSONObject json)
            throws JSONException, IOException {
        KeyboardThemeResources.ShiftSymbolTheme shiftSymbol = new KeyboardThemeResources.ShiftSymbolTheme();

        // All three shift states are required, each in readSymbolDrawable's string-or-object
        // format.
        shiftSymbol.def = readSymbolDrawable(resourceProvider, json, "default");
        shiftSymbol.pressed = readSymbolDrawable(resourceProvider, json, "pressed");
        shiftSymbol.locked = readSymbolDrawable(resourceProvider, json, "locked");

        return shiftSymbol;
    }

    private Drawable readSymbolDrawable(InputStreamProvider resourceProvider,
                                        JSONObject json, String tag) throws JSONException {
        try {
            // The value is first tried as one image path; if this throws anything, the tag is read
            // as an object with a required "default" and an optional "pressed".
            return readDrawable(resourceProvider, json.getString(tag));
        } catch (Exception e) {
            JSONObject j = json.getJSONObject(tag);
            Drawable defaultDrawable = readDrawable(resourceProvider, j.getString("default"));
            // A missing "pressed" and an explicit JSON null both mean a single drawable with no
            // pressed variant.
            boolean pressedExists = j.has("pressed") && !j.isNull("pressed");

            if (!pressedExists) {
                return defaultDrawable;
            } else {
                Drawable pressedDrawable = readDrawable(resourceProvider, j.getString("pressed"));
                StateListDrawable fill = new StateListDrawable();
                // The pressed state is added first because a StateListDrawable uses the first
                // matching entry, and the empty state set matches everything.
                fill.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                fill.addState(new int[]{}, defaultDrawable);
                return fill;
            }
        }
    }

    private StateListDrawable loadStateDrawable(InputStreamProvider resourceProvider, JSONObject json,
                                                String tag, Drawable def, Drawable defPressed) {
        JSONObject jsonTag;
        try {
            // A missing tag keeps both given defaults.
            jsonTag = json.getJSONObject(tag);
        } catch (JSONException e) {
            jsonTag = null;
        }

        if (jsonTag != null) {
            try {
                // Each state is overridden on its own, and a failed read keeps the default
                // silently. For {"pressed": "p.png"}, only the pressed image changes.
                def = loadThemeDrawable(resourceProvider, jsonTag.getString("default"));
            } catch (Exception e) {
            }
            try {
                defPressed = loadThemeDrawable(resourceProvider, jsonTag.getString("pressed"));
            } catch (Exception e) {
            }
        }

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, defPressed);
        drawable.addState(new int[]{}, def);
        return drawable;
    }

    /**
     * Strict form: "pressed" and "default" are both required, and a missing key or unreadable
     * image throws.
     */
    private StateListDrawable loadStateDrawable(InputStreamProvider resourceProvider, JSONObject json)
            throws JSONException, IOException {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                loadThemeDrawable(resourceProvider, json.getString("pressed")));
        drawable.addState(new int[]{},
                loadThemeDrawable(resourceProvider, json.getString("default")));
        return drawable;
    }

    private ColorStateList loadStateColor(JSONObject json, String tag, int def, int defPressed) {
        JSONObject jsonTag = null;

        try {
            jsonTag = json.getJSONObject(tag);
        } catch (JSONException e) {
            jsonTag = null;
        }

        if (jsonTag != null) {
            try {
                // Only JSONException is caught, so a present but malformed color string still
                // throws IllegalArgumentException from Color.parseColor.
                def = Color.parseColor(jsonTag.getString("default"));
            } catch (JSONException e) {
            }
            try {
                defPressed = Color.parseColor(jsonTag.getString("pressed"));
            } catch (JSONException e) {
            }
        }
        // The pressed entry comes first, for the same first-match reason as StateListDrawable.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        defPressed,
                        def
                }
        );
    }

    private ColorStateList loadStateColor(JSONObject json) throws JSONException {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        Color.parseColor(json.getString("pressed")),
                        Color.parseColor(json.getString("default"))
                }
        );
    }

    /**
     * A missing or non-object emoji tag gives the untinted built-in icon. A "default" set to JSON
     * null gives the built-in icon tinted with textColor in both states. Otherwise the entry is
     * read as images, falling back to tinting the built-in icon with its colors.
     */
    private Drawable createEmojiIcon(InputStreamProvider resourceProvider, JSONObject json,
                                     String emojiTag, int textColor) {
        String color;
        Drawable drawable;
        try {
            // optString turns a JSON null value into the text "null", which the next check treats
            // as "no color given".
            color = json.getJSONObject(emojiTag).optString("default");

            if (color != null && !color.equals("null")) {
                try {
                    drawable = readSymbolDrawable(resourceProvider, json, emojiTag);
                } catch (JSONException e) {
                    // Not drawable paths: tint the built-in emoji icon with the configured colors
                    ColorStateList colorStateList = loadStateColor(json, emojiTag, textColor, textColor);
                    StateListDrawable listDrawable = new StateListDrawable();
                    int stateDefault = colorStateList.getColorForState(new int[]{}, textColor);
                    // mutate() is needed so the color filter on one copy does not spread to other
                    // drawables sharing the resource's state; each state gets its own mutated
                    // copy.
                    Drawable def = TopBarUtils.applyFilterColorToIcon(Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate(), stateDefault);
                    int statePressed = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, textColor);
                    Drawable press = TopBarUtils.applyFilterColorToIcon(Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate(), statePressed);
                    listDrawable.addState(new int[]{android.R.attr.state_pressed}, press);
                    listDrawable.addState(new int[]{}, def);
                    drawable = listDrawable;
                }
            } else {
                StateListDrawable listDrawable = new StateListDrawable();
                Drawable icon = TopBarUtils.applyFilterColorToIcon(Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate(), textColor);
                listDrawable.addState(new int[]{android.R.attr.state_pressed}, icon);
                listDrawable.addState(new int[]{}, icon);
                drawable = listDrawable;
            }
        } catch (JSONException e) {
            // A missing or non-object emoji tag gives the built-in icon untinted.
            drawable = Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate();
        }
        return drawable;
    }

    private Drawable getDrawableForState(Drawable drawable, int[] state) {
        // The state is restored afterwards, so the shared key-background drawable keeps showing
        // its previous state.
        int[] prevState = drawable.getState();
        drawable.setState(state);
        Drawable stateDrawable = drawable.getCurrent();
        drawable.setState(prevState);
        return stateDrawable;
    }

    /**
     * Unchecked wrapper marking a failure of a bundled theme.
     */
    private static class AssetsThemeException extends RuntimeException {
        public AssetsThemeException(Exception e) {
            super(e);
        }

        public AssetsThemeException() {
            super();
        }
    }

    private static class AssetsInputStreamProvider extends InputStreamProvider {
        private final Context mContext;

        public AssetsInputStreamProvider(Context context, String root) {
            super(root);
            mContext = context;
        }

        @Override
        public boolean exists(String path) {
            InputStream stream = null;
            try {
                stream = openInputStream(path);
                if (stream != null) {
                    stream.close();
                }
                return (stream != null);
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public InputStream openInputStream(String path) throws IOException {
            AssetManager assets = mContext.getAssets();
            // Paths are relative to the theme root, for example root "themes/foo" and "a.png" give
            // asset "themes/foo/a.png".
            String assetPath = new File(getRoot(), path).getPath();
            return assets.open(assetPath);
        }

        @Override
        public Uri getUri(String path) {
            return Uri.parse("file:///android_asset/").buildUpon()
                    .appendEncodedPath(getRoot())
                    .appendEncodedPath(path)
                    .build();
        }
    }
}
