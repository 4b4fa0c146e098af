/*
 * Finds, loads and removes sticker packs kept under the app's files directory in
 * "stickers/<folder>". getInstalledStickers scans those folders and reads each one's
 * description.json into a RedrawInstalledStickerDescription. loadStickers then takes that
 * description's path and reads resources.json to build a StickerPack. A folder whose description
 * cannot be parsed is deleted on the spot, the user gets a toast, and the shared StickerManager
 * item list is reset. Any description passed back in must come from this loader, or an
 * IllegalArgumentException is thrown.
 */
package com.dramerio.redrawkeyboard.stickers.redraw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerLoader;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;
import com.dramerio.redrawkeyboard.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedrawStickerLoader extends StickerLoader {

    private final Context mContext;

    public RedrawStickerLoader(Context context) {
        // The application context is kept rather than the caller's context, so this loader, which
        // can outlive the caller, does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public List<InstalledStickerDescription> getInstalledStickers() {
        List<InstalledStickerDescription> packs = new ArrayList<>();

        // The list is filled in place. A missing or unreadable stickers folder leaves it empty,
        // and the log then says "none".
        scanDownloadsDirectory(packs);

        Log.d("TAG", "stickers installed packs " + (packs.isEmpty() ? "none" : packs.size() + ""));
        return packs;
    }

    @Override
    public StickerPack loadStickers(InstalledStickerDescription description) {
        RedrawInstalledStickerDescription v2Description = getRedrawStickerDescriptionOrThrow
                (description);
        String basePath = v2Description.path;
        // A trailing separator is added: "stickers/7" becomes "stickers/7/". loadPack builds a
        // File from it, and File drops the trailing slash, so getName() still returns "7".
        basePath += File.separatorChar;
        return loadPack(new ThemeUtils.StickerDecoder(), basePath);
    }

    @Override
    public void removeSticker(InstalledStickerDescription description) {
        RedrawInstalledStickerDescription v2Description = getRedrawStickerDescriptionOrThrow
                (description);
        // Deletes the folder named after the pack's numeric id, which was read from
        // description.json with a default of 0. After that, StickerManager is told to reset its
        // items.
        ThemeUtils.recursiveDelete(new File(mContext.getFilesDir().toString() + "/stickers/"
                + v2Description.id));
        StickerManager.getInstance().resetItems();
    }

    private void scanDownloadsDirectory(List<InstalledStickerDescription> output) {
        File[] downloads = new File(mContext.getFilesDir().toString() + "/stickers/").listFiles();
        // listFiles returns null when the folder does not exist or cannot be read. Plain files in
        // the folder are skipped below, and only subfolders count as packs.
        if (downloads == null) {
            return;
        }
        for (File file : downloads) {
            if (!file.isDirectory()) {
                continue;
            }
            RedrawInstalledStickerDescription description = readDownloadedStickerDescription(file);
            if (description != null) {
                output.add(description);
            }
        }
    }

    private RedrawInstalledStickerDescription readDownloadedStickerDescription(File stickerDir) {
        // The folder name is the only key passed to the decoder. The same name goes into both the
        // preview paths and the stored path "stickers/<name>".
        String descriptionPath = ThemeUtils.StickerDecoder.getPath(stickerDir.getName(),
                "description" +
                ".json");
        try {
            JSONObject description = ThemeUtils.readJSONObject(mContext,
                    new ThemeUtils.StickerDecoder(), descriptionPath);

            File previewFile = new File(mContext.getFilesDir().toString() + "/" +
                    ThemeUtils.StickerDecoder.getPath(stickerDir.getName(), "xxxhdpi/preview" +
                            ".jpg"));
            // The JPEG preview is preferred. If it is missing, the PNG path is used without
            // checking that it exists, so the URI may point to no file.
            Uri previewUri = previewFile.exists() ? Uri.fromFile(previewFile) : Uri.fromFile(new
                    File(mContext.getFilesDir().toString() + "/" +
                    ThemeUtils.StickerDecoder.getPath(stickerDir.getName(), "xxxhdpi/preview.png")
            ));
            // "name" is required, and getString throws JSONException when it is absent. "id" is
            // optional and falls back to 0.
            return new RedrawInstalledStickerDescription(
                    previewUri, description.getString("name"), description.optInt("id", 0),
                    RedrawInstalledStickerDescription.TYPE_DOWNLOADED, "stickers/" + stickerDir
                    .getName());
        } catch (JSONException e) {
            // A pack with bad JSON is removed from disk, so it will not fail again on the next
            // scan. Returning null makes scanDownloadsDirectory skip it.
            ThemeUtils.recursiveDelete(stickerDir);
            // Runs on the loader's executor, which has no Looper: the toast is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to load a pack due to an unexpected error. Please " +
                            "try again.", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
            // resetItems can throw IllegalStateException. It is ignored here so that the scan goes
            // on with the remaining folders.
            try {
                StickerManager.getInstance().resetItems();
            } catch (IllegalStateException e1) {
            }
            return null;
        }
    }

    private RedrawInstalledStickerDescription getRedrawStickerDescriptionOrThrow(
            InstalledStickerDescription description) {
        if (!(description instanceof RedrawInstalledStickerDescription)) {
            // Only descriptions made by this loader have a path and an id to work with. Any other
            // subclass is rejected.
            throw new IllegalArgumentException();
        }
        return (RedrawInstalledStickerDescription) description;
    }

    private StickerPack loadPack(ThemeUtils.Decoder decoder, String basePath) {
        File baseDir = new File(mContext.getFilesDir()
                .toString() + "/" + basePath);
        StickerPack pack = new StickerPack(basePath);
        String resourcesPath = ThemeUtils.StickerDecoder.getPath(baseDir.getName(),
                "resources.json");
        try {
            JSONObject root = ThemeUtils.readJSONObject(mContext, new ThemeUtils
                    .StickerDecoder(), resourcesPath);

            // "gif" is required. If it is missing, or any one item is bad, the whole pack fails
            // and null is returned.
            JSONArray gifArray = root.getJSONArray("gif");

            for (int i = 0; i < gifArray.length(); i++) {
                JSONObject jsonItem = gifArray.getJSONObject(i);
                String name = jsonItem.optString("base");
                String icon = jsonItem.optString("png");
                String gif = jsonItem.optString("gif");

                // Example: folder "7", base "cat", png ".png" gives "stickers/7/xxxhdpi/cat.png".
                // The name is built by plain concatenation, so "png" and "gif" must carry their
                // own extension.
                String staticPath = "stickers/" + baseDir.getName() + "/xxxhdpi/" + name + icon;
                String assetPath;
                // With Android's org.json, optString returns the text "null" for a JSON null
                // value. Such stickers reuse the static image as their asset path.
                if(gif.equals("null")){
                    assetPath = staticPath;
                }else {
                    assetPath = "stickers/" + baseDir.getName() + "/xxxhdpi/" + name + gif;
                }

                Drawable staticDrawable = ThemeUtils.readDrawable(mContext, new ThemeUtils
                        .StickerDecoder(), staticPath);

                // The same static drawable is passed in both drawable positions.
                pack.addSticker(
                        staticPath, assetPath, staticDrawable,
                        staticDrawable
                );
            }
            return pack;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        // Reached only after a JSON or IO failure. Callers get null instead of an empty pack.
        return null;
    }
}
