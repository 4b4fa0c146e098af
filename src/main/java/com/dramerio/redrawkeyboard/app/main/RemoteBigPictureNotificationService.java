/*
 * Posts a notification with a big picture downloaded from a URL. Callers fill an Intent through
 * IntentBuilder and pass it to enqueueWork. JobIntentService then runs onHandleWork on a
 * background thread, which checks the required extras, fetches images synchronously with Picasso
 * and posts on the general channel. A missing required extra or a failed big-picture download
 * drops the notification without notice, while the large icon is optional.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.NotificationChannelsController;

import java.io.IOException;

public class RemoteBigPictureNotificationService extends JobIntentService {

    /**
     * Extra keys shared by IntentBuilder, which writes them, and onHandleWork, which reads them.
     */
    public static final String EXTRA_NOTIFICATION_ID = "notification-id";
    public static final String EXTRA_PENDING_INTENT = "pending-intent";
    public static final String EXTRA_BIG_PICTURE_URL = "big-picture-url";
    public static final String EXTRA_BIG_LARGE_ICON_URL = "big-large-icon-url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";
    public static final String EXTRA_SMALL_ICON_RES = "small-icon-res";
    public static final String EXTRA_PRIORITY = "priority";
    public static final String EXTRA_DEFAULTS = "defaults";

    /**
     * JobIntentService needs the same job id for every enqueue of this service class.
     */
    protected static final transient int JOB_ID = 1985;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RemoteBigPictureNotificationService.class, JOB_ID, work);
    }

    /**
     * Picasso's blocking get() is allowed here because this method runs off the main thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            return;
        }

        // -1 marks a missing id and is rejected below; priority, defaults and small icon have
        // fallbacks instead.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String body = intent.getStringExtra(EXTRA_BODY);
        String bigPictureUrl = intent.getStringExtra(EXTRA_BIG_PICTURE_URL);
        String bigLargeIconUrl = intent.getStringExtra(EXTRA_BIG_LARGE_ICON_URL);
        Parcelable parcelable = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        int defaults = intent.getIntExtra(EXTRA_DEFAULTS, 0);
        int priority = intent.getIntExtra(EXTRA_PRIORITY, NotificationCompat.PRIORITY_DEFAULT);
        int smallIconRes = intent.getIntExtra(EXTRA_SMALL_ICON_RES, R.drawable.ic_logo_white);

        // Required: a notification id, a title, a big-picture URL and a PendingIntent for the tap
        // action. Body and large icon may be absent.
        if (notificationId == -1 || title == null || bigPictureUrl == null || parcelable == null ||
                !(parcelable instanceof PendingIntent)) {
            return;
        }

        Bitmap bigPicture;
        try {
            // If the picture cannot be fetched, nothing is posted.
            bigPicture = Picasso.get().load(bigPictureUrl).get();
        } catch (IOException e) {
            return;
        }

        Bitmap bigLargeIcon = null;
        if (bigLargeIconUrl != null) {
            try {
                // A failed large-icon fetch only leaves the icon out.
                bigLargeIcon = Picasso.get().load(bigLargeIconUrl).get();
            } catch (IOException e) {
                bigLargeIcon = null;
            }
        }

        NotificationCompat.BigPictureStyle bigPictureStyle
                = new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(title)
                .setSummaryText(body)
                .bigPicture(bigPicture);

        if (bigLargeIcon != null) {
            bigPictureStyle.bigLargeIcon(bigLargeIcon);
        }

        // Display settings such as priority and defaults come from the caller, with the fallbacks
        // read earlier.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannelsController.GENERAL_CHANNEL_ID)
                .setSmallIcon(smallIconRes)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent((PendingIntent) parcelable)
                .setStyle(bigPictureStyle)
                .setPriority(priority)
                .setDefaults(defaults);

        // Posting with an id that is already shown replaces that notification rather than adding a
        // new one, and auto-cancel removes it when tapped.
        NotificationManagerCompat.from(this).notify(notificationId, builder.build());
    }

    /**
     * Fluent builder for the service's Intent; each setter writes one extra and returns the
     * builder for chaining.
     */
    public static class IntentBuilder {

        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, RemoteBigPictureNotificationService.class);
        }

        public IntentBuilder setNotificationId(int id) {
            mIntent.putExtra(EXTRA_NOTIFICATION_ID, id);
            return this;
        }

        public IntentBuilder setPendingIntent(PendingIntent pendingIntent) {
            mIntent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
            return this;
        }

        public IntentBuilder setBigPictureUrl(String url) {
            mIntent.putExtra(EXTRA_BIG_PICTURE_URL, url);
            return this;
        }

        public IntentBuilder setBigLargeIconUrl(String url) {
            mIntent.putExtra(EXTRA_BIG_LARGE_ICON_URL, url);
            return this;
        }

        public IntentBuilder setTitle(String title) {
            mIntent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public IntentBuilder setBody(String body) {
            mIntent.putExtra(EXTRA_BODY, body);
            return this;
        }

        public IntentBuilder setSmallIconRes(int res) {
            mIntent.putExtra(EXTRA_SMALL_ICON_RES, res);
            return this;
        }

        public IntentBuilder setPriority(int priority) {
            mIntent.putExtra(EXTRA_PRIORITY, priority);
            return this;
        }

        public IntentBuilder setDefaults(int defaults) {
            mIntent.putExtra(EXTRA_DEFAULTS, defaults);
            return this;
        }

        /**
         * Returns a copy, so later setter calls on the builder do not change intents already
         * built.
         */
        public Intent build() {
            return new Intent(mIntent);
        }
    }
}
