/*
 * Saves view snapshots as custom theme previews and maps relative preview paths to files under the
 * app's files directory.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dramerio.redrawkeyboard.utils.BitmapUtils;

import java.io.File;

public class CustomUtils {

    public static void savePreviewImage(Context context, View maincontainer, String path) {
        Bitmap snapshot = BitmapUtils.getViewScreenshot(maincontainer);
        File file = getCustomPreviewFile(context, path);
        BitmapUtils.saveBitmapToFile(file, snapshot);
    }

    /**
     * Creates any missing parent directories, even when the caller only needs the path.
     */
    public static File getCustomPreviewFile(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        file.getParentFile().mkdirs();
        return file;
    }
}
