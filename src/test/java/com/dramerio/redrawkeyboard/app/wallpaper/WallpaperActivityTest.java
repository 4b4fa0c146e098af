/*
 * Follows a wallpaper from purchase to system wallpaper. The set button and a dialog's OK spend
 * the coins, the download leads to a UCropActivity intent, and the crop result is fed back into
 * WallpaperActivity. That result leaves a job for WallpaperSetService, whose work runs here on its
 * own thread. The save button then writes the picture under Pictures/RedrawWallpapers and into
 * MediaStore, and the bytes of the two copies are compared.
 */
package com.dramerio.redrawkeyboard.app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.utils.StringUtils;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A7: a wallpaper bought with coins, downloaded, cropped and set as the system wallpaper by WallpaperSetService, then saved to Pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperActivityTest {

    @Test
    public void buyingAndSettingAWallpaperSetsTheCroppedPicture() throws Exception {
        // 300 is the starting coin balance, checked against the item's cost once it is bought.
        Application app = (Application) StoreHost.start(300);
        StoreItemInfo coral = StoreHost.item("personalize", "wallpapers", 1);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent(app, WallpaperActivity.class).putExtra(WallpaperActivity.WALLPAPER_ITEM_EXTRA, coral)).setup().get();

        activity.findViewById(R.id.fab_set_wallpaper).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The OK on the dialog is the purchase: the balance drops by exactly the wallpaper's cost.
        assertEquals(300 - coral.cost, RedrawPreferences.getInstance().getTotalCoins());

        Intent[] crop = new Intent[1];
        // The crop screen starts only after the download, so the next started intent is polled
        // until it appears.
        Host.waitFor(() -> (crop[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(UCropActivity.class.getName(), crop[0].getComponent().getClassName());
        // UCropActivity is built from that intent and left to finish on its own. Its result code
        // and data are then handed back to WallpaperActivity as the answer to that same intent.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop[0]).setup().get();
        Host.waitFor(cropper::isFinishing);
        shadowOf(activity).receiveResult(crop[0], shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The crop result leaves a pending job instead of setting the wallpaper at once.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(WallpaperSetService.JOB_ID));
        ServiceController<WallpaperSetService> service = Robolectric.buildService(WallpaperSetService.class).create();
        // onHandleWork runs on a separate thread, which gets up to 20 seconds before the service
        // is destroyed.
        Thread worker = new Thread(() -> service.get().onHandleWork(new Intent(app, WallpaperSetService.class)));
        worker.start();
        worker.join(20000);
        service.destroy();

        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The shadow WallpaperManager's system slot now holds a bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(app.getString(R.string.apply_wallpaper_success), ShadowToast.getTextOfLatestToast());

        // Save: the picture goes to Pictures/RedrawWallpapers and into the gallery with its bytes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.fab_download_wallpaper).performClick();
        Host.waitFor(() -> app.getString(R.string.wallpaper_activity_download_success).equals(ShadowToast.getTextOfLatestToast()));
        // The expected file lies under the external storage's Pictures/RedrawWallpapers folder and
        // is named after the item's path.
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/RedrawWallpapers/" + StringUtils.getFileName(coral.path));
        // The gallery row is found by its relative path prefix. With no row the id becomes -1
        // rather than another row's id.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?", new String[]{"Pictures/RedrawWallpapers%"}, null);
             InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.moveToFirst() ? row.getLong(0) : -1))) {
            // The gallery entry must hold the same bytes as the file saved in Pictures.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }
}
