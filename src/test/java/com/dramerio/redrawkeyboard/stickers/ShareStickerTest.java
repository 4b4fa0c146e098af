package com.dramerio.redrawkeyboard.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.utils.ImageSender;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A6: a sticker of an installed pack, tapped in the keyboard of an app that takes no image, is shared through ShareStickerActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareStickerTest {

    @Test
    public void aStickerIsSharedToTheAppPickedInTheShareDialog() throws Exception {
        Application app = (Application) StoreHost.start(0);
        StoreItemInfo shapes = StoreHost.item("stickers", "trending", 0);
        // Clicking the download button on the pack's details screen starts the download, which
        // finishes asynchronously.
        StoreHost.details(DetailsActivityStickers.class, shapes)
                .findViewById(com.dramerio.redrawkeyboard.R.id.button_download).performClick();
        // The pack can only be found once its download is installed, so the test polls before
        // loading its resources.
        Host.waitFor(() -> StickerManager.getInstance().findStickerById(shapes.id) != null);
        StickerPack pack = StickerManager.getInstance().loadStickerResources(StickerManager.getInstance().findStickerById(shapes.id));
        // Clearing the queue drops activities started during setup, so the next
        // getNextStartedActivity returns what ImageSender starts.
        shadowOf(app).clearNextStartedActivities();

        // a chat app on the device that takes shared images
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat).exported = true;
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, send);

        // FileProvider keeps its roots in a static cache and its provider, both made for an earlier test's data dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A fresh FileProvider is created after the cache is cleared, so the content URI made by
        // the share resolves against this test's files.
        Robolectric.buildContentProvider(FileProvider.class).create();
        ImageSender.share(app, "com.example.notes", pack, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareStickerActivity.class.getName(), share.getComponent().getClassName());
        // setup drives the activity through create, start and resume, which brings up the
        // MaterialDialog read below.
        Robolectric.buildActivity(ShareStickerActivity.class, share).setup();
        RecyclerView apps = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        apps.measure(0, 0);
        apps.layout(0, 0, 400, 800);
        // The first row is the chat activity, the one image receiver registered in this test.
        apps.getChildAt(0).performClick();

        // The started intent carries the actual send intent in EXTRA_INTENT, which is unwrapped to
        // check its target package and stream.
        Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        File png = new File(StickerManager.getInstance().getStickerPngFullPath(app, pack, 0));
        // Reading the URI through the content resolver and comparing its length to the file checks
        // that the whole PNG is served; length > 0 rules out both being empty.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertTrue(png.length() > 0);
            assertEquals(png.length(), in.readAllBytes().length);
        }
    }
}
