/*
 * Builds the fixed option lists a custom theme picks from by index: 18 key shapes made in code,
 * plus backgrounds, key colors and key label colors read from one JSON asset. Each list is held in
 * a static field after it is first built, so later calls return the same list no matter which
 * Context they pass. The JSON readers share one layout: top-level "white" and "black" colors, with
 * a "backgrounds" array and a "keys" array. Each font field becomes the white color only when it
 * is exactly "white", and black for any other value.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Color;

import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyLabelColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;
import com.dramerio.redrawkeyboard.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeComponentsLoader {
    /**
     * Static caches shared by the whole process; null means not built yet.
     */
    private static List<CustomBackground> mCustomBacks;
    private static List<CustomKeyColors> mCustomKeys;
    private static List<CustomKeyLabelColors> mCustomKeysLabel;
    private static List<CustomKeyShape> sKeys;


    /**
     * Three groups of six shapes, one group for each third argument 0, 1 and 2, with the same flag
     * pattern in each group. A saved key shape index maps to its place in this order, so
     * reordering the entries changes which shape existing themes use.
     */
    static List<CustomKeyShape> getCustomKeyShapes() {

        if(sKeys != null)
            return sKeys;

        sKeys = new ArrayList<>();

        sKeys.add(new CustomKeyShape(true, true, 0, false));
        sKeys.add(new CustomKeyShape(false, true, 0, false));
        sKeys.add(new CustomKeyShape(true, false, 0, true));
        sKeys.add(new CustomKeyShape(false, false, 0, true));
        sKeys.add(new CustomKeyShape(true, true, 0, true));
        sKeys.add(new CustomKeyShape(false, true, 0, true));

        sKeys.add(new CustomKeyShape(true, true, 1, false));
        sKeys.add(new CustomKeyShape(false, true, 1, false));
        sKeys.add(new CustomKeyShape(true, false, 1, true));
        sKeys.add(new CustomKeyShape(false, false, 1, true));
        sKeys.add(new CustomKeyShape(true, true, 1, true));
        sKeys.add(new CustomKeyShape(false, true, 1, true));

        sKeys.add(new CustomKeyShape(true, true, 2, false));
        sKeys.add(new CustomKeyShape(false, true, 2, false));
        sKeys.add(new CustomKeyShape(true, false, 2, true));
        sKeys.add(new CustomKeyShape(false, false, 2, true));
        sKeys.add(new CustomKeyShape(true, true, 2, true));
        sKeys.add(new CustomKeyShape(false, true, 2, true));

        return sKeys;
    }

    /**
     * Returns null without caching when the asset cannot be read, so the next call tries again.
     */
    static List<CustomBackground> getCustomBacks(Context context) {
        if(mCustomBacks != null)
            return mCustomBacks;

        String backgroundsRaw = ThemeUtils.readFileContents(context, new ThemeUtils.AssetsDecoder(), "custom_theme_color_schemes.json");
        if(backgroundsRaw == null)
            return null;

        // 18 is only the starting capacity; the list holds one entry per JSON element.
        mCustomBacks = new ArrayList<>(18);

        try {
            JSONObject json = new JSONObject(backgroundsRaw);
            int white = Color.parseColor(json.getString("white"));
            int black = Color.parseColor(json.getString("black"));
            JSONArray backs = json.getJSONArray("backgrounds");
            for(int i = 0; i < backs.length(); i++) {
                JSONObject object = backs.getJSONObject(i);
                // "light" and "lightFont" are optional and fall back to the "dark" values; the
                // name, the base color and the other font fields are required.
                String light = object.optString("light", object.getString("dark"));
                String lightFont = object.optString("lightFont", object.getString("darkFont"));

                mCustomBacks.add( new CustomBackground(
                        object.getString("name"),
                        Color.parseColor(object.getString("base")),
                        Color.parseColor(light),
                        Color.parseColor(object.getString("dark")),
                        "white".equals(object.getString("baseFont")) ? white : black,
                        "white".equals(lightFont) ? white : black,
                        "white".equals(object.getString("darkFont")) ? white : black
                ));
            }

        } catch (JSONException e) {
            // A JSONException stops the loop, but the partly filled list stays cached and is
            // returned. A color string that Color.parseColor cannot read throws
            // IllegalArgumentException, which passes through.
            e.printStackTrace();
        }

        return mCustomBacks;
    }

    /**
     * Reads the same "keys" array as getCustomKeys, with the same fields, but builds label color
     * objects and caches them separately. Here every light field is required.
     */
    static List<CustomKeyLabelColors> getCustomKeysLabel(Context context) {
        if(mCustomKeysLabel != null)
            return mCustomKeysLabel;

        String backgroundsRaw = ThemeUtils.readFileContents(context, new ThemeUtils.AssetsDecoder(), "custom_theme_color_schemes.json");
        if(backgroundsRaw == null)
            return null;

        mCustomKeysLabel = new ArrayList<>(18);

        try {
            JSONObject json = new JSONObject(backgroundsRaw);
            int white = Color.parseColor(json.getString("white"));
            int black = Color.parseColor(json.getString("black"));
            JSONArray backs = json.getJSONArray("keys");
            for(int i = 0; i < backs.length(); i++) {
                JSONObject object = backs.getJSONObject(i);

                mCustomKeysLabel.add( new CustomKeyLabelColors(
                        Color.parseColor(object.getString("base")),
                        Color.parseColor(object.getString("light")),
                        Color.parseColor(object.getString("dark")),
                        "white".equals(object.getString("baseFont")) ? white : black,
                        "white".equals(object.getString("lightFont")) ? white : black,
                        "white".equals(object.getString("darkFont")) ? white : black
                ));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mCustomKeysLabel;
    }

    /**
     * Each key entry needs base, light and dark colors plus their three font fields; a missing
     * field throws JSONException, which ends the loop with the entries read so far.
     */
    static List<CustomKeyColors> getCustomKeys(Context context) {
        if(mCustomKeys != null)
            return mCustomKeys;

        String backgroundsRaw = ThemeUtils.readFileContents(context, new ThemeUtils.AssetsDecoder(), "custom_theme_color_schemes.json");
        if(backgroundsRaw == null)
            return null;

        mCustomKeys = new ArrayList<>(18);

        try {
            JSONObject json = new JSONObject(backgroundsRaw);
            int white = Color.parseColor(json.getString("white"));
            int black = Color.parseColor(json.getString("black"));
            JSONArray backs = json.getJSONArray("keys");
            for(int i = 0; i < backs.length(); i++) {
                JSONObject object = backs.getJSONObject(i);

                mCustomKeys.add( new CustomKeyColors(
                        Color.parseColor(object.getString("base")),
                        Color.parseColor(object.getString("light")),
                        Color.parseColor(object.getString("dark")),
                        "white".equals(object.getString("baseFont")) ? white : black,
                        "white".equals(object.getString("lightFont")) ? white : black,
                        "white".equals(object.getString("darkFont")) ? white : black
                ));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mCustomKeys;
    }
}
