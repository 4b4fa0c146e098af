package com.dramerio.redrawkeyboard.host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowAssetManager;

/**
 * Host glue: Robolectric's AssetManager.list(path) names every file below path ("default/xhdpi/a.png"),
 * while Android names the entries directly in it ("default"). Keeps Android's answer.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false, shadowPicker = ShadowAssetDirectoryList.Picker.class)
public class ShadowAssetDirectoryList extends ShadowArscAssetManager14 {
    /** Robolectric picks its asset manager shadow by SDK and resources mode; this one stands in for the one picked here. */
    public static class Picker implements ShadowPicker<ShadowAssetManager> {
        @Override
        public Class<? extends ShadowAssetManager> pickShadowClass() {
            Class<? extends ShadowAssetManager> shadow = new ShadowAssetManager.Picker().pickShadowClass();
            return shadow == ShadowArscAssetManager14.class ? ShadowAssetDirectoryList.class : shadow;
        }
    }

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] below = ShadowArscAssetManager14.nativeList(ptr, path);
        if (below == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String name : below) {
            entries.add(name.split("/", 2)[0]);
        }
        return entries.toArray(new String[0]);
    }
}
