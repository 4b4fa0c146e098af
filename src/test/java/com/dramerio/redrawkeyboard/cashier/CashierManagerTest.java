/*
 * Claims the daily reward through CashierManager and checks two results: isDailyRewardAvailable
 * reports about a day to wait, and an alarm is scheduled for the same moment. The stored reward's
 * last use is then moved back past a day and the alarm's action is broadcast by hand. After that
 * the reward must be available and a notification must sit on its channel.
 */
package com.dramerio.redrawkeyboard.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.demo.LaunchApp;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CashierManagerTest {
    /**
     * The action of the alarm's intent, used both to find the alarm and to fire its broadcast.
     */
    private static final String ACTION_AVAILABLE = "com.redraw.keyboard.action.DAILY_REWARD_BECAME_AVAILABLE";
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Claimed: the next one is due in 24 h and the alarm is set for then; a day later it is due and the alarm's broadcast posts the notification. */
    @Test
    public void dailyRewardComesBackADayAfterItsClaimWithANotification() {
        LaunchApp.markKeyboardEnabledAndSelected(mContext);
        // The keyboard is enabled and consent is given before the reward flow runs.
        RedrawPreferences.getInstance().setDataLibsInit(true);
        CashierManager cashier = CashierManager.getInstance();
        assertEquals(CashierManager.REWARD_AVAILABLE, cashier.isDailyRewardAvailable(true));

        cashier.claimReward(1);
        long day = TimeUnit.DAYS.toMillis(1);
        // After a claim, the return value is the wait in milliseconds; it must be within 5 seconds
        // of one day.
        assertTrue(Math.abs(cashier.isDailyRewardAvailable(true) - day) < 5000);
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long trigger = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (ACTION_AVAILABLE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // The last alarm with the reward action wins. trigger stays 0 if none is found,
                // which fails the next check.
                trigger = alarm.getTriggerAtMs();
            }
        }
        assertTrue(Math.abs(trigger - (System.currentTimeMillis() + day)) < 5000);

        ArrayList<RewardModel> rewards = RedrawPreferences.getInstance().getRewardsList();
        for (RewardModel reward : rewards) {
            if (reward.getType() == RewardModel.DAILY) {
                // One second more than a day ago, so the reward is due again when checked.
                reward.setLastTimeUsed(System.currentTimeMillis() - day - 1000);
            }
        }
        RedrawPreferences.getInstance().setListOfRewards(rewards);
        mContext.sendBroadcast(new Intent(ACTION_AVAILABLE));
        // Idling runs the broadcast's receiver before the notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CashierManager.REWARD_AVAILABLE, cashier.isDailyRewardAvailable(true));
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("reward_channel_id", notification.getChannelId());
        assertTrue(notifications.getNotificationChannel(notification.getChannelId()) != null);
    }
}
