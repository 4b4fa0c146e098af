/*
 * Replaces Robolectric's native asset listing for AssetManager and trims each returned path to its
 * first segment.
 */
package com.dramerio.redrawkeyboard;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix for the tests and starts: Robolectric's AssetManager.list(path) returns every file below
 * path, where Android returns only the names directly inside it (files and folders). Lists as Android does.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetDirectory extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        // A null listing goes back unchanged rather than as an empty array.
        if (all == null) return null;
        Set<String> names = new LinkedHashSet<>();
        for (String name : all) {
            // Keeps the part before the first slash; the LinkedHashSet drops repeats in first-seen
            // order, so fonts/a.ttf, fonts/b.ttf and x.json list as fonts and x.json.
            int slash = name.indexOf('/');
            names.add(slash < 0 ? name : name.substring(0, slash));
        }
        return names.toArray(new String[0]);
    }
}
