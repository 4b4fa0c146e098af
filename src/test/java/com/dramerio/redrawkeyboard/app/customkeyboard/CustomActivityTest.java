/*
 * Drives the custom theme screen through picking and cropping a background picture, with
 * Robolectric rendering real bitmaps on a tall screen. The test prepares the app with
 * LaunchApp.pastSetup, grants storage read access, buys a slot and writes a 960 by 700 PNG. It
 * then feeds each started activity's result back by hand: the picker returns the file, the crop
 * intent runs in UCropActivity, and its result returns to CustomActivity.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomActivityTest {

    /**
     * A picked picture goes through the crop at 8:5 into the slot's background file, and the
     * preview takes it as its background.
     */
    @Test
    public void pickedPictureIsCroppedIntoTheBackground() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LaunchApp.pastSetup(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomThemeSystem.getInstance().buySlotAndGetCurrentPrice();
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(960, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        Host.idle(500);
        activity.findViewById(R.id.image_background).performClick();
        // Started activities are read in order: the crop intent exists only after the pick result
        // has been delivered.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The result is read only once the cropper is finishing, after it has set its result.
        Host.waitFor(cropper::isFinishing);
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Bitmap background = BitmapFactory.decodeFile(CustomThemeManager.getInstance().getBackgroundFile().getPath());
        // 600 by 375 is 8:5, since 600 / 375 = 1.6 = 8 / 5, so a crop to that ratio reached the
        // background file.
        assertEquals(600, background.getWidth());
        assertEquals(375, background.getHeight());
        // The manager and its preview theme both see the new image.
        assertTrue(CustomThemeManager.getInstance().isImageLoaded());
        assertTrue(CustomThemeManager.getInstance().getPreviewCustomTheme().background.isBackgroundImage());
    }
}
