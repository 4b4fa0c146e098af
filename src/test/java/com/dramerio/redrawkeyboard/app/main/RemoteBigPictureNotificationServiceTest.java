/*
 * Runs one unit of RemoteBigPictureNotificationService work and checks the result. Notification
 * 101 must be posted on general_channel_id with a picture attached. Host.server answers the image
 * request. Picasso's provider is created so the library has a context when the service loads the
 * picture. The work runs on a separate thread whose join bounds the wait.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dramerio.redrawkeyboard.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A finished theme download is announced with the theme's preview, fetched from the CDN, as a big picture. */
@RunWith(RobolectricTestRunner.class)
public class RemoteBigPictureNotificationServiceTest {

    @Test
    public void postsTheBigPictureNotificationOnTheGeneralChannel() throws Exception {
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        // PicassoProvider is what hands Picasso its context. Without creating it, Picasso cannot
        // be obtained.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The builder packs id, title, body, tap intent and picture address into the intent that
        // onHandleWork reads.
        Intent work = new RemoteBigPictureNotificationService.IntentBuilder(app)
                .setNotificationId(101)
                .setTitle("Neon")
                .setBody("Theme downloaded")
                .setPendingIntent(PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class), 0))
                .setBigPictureUrl("http://themecdn.vendor.example/store/themes/101/preview.png")
                .build();
        RemoteBigPictureNotificationService service =
                Robolectric.buildService(RemoteBigPictureNotificationService.class).create().get();
        // onHandleWork is called directly, outside the service's work queue, so the test controls
        // the thread and can wait on it.
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();
        // Waits at most 20 s. On timeout the assertions still run and fail on the missing
        // notification.
        worker.join(20000);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertNotNull(notification);
        assertEquals("general_channel_id", notification.getChannelId());
        // EXTRA_PICTURE holds the big picture bitmap. A non-null value shows the downloaded image
        // was attached.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }
}
