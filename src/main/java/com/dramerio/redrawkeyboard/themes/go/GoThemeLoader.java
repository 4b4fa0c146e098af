/*
 * Discovers keyboard themes from two sources and converts them into KeyboardThemeResources. The
 * first source is installed packages that pass a package-name filter, read through their Resources
 * by identifier name. The second is subdirectories of the app's files/themes_go directory,
 * described by description.json and resources.json. getInstalledThemes runs both scans;
 * loadThemeResources loads type 1 descriptions from files and type 0 descriptions from package
 * resources through the ids gathered at scan time, and both feed convertToRedrawResources.
 * initialize must run once before getInstance; the constructor registers a package receiver that
 * shares the exclusion list and filter with the scan and triggers notifiyThemeListUpdated.
 */
package com.dramerio.redrawkeyboard.themes.go;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import androidx.core.content.res.ResourcesCompat;
import androidx.palette.graphics.Palette;

import com.android.inputmethod.keyboard.TopBarUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.ActionSymbolTheme;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.KeyBackgroundTheme;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.KeyLabelTheme;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.KeyPreviewTheme;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.MoreKeysTheme;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.ShiftSymbolTheme;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources.TopbarTheme;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeLoader;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class GoThemeLoader extends ThemeLoader {
    /**
     * Process-wide instance; it stays null until initialize runs, and getInstance depends on that.
     */
    private static GoThemeLoader sInstance;

    /**
     * Must be called once, before any getInstance call. A second call throws IllegalStateException
     * instead of building another loader, so only one package receiver is ever registered this
     * way.
     */
    public static void initialize(Context context) {
        if (sInstance != null)
            throw new IllegalStateException();

        sInstance = new GoThemeLoader(context);
    }

    /**
     * Throws IllegalStateException when initialize has not run yet, instead of returning null.
     */
    public static GoThemeLoader getInstance() {
        if (sInstance != null)
            return sInstance;
        else
            throw new IllegalStateException();
    }

    /**
     * Package names rejected by shouldIncludePackageName even when they pass the prefix test. It
     * starts empty, so by default every matching package is listed. It is read both by the scan
     * and by the broadcast receiver.
     */
    private List<String> mExcludedPackageNames = new ArrayList<>();
    /**
     * Application context used for the package manager, the files directory and receiver
     * registration for the loader's whole lifetime.
     */
    private final Context mContext;

    private GoThemeLoader(Context context) {
        super(context);

        // The application context is kept, not the caller's, so the singleton does not hold on to
        // a shorter-lived Activity or Service context.
        mContext = context.getApplicationContext();
        (new PackageBroadcastReceiver()).register();
    }

    /**
     * Replaces the contents of the exclusion list. A non-null argument, even an empty list,
     * notifies listeners; a null argument only clears the list and sends no notification.
     */
    public void setExcludedPackageNames(List<String> packageNames) {
        if (mExcludedPackageNames != null)
            mExcludedPackageNames.clear();
        else
            mExcludedPackageNames = new ArrayList<>();

        if (packageNames != null) {
            mExcludedPackageNames.addAll(packageNames);
            // Listeners are told to reload because the filtered set of package themes may now
            // differ.
            notifiyThemeListUpdated();
        }
    }

    @Override
    public List<InstalledThemeDescription> getInstalledThemes() {
        // Package themes come first in the returned list, followed by downloaded directory themes.
        ArrayList<InstalledThemeDescription> installedThemes = new ArrayList<>();
        scanForLocalThemes(installedThemes);
        scanDownloadDirectory(installedThemes);
        return installedThemes;
    }

    /**
     * Walks every installed application. A package that passes the name filter but lacks a
     * required resource is left out, because loadThemeDescription returns null for it.
     */
    private void scanForLocalThemes(List<InstalledThemeDescription> outInstalledThemes) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> packageInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packageInfos) {
            if (!shouldIncludePackageName(mContext, packageInfo.packageName))
                continue;

            GoInstalledThemeDescription themeDescription = loadThemeDescription(packageInfo.packageName);
            if (themeDescription != null)
                outInstalledThemes.add(themeDescription);
        }
    }

    /**
     * Each subdirectory of files/themes_go is treated as one theme; plain files in that directory
     * are ignored.
     */
    private void scanDownloadDirectory(List<InstalledThemeDescription> outInstalledThemes) {
        String directory = mContext.getFilesDir().toString() + "/themes_go/";
        File[] dir = new File(directory).listFiles();

        // listFiles returns null when the directory does not exist or cannot be read, for example
        // before any theme has been downloaded. That case yields no directory themes.
        if (dir == null)
            return;

        for (File themeDir : dir) {
            if (!themeDir.isDirectory())
                continue;

            // The provider is rooted at the theme directory, so relative names such as
            // "description.json" and the preview path resolve inside it.
            InputStreamProvider streamProvider = new FileInputStreamProvider(themeDir.getPath());
            try {
                // type 1: theme downloaded into the files directory
                GoInstalledThemeDescription description = readThemeDescription(streamProvider, 1);
                if (description != null)
                    outInstalledThemes.add(description);
            } catch (Exception ex) {
                // A broken directory, such as one with malformed JSON or a missing "name" or "id",
                // is only logged. The scan goes on with the remaining directories.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Requires "name" as a string and "id" as an integer in description.json. A missing key makes
     * getString or getInt throw JSONException to the caller. Returns null when readJSONObject
     * returns null.
     */
    private GoInstalledThemeDescription readThemeDescription(InputStreamProvider streamProvider, int type) throws JSONException {
        JSONObject descriptionJson = readJSONObject(streamProvider, "description.json");

        if (descriptionJson == null)
            return null;

        // The preview is optional. A missing "preview" key, or a path the provider reports as
        // absent, leaves it null without rejecting the theme.
        Uri preview = null;
        try {
            // Passing the value through File puts the path in java.io.File's normalized form
            // before the provider checks it.
            String filePath = new File(descriptionJson.getString("preview")).getPath();
            if (streamProvider.exists(filePath))
                preview = streamProvider.getUri(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = descriptionJson.getString("name");
        int id = descriptionJson.getInt("id");

        // For directory themes the provider's root is stored in the description's packageName
        // slot.
        String packageName = streamProvider.getRoot();
        return new GoInstalledThemeDescription(preview, name, id, type, packageName);
    }

    @Override
    public KeyboardThemeResources loadThemeResources(InstalledThemeDescription baseThemeDescription) {
        // Throws IllegalArgumentException for descriptions produced by another loader.
        GoInstalledThemeDescription themeDescription = getGoThemeDescriptionOrThrow(baseThemeDescription);

        // Type 1 is a theme stored as files in a directory and described by resources.json.
        if (themeDescription.type == 1) {
            try {
                FileInputStreamProvider streamProvider = new FileInputStreamProvider(themeDescription.path);
                GoThemeResources themeResources = loadGoThemeResources(streamProvider);
                return convertToRedrawResources(themeResources);
            } catch (Exception e) {
                // Any failure while reading or converting is reported to Crashlytics, and null is
                // returned instead of a partial theme.
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        } else if (themeDescription.type == 0) {
            try {
                GoThemeResources themeResources = loadGoThemeResources(themeDescription);
                return convertToRedrawResources(themeResources);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            }
        }

        // A description with any other type value yields no resources.
        return null;
    }

    @Override
    public void removeTheme(InstalledThemeDescription baseThemeDescription) {
        // Only checks that the description belongs to this loader; a foreign description makes it
        // throw IllegalArgumentException.
        getGoThemeDescriptionOrThrow(baseThemeDescription);
    }

    /**
     * For a BitmapDrawable that holds a bitmap, returns that bitmap itself. Otherwise it renders
     * the drawable into a new ARGB_8888 bitmap at its intrinsic size. It uses 1x1 when either
     * intrinsic dimension is not positive, as with a ColorDrawable, which reports -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        else
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the canvas; with its earlier bounds, possibly empty, the drawable
        // could leave the bitmap blank or only partly drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads resources.json as an array of objects with "id" and "value". Each recognized id fills
     * one field, and unrecognized ids are ignored. An entry that fails, such as a bad color string
     * or an unreadable file, is reported and skipped, so its field keeps its default and the
     * remaining entries still load. Nothing here sets swipeColor or landscapeBackgroundDrawable.
     */
    private GoThemeResources loadGoThemeResources(InputStreamProvider streamProvider) throws Exception {
        JSONArray resourcesJson = readJSONArray(streamProvider, "resources.json");
        GoThemeResources resources = new GoThemeResources();

        for (int i = 0; i < resourcesJson.length(); i++) {
            JSONObject json = resourcesJson.getJSONObject(i);
            try {
                if (json.getString("id").equals("background")) {
                    // The background is also kept as a bitmap so getTopBarBackgroundColor can run
                    // a palette over it.
                    resources.backgroundDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                    resources.backgroundBitmap = drawableToBitmap(resources.backgroundDrawable);
                } else if (json.getString("id").equals("topmenu_centerbtn_text")) {
                    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". For
                    // example, "#80FF0000" is red at about half opacity. Other strings throw
                    // IllegalArgumentException, which the catch below reports.
                    resources.topMenuCenterButtonTextColor = Color.parseColor(json.getString("value"));
                } else if (json.getString("id").equals("candidate_normal")) {
                    resources.candidateNormalColor = Color.parseColor(json.getString("value"));
                } else if (json.getString("id").equals("btn_keyboard_key_normal")) {
                    resources.keyBackgroundNormalDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("btn_keyboard_key_pressed")) {
                    resources.keyBackgroundNormalPressedDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("btn_keyboard_key_func_normal")) {
                    resources.keyBackgroundFunctionalDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("btn_keyboard_key_func_pressed")) {
                    resources.keyBackgroundFunctionalPressedDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("keyboard_key_feedback_background")) {
                    resources.keyFeedbackBackgroundDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("keyboard_popup_panel_background")) {
                    resources.popupBackgroundDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_delete")) {
                    resources.symbolDeleteDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_return")) {
                    resources.symbolReturnDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_search")) {
                    resources.symbolSearchDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_search")) {
                    resources.symbolSearchDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_shift")) {
                    resources.symbolShiftDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_shift_locked")) {
                    resources.symbolShiftLockedDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("sym_keyboard_space")) {
                    resources.symbolSpaceDrawable = readDrawableFromPath(streamProvider, json.getString("value"));
                } else if (json.getString("id").equals("keyTextColor")) {
                    resources.normalKeyLabelColor = Color.parseColor(json.getString("value"));
                } else if (json.getString("id").equals("function_keyTextColor")) {
                    resources.functionalKeyLabelColor = Color.parseColor(json.getString("value"));
                } else if (json.getString("id").equals("key_preview_text_color")) {
                    resources.previewTextColor = Color.parseColor(json.getString("value"));
                }
            } catch (Exception ex) {
                // The catch sits inside the loop so that one bad entry costs only its own field
                // and not the whole theme.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        return resources;
    }

    /**
     * Every lookup that is not optional throws Resources.NotFoundException when its id cannot be
     * resolved. That makes a package missing a required resource fail as a whole, and
     * loadThemeResources catches the failure. Only the landscape background, the top menu center
     * button color and the candidate color may come back null.
     */
    private GoThemeResources loadGoThemeResources(GoInstalledThemeDescription themeDescription) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = mContext.getPackageManager();
        // Throws NameNotFoundException when the package has been uninstalled since the scan.
        Resources resources = packageManager.getResourcesForApplication(themeDescription.packageName);
        GoThemeResourceIds resourceIds = themeDescription.resourceIds;

        GoThemeResources theme = new GoThemeResources();
        theme.backgroundDrawable = getDrawable(resources, resourceIds.backgroundDrawable, false);
        // The same background id is decoded a second time as a bitmap for the palette.
        // BitmapFactory returns null for resources it cannot decode as an image, such as an XML
        // drawable, and getBitmap then throws.
        theme.backgroundBitmap = getBitmap(resources, resourceIds.backgroundDrawable, false);
        // When the package has no landscape background its id is 0. getDrawable turns the
        // resulting NotFoundException into null because the lookup is optional.
        theme.landscapeBackgroundDrawable = getDrawable(resources, resourceIds.landscapeBackgroundDrawable, true);
        theme.keyBackgroundNormalDrawable = getDrawable(resources, resourceIds.keyBackgroundNormalDrawable, false);
        theme.keyBackgroundNormalPressedDrawable = getDrawable(resources, resourceIds.keyBackgroundNormalPressedDrawable, false);
        theme.keyBackgroundFunctionalDrawable = getDrawable(resources, resourceIds.keyBackgroundFunctionalDrawable, false);
        theme.keyBackgroundFunctionalPressedDrawable = getDrawable(resources, resourceIds.keyBackgroundFunctionalPressedDrawable, false);
        theme.keyFeedbackBackgroundDrawable = getDrawable(resources, resourceIds.keyFeedbackBackgroundDrawable, false);
        theme.popupBackgroundDrawable = getDrawable(resources, resourceIds.popupBackgroundDrawable, false);
        theme.symbolDeleteDrawable = getDrawable(resources, resourceIds.symbolDeleteDrawable, false);
        theme.symbolReturnDrawable = getDrawable(resources, resourceIds.symbolReturnDrawable, false);
        theme.symbolSearchDrawable = getDrawable(resources, resourceIds.symbolSearchDrawable, false);
        theme.symbolShiftDrawable = getDrawable(resources, resourceIds.symbolShiftDrawable, false);
        theme.symbolShiftLockedDrawable = getDrawable(resources, resourceIds.symbolShiftLockedDrawable, false);
        theme.symbolSpaceDrawable = getDrawable(resources, resourceIds.symbolSpaceDrawable, false);
        theme.normalKeyLabelColor = getColor(resources, resourceIds.normalKeyLabelColor, false);
        theme.functionalKeyLabelColor = getColor(resources, resourceIds.functionalKeyLabelColor, false);
        theme.swipeColor = getColor(resources, resourceIds.swipeColor, false);
        theme.previewTextColor = getColor(resources, resourceIds.previewTextColor, false);
        // An optional color whose id is 0 comes back as null, and convertToRedrawResources then
        // falls back to the normal key label color.
        theme.topMenuCenterButtonTextColor = getColor(resources, resourceIds.topMenuCenterButtonTextColor, true);
        theme.candidateNormalColor = getColor(resources, resourceIds.candidateNormalColor, true);
        return theme;
    }

    /**
     * Maps the loaded resources onto the app's theme model. Every return-style action shares the
     * return icon, and the shift key's pressed and locked states share the locked icon. Label
     * colors become single-state ColorStateLists, and each key background variant gets its own
     * drawable instance.
     */
    private KeyboardThemeResources convertToRedrawResources(GoThemeResources goThemeResources) {
        ActionSymbolTheme actionSymbolTheme = new ActionSymbolTheme();
        actionSymbolTheme.done = goThemeResources.symbolReturnDrawable;
        actionSymbolTheme.enter = goThemeResources.symbolReturnDrawable;
        actionSymbolTheme.go = goThemeResources.symbolReturnDrawable;
        actionSymbolTheme.next = goThemeResources.symbolReturnDrawable;
        actionSymbolTheme.send = goThemeResources.symbolReturnDrawable;
        actionSymbolTheme.search = goThemeResources.symbolSearchDrawable;

        ShiftSymbolTheme shiftSymbolTheme = new ShiftSymbolTheme();
        shiftSymbolTheme.def = goThemeResources.symbolShiftDrawable;
        shiftSymbolTheme.pressed = goThemeResources.symbolShiftLockedDrawable;
        shiftSymbolTheme.locked = goThemeResources.symbolShiftLockedDrawable;

        KeyLabelTheme keyLabelTheme = new KeyLabelTheme();
        // An empty state spec matches every state, so the list reports this one color whatever
        // state the key is in.
        keyLabelTheme.normal = new ColorStateList(new int[][]{new int[0]}, new int[]{goThemeResources.normalKeyLabelColor});
        keyLabelTheme.noPreview = new ColorStateList(new int[][]{new int[0]}, new int[]{goThemeResources.functionalKeyLabelColor});
        keyLabelTheme.space = keyLabelTheme.normal;
        keyLabelTheme.bigNormal = keyLabelTheme.normal;
        keyLabelTheme.bigNoPreview = keyLabelTheme.noPreview;

        KeyBackgroundTheme keyBackgroundTheme = new KeyBackgroundTheme();
        // makeKeyBackgroundDrawable pairs each key drawable with its pressed version in one state
        // list.
        keyBackgroundTheme.normal = makeKeyBackgroundDrawable(goThemeResources.keyBackgroundNormalDrawable, goThemeResources.keyBackgroundNormalPressedDrawable);
        keyBackgroundTheme.noPreview = makeKeyBackgroundDrawable(goThemeResources.keyBackgroundFunctionalDrawable, goThemeResources.keyBackgroundFunctionalPressedDrawable);
        // newDrawable creates a separate instance that shares the state list's constant state.
        // Each key type can then hold its own bounds and current state while the images stay
        // shared.
        keyBackgroundTheme.space = keyBackgroundTheme.normal.getConstantState().newDrawable();
        keyBackgroundTheme.bigNormal = keyBackgroundTheme.normal.getConstantState().newDrawable();
        keyBackgroundTheme.bigNoPreview = keyBackgroundTheme.noPreview.getConstantState().newDrawable();
        keyBackgroundTheme.bigSpace = keyBackgroundTheme.space.getConstantState().newDrawable();

        KeyPreviewTheme keyPreviewTheme = new KeyPreviewTheme();
        keyPreviewTheme.background = goThemeResources.keyFeedbackBackgroundDrawable;
        keyPreviewTheme.labelColor = goThemeResources.previewTextColor;

        TopbarTheme topbarTheme = new TopbarTheme();
        // When the theme does not supply the optional color, the top bar uses the normal key label
        // color instead.
        topbarTheme.topbarFunctionsColor = (goThemeResources.topMenuCenterButtonTextColor != null ? goThemeResources.topMenuCenterButtonTextColor : goThemeResources.normalKeyLabelColor);
        topbarTheme.topbarTextColor = (goThemeResources.candidateNormalColor != null ? goThemeResources.candidateNormalColor : goThemeResources.normalKeyLabelColor);
        // The top bar color is derived from the keyboard background image, not read from the
        // theme.
        topbarTheme.background = new ColorDrawable(getTopBarBackgroundColor(goThemeResources));

        MoreKeysTheme moreKeysTheme = new MoreKeysTheme();
        moreKeysTheme.background = goThemeResources.popupBackgroundDrawable;
        moreKeysTheme.keyBackground = keyBackgroundTheme.normal.getConstantState().newDrawable();
        moreKeysTheme.keyLabelColor = keyLabelTheme.normal;

        // A theme with a landscape image gets both backgrounds wrapped in a
        // ThemeBackgroundDrawable; otherwise the single background drawable is used as it is.
        Drawable backgroundDrawable = goThemeResources.landscapeBackgroundDrawable != null
                ? new ThemeBackgroundDrawable(mContext, goThemeResources.backgroundDrawable, goThemeResources.landscapeBackgroundDrawable)
                : goThemeResources.backgroundDrawable;
        KeyboardThemeResources resources = new KeyboardThemeResources();
        resources.keyboardBackground = backgroundDrawable;
        resources.deleteSymbol = goThemeResources.symbolDeleteDrawable;
        resources.spaceSymbol = goThemeResources.symbolSpaceDrawable;
        resources.actionSymbol = actionSymbolTheme;
        resources.shiftSymbol = shiftSymbolTheme;
        resources.keyLabel = keyLabelTheme;
        resources.keyPreview = keyPreviewTheme;
        resources.keyBackground = keyBackgroundTheme;
        resources.topbar = topbarTheme;
        resources.moreKeys = moreKeysTheme;
        resources.swipeTrailColor = goThemeResources.swipeColor;

        // mutate keeps the filter applied next from changing the shared emoji icon state for other
        // drawables loaded from the same resource.
        resources.emojiViewTextDrawable = Compat.getDrawable(mContext, R.drawable.kbd_sym_emoji).mutate();
        // The emoji icon is tinted with the functional key label color, taken as the default color
        // of the noPreview list.
        resources.emojiViewTextDrawable = TopBarUtils.applyFilterColorToIcon(resources.emojiViewTextDrawable, keyLabelTheme.noPreview.getDefaultColor());
        return resources;
    }

    // Picks the first palette swatch found in the background, falling back to a darkened key label color.
    private int getTopBarBackgroundColor(GoThemeResources goThemeResources) {
        // Palette analysis runs synchronously on the calling thread over the whole background
        // bitmap.
        Palette palette = Palette.from(goThemeResources.backgroundBitmap).generate();
        // The fallback scales the label color's HSV value to 20 percent. For example, white with
        // value 1.0 becomes value 0.2, which is a dark gray of about #333333.
        int defaultColor = darkenColor(goThemeResources.normalKeyLabelColor, 0.2f);

        // Each getter returns defaultColor when its swatch is missing, so comparing with it
        // detects absence. The order tries the dark swatches first, then dominant, muted and
        // vibrant, and the light ones last. A swatch that exactly equals the default is treated as
        // missing.
        int color = palette.getDarkVibrantColor(defaultColor);
        if (color != defaultColor)
            return color;

        color = palette.getDarkMutedColor(defaultColor);
        if (color != defaultColor)
            return color;

        color = palette.getDominantColor(defaultColor);
        if (color != defaultColor)
            return color;

        color = palette.getMutedColor(defaultColor);
        if (color != defaultColor)
            return color;

        color = palette.getVibrantColor(defaultColor);
        if (color != defaultColor)
            return color;

        color = palette.getLightVibrantColor(defaultColor);
        if (color != defaultColor)
            return color;

        color = palette.getLightMutedColor(defaultColor);
        if (color != defaultColor)
            return color;

        // When no swatch was found, color still holds defaultColor at this point.
        return color;
    }

    /**
     * Scales only the HSV value (brightness) by darkness, leaving hue and saturation unchanged. A
     * factor of 1 keeps the color and 0 gives black.
     */
    private int darkenColor(int color, float darkness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= darkness;
        return Color.HSVToColor(hsv);
    }

    /**
     * The pressed entry must be added first. StateListDrawable uses the first entry that matches,
     * and the empty state set matches everything, so in the other order the pressed image would
     * never show.
     */
    private StateListDrawable makeKeyBackgroundDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private Bitmap getBitmap(Resources resources, int resId, boolean optional) {
        // BitmapFactory reports failure by returning null, and the check below turns that into an
        // exception for required resources.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);

        if (bitmap == null && !optional)
            throw new Resources.NotFoundException();

        return bitmap;
    }

    /**
     * ResourcesCompat.getColor throws NotFoundException for an unknown id, including 0. An
     * optional lookup turns that into null, and a required one rethrows it.
     */
    private Integer getColor(Resources resources, int resId, boolean optional) {
        try {
            return ResourcesCompat.getColor(resources, resId, null);
        } catch (Resources.NotFoundException ex) {
            if (optional)
                return null;
            else
                throw ex;
        }
    }

    // Tries the resource as an animated GIF first, then as a regular drawable.
    private Drawable getDrawable(Resources resources, int resId, boolean optional) {
        // The outer try handles NotFoundException from either attempt. An example is the 0 id from
        // an optional lookup, which fails before any decoding.
        try {
            try {
                return new GifDrawable(resources, resId);
            } catch (IOException e) {
                // A resource that exists but is not a GIF fails here with IOException and drops
                // through to normal drawable loading.
                e.printStackTrace();
            }

            Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
            // ResourcesCompat.getDrawable can still return null, which counts as missing only for
            // required resources.
            if (drawable == null && !optional)
                throw new Resources.NotFoundException();
            return drawable;
        } catch (Resources.NotFoundException ex) {
            if (optional)
                return null;
            else
                throw ex;
        }
    }

    /**
     * Accepts the app's own package and packages whose names start with one of a fixed list of
     * prefixes. The exclusion list then removes any of these, so an excluded package is rejected
     * even when its prefix matches.
     */
    private boolean shouldIncludePackageName(Context context, String packageName) {
        if (!packageName.equals(context.getPackageName()) && !packageName.startsWith("com.american") && !packageName.startsWith("com.jb.gokeyboard.theme") && !packageName.startsWith("com.redraw.emoji") && !packageName.startsWith("com.newapp.emoji.keyboard") && !packageName.startsWith("com.cootek.smartinputv5.theme") && !packageName.startsWith("com.aitype.android.theme") && !packageName.startsWith("com.themesforemoji"))
            return false;

        return !mExcludedPackageNames.contains(packageName);
    }

    /**
     * A package counts as a theme only if it has a "displayName" string, a "preview_img" drawable
     * and every required name in getResourceIds. A missing package or resource yields null, so the
     * scan skips it.
     */
    private GoInstalledThemeDescription loadThemeDescription(String packageName) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(packageName);
            String displayName = getString(resources, "displayName", packageName, false);
            Uri preview = getDrawableUri(resources, "preview_img", packageName, false);

            GoThemeResourceIds resourceIds = getResourceIds(resources, packageName);
            return new GoInstalledThemeDescription(preview, displayName, packageName, resourceIds);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
            return null;
        }
    }

    /**
     * Resolves each theme resource name to an id in the theme package. Required names throw
     * NotFoundException with the name as its message, which rejects the theme in
     * loadThemeDescription.
     */
    private GoThemeResourceIds getResourceIds(Resources resources, String packageName) {
        GoThemeResourceIds resourceIds = new GoThemeResourceIds();
        resourceIds.packageName = packageName;
        resourceIds.backgroundDrawable = getDrawableId(resources, "background", packageName, false);

        // An animated GIF background, when present, replaces the static one.
        try {
            // The static "background" drawable is still required, because its lookup above runs
            // first. When no "gif_keyboard_background" exists in raw, the exception is swallowed
            // and the static id stays.
            resourceIds.backgroundDrawable = getGifDrawableId(resources, "gif_keyboard_background", packageName, false);
        } catch (Exception e) {
        }

        resourceIds.landscapeBackgroundDrawable = getDrawableId(resources, "background_landscape", packageName, true);
        resourceIds.keyBackgroundNormalDrawable = getDrawableId(resources, "btn_keyboard_key_normal", packageName, false);
        resourceIds.keyBackgroundNormalPressedDrawable = getDrawableId(resources, "btn_keyboard_key_pressed", packageName, false);
        resourceIds.keyBackgroundFunctionalDrawable = getDrawableId(resources, "btn_keyboard_key_func_normal", packageName, false);
        resourceIds.keyBackgroundFunctionalPressedDrawable = getDrawableId(resources, "btn_keyboard_key_func_pressed", packageName, false);
        resourceIds.keyFeedbackBackgroundDrawable = getDrawableId(resources, "keyboard_key_feedback_background", packageName, false);
        resourceIds.popupBackgroundDrawable = getDrawableId(resources, "keyboard_popup_panel_background", packageName, false);
        resourceIds.symbolDeleteDrawable = getDrawableId(resources, "sym_keyboard_delete", packageName, false);
        resourceIds.symbolReturnDrawable = getDrawableId(resources, "sym_keyboard_return", packageName, false);
        resourceIds.symbolSearchDrawable = getDrawableId(resources, "sym_keyboard_search", packageName, false);
        resourceIds.symbolShiftDrawable = getDrawableId(resources, "sym_keyboard_shift", packageName, false);
        resourceIds.symbolShiftLockedDrawable = getDrawableId(resources, "sym_keyboard_shift_locked", packageName, false);
        resourceIds.symbolSpaceDrawable = getDrawableId(resources, "sym_keyboard_space", packageName, false);
        resourceIds.normalKeyLabelColor = getColorId(resources, "keyTextColor", packageName, false);
        resourceIds.functionalKeyLabelColor = getColorId(resources, "function_keyTextColor", packageName, false);
        resourceIds.swipeColor = getColorId(resources, "swipe_color", packageName, false);
        resourceIds.previewTextColor = getColorId(resources, "key_preview_text_color", packageName, false);
        resourceIds.topMenuCenterButtonTextColor = getColorId(resources, "topmenu_centerbtn_text", packageName, true);
        resourceIds.candidateNormalColor = getColorId(resources, "candidate_normal", packageName, true);
        return resourceIds;
    }

    /**
     * A missing string name throws NotFoundException before getString is reached.
     */
    private String getString(Resources resources, String name, String packageName, boolean optional) {
        return resources.getString(getStringId(resources, name, packageName, optional));
    }

    private Uri getDrawableUri(Resources resources, String name, String packageName, boolean optional) {
        return Uri.parse("android.resource://" + packageName + "/" + getDrawableId(resources, name, packageName, optional));
    }

    private int getColorId(Resources resources, String name, String packageName, boolean optional) {
        return getResourceId(resources, name, "color", packageName, optional);
    }

    private int getStringId(Resources resources, String name, String packageName, boolean optional) {
        return getResourceId(resources, name, "string", packageName, optional);
    }

    private int getDrawableId(Resources resources, String name, String packageName, boolean optional) {
        return getResourceId(resources, name, "drawable", packageName, optional);
    }

    private int getGifDrawableId(Resources resources, String name, String packageName, boolean optional) {
        return getResourceId(resources, name, "raw", packageName, optional);
    }

    /**
     * getIdentifier returns 0 when no resource matches, and 0 is never a valid id. Optional
     * lookups pass 0 on, and getDrawable or getColor later turn it into null. Required lookups
     * throw at once with the resource name as the message.
     */
    private int getResourceId(Resources resources, String name, String type, String packageName, boolean optional) {
        int resId = resources.getIdentifier(name, type, packageName);

        if (resId != 0 || optional)
            return resId;
        else
            throw new Resources.NotFoundException(name);
    }

    /**
     * Guards the public entry points against descriptions made by other ThemeLoader
     * implementations.
     */
    private GoInstalledThemeDescription getGoThemeDescriptionOrThrow(InstalledThemeDescription baseThemeDescription) {
        if (!(baseThemeDescription instanceof GoInstalledThemeDescription))
            throw new IllegalArgumentException();

        return (GoInstalledThemeDescription) baseThemeDescription;
    }

    /**
     * An inner class so onReceive can use the outer loader's name filter and listener
     * notification.
     */
    private class PackageBroadcastReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a "package:" data URI, and an IntentFilter with no data
            // scheme would not match intents that carry data.
            filter.addDataScheme("package");
            mContext.registerReceiver(new PackageBroadcastReceiver(), filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // For the data "package:com.example.theme" the scheme-specific part is
            // "com.example.theme". Only packages that pass the filter trigger a reload, removed
            // ones included, so uninstalling a theme refreshes the list.
            if (shouldIncludePackageName(context, intent.getData().getSchemeSpecificPart()))
                notifiyThemeListUpdated();
        }
    }
}
