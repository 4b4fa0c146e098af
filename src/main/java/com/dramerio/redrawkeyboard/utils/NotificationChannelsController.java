/*
 * Registers three notification channels on Android 8.0 and later and does nothing on earlier
 * releases. init builds one channel per ID constant, with a localized name and description at high
 * importance. It then creates only those whose ID is not registered yet. So changes to the name or
 * description resources are never pushed to existing channels by this method.
 */
package com.dramerio.redrawkeyboard.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dramerio.redrawkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelsController {

    /**
     * Notifications posted with one of these IDs go to the matching channel; changing a value
     * creates a new channel and leaves the old one registered.
     */
    public static final String GENERAL_CHANNEL_ID = "general_channel_id";
    public static final String REWARD_CHANNEL_ID = "reward_channel_id";
    public static final String ACHIEVEMENTS_CHANNEL_ID = "achievements_channel_id";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Read once before the loop; channels created in this call are not in it, but the
                // three IDs differ, so no duplicate is created.
                List<NotificationChannel> existingNotificationChannelList = notificationManager.getNotificationChannels();
                List<NotificationChannel> newNotificationChannelList = new ArrayList<>();

                newNotificationChannelList.add(createGeneralChannel(context));
                newNotificationChannelList.add(createRewardChannel(context));
                newNotificationChannelList.add(createAchievementsChannel(context));

                // Matches by ID alone, each new channel against every existing one.
                for (NotificationChannel newNotificationChannel : newNotificationChannelList) {
                    boolean doesExist = false;

                    for (NotificationChannel existingNotificationChannel : existingNotificationChannelList) {
                        if (newNotificationChannel.getId().equals(existingNotificationChannel.getId())) {
                            doesExist = true;
                            break;
                        }
                    }

                    if (!doesExist) {
                        notificationManager.createNotificationChannel(newNotificationChannel);
                    }
                }
            }
        }
    }

    private static NotificationChannel createGeneralChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_general_name);
        String description = context.getString(R.string.notification_channel_general_description);
        // High importance lets notifications make sound and appear as heads-up; the user can lower
        // it later and the app cannot raise it again.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(GENERAL_CHANNEL_ID, name, importance);
        notificationChannel.setDescription(description);
        return notificationChannel;
    }

    private static NotificationChannel createRewardChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_reward_name);
        String description = context.getString(R.string.notification_channel_reward_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(REWARD_CHANNEL_ID, name, importance);
        notificationChannel.setDescription(description);
        return notificationChannel;
    }

    private static NotificationChannel createAchievementsChannel(Context context) {
        CharSequence name = context.getString(R.string.notification_channel_achievement_name);
        String description = context.getString(R.string.notification_channel_achievement_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(ACHIEVEMENTS_CHANNEL_ID, name, importance);
        notificationChannel.setDescription(description);
        return notificationChannel;
    }

}
