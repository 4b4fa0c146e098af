/*
 * Keeps a local copy of the player's Play Games achievements in RedrawPreferences and turns
 * changes to it into coins and notifications. loadAchievements fetches the achievements on a
 * background thread. It wraps each one in an AchievementModel priced by getNumberOfCoins, saves
 * the list, then refreshes the CashierManager total. Every public unlock or increment method picks
 * an achievement ID from string resources, sends the change to Games.Achievements, and passes the
 * same ID to update. update changes the stored copy and notifies on a first unlock, and does
 * nothing for IDs missing from the saved list, so loadAchievements has to have stored a list
 * first. claimAchievement marks an unlocked achievement as claimed, and the coin prices sit in a
 * static map filled on first use.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.cashier.CashierManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleGamesAchievements {

    /**
     * Used for every resource lookup, intent, notification builder and system service in this
     * class.
     */
    private Context mContext;

    public GoogleGamesAchievements(Context context) {
        mContext = context;
    }

    /**
     * Runs the load on an AsyncTask because await blocks the calling thread. The Boolean result
     * tells onPostExecute whether a fresh list was saved.
     */
    public void loadAchievements(final GoogleApiClient googleApiClient) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A false forceReload lets Play Games answer from its cached data instead of
                // always asking the server.
                PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(googleApiClient, false);
                // Blocks the worker thread for at most 60 seconds. A timeout or a server error
                // comes back as a non-OK status, which the check below handles.
                Achievements.LoadAchievementsResult loadAchievementsResult = pendingResult.await(60, TimeUnit.SECONDS);

                // On any non-OK status the result is released and nothing is saved, so the stored
                // list and the cashier total stay as they were.
                if (loadAchievementsResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                    loadAchievementsResult.release();
                    return false;
                }

                ArrayList<AchievementModel> list = new ArrayList<>();

                AchievementBuffer achievementsByPlayerId = loadAchievementsResult.getAchievements();

                // The count is read once. The loop visits every buffer entry exactly once, so the
                // saved list matches the buffer size.
                for (int i = 0, count = achievementsByPlayerId.getCount(); i < count; i++) {
                    Achievement ach = achievementsByPlayerId.get(i);
                    // Each model gets its coin value here from the resource table. An ID with no
                    // entry in that table gets 0.
                    AchievementModel mSubAchievement = new AchievementModel(ach);
                    mSubAchievement.setCoins(getNumberOfCoins(mSubAchievement));
                    list.add(mSubAchievement);
                }
                // The buffer and then the result are released only after the loop, because the
                // loop reads entries out of the buffer. The models built above are what get saved.
                achievementsByPlayerId.release();
                loadAchievementsResult.release();

                // Replaces the stored list as a whole. update, claimAchievement and
                // isAchievementUnlocked later look achievements up by ID in this list.
                RedrawPreferences.getInstance().setListOfAchievements(list);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread. The cashier total is recomputed only
                // after a successful save, with true passed as its flag.
                if (result)
                    CashierManager.getInstance().updateTotal(true);
            }
        }.execute();
    }

    /**
     * Each public unlock method below only picks its achievement ID from string resources and goes
     * through unlockAchievement. Each increment method goes through incrementAchievement instead.
     */
    public void unlockPioneer(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_pioneer));
    }

    public void unlockStudent(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_student));
    }

    public void incrementPioneerII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_pioneer_II), 1);
    }

    public void incrementPioneerIII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_pioneer_III), 1);
    }

    public void incrementPioneerIV(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_pioneer_IV), 1);
    }

    public void incrementFan(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_fan), 1);
    }

    public void incrementFanatic(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_fanatic), 1);
    }

    public void incrementSupporter(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_supporter), 1);
    }

    public void incrementFanII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_fan_II), 1);
    }

    public void incrementFanaticII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_fanatic_II), 1);
    }

    public void incrementSupporterII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_supporter_II), 1);
    }

    public void unlockLinguist(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_linguist));
    }

    /**
     * The words count is sent to Play Games as the number of steps. For example, 5 words adds 5
     * steps on the server, while the local copy is advanced by update.
     */
    public void incrementLinguistII(GoogleApiClient googleApiClient,int words) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_linguist_II), words);
    }

    public void incrementTranslator(GoogleApiClient googleApiClient,int words) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_translator), words);
    }

    public void incrementTranslatorII(GoogleApiClient googleApiClient,int words) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_translator_II), words);
    }

    public void unlockThankful(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_thankful));
    }

    public void unlockAnnouncer(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_announcer));
    }

    public void unlockCreator(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_creator));
    }

    public void incrementChameleon(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_chameleon), 1);
    }

    public void unlockSticky(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_sticky_note));
    }

    public void incrementStickumUp(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_stickum_up), 1);
    }

    public void incrementSurfer(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_surfer), 1);
    }

    public void incrementSurferII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_surfer_II), 1);
    }

    public void incrementSurferIII(GoogleApiClient googleApiClient) {
        incrementAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_surfer_III), 1);
    }

    /**
     * Games.Achievements.unlock does not wait for a server reply, so the local copy is marked
     * unlocked right after the request is sent. Calling this again for the same ID is harmless
     * locally, because update notifies only on a new unlock.
     */
    private void unlockAchievement(GoogleApiClient googleApiClient, String manifestAchievement) {
        Games.Achievements.unlock(googleApiClient, manifestAchievement);
        update(manifestAchievement, true);
    }

    /**
     * Sends the step count to Play Games, then lets update advance the stored progress and detect
     * the first time it reaches 100.
     */
    private void incrementAchievement(GoogleApiClient googleApiClient, String manifestAchievement, int amount) {
        Games.Achievements.increment(googleApiClient, manifestAchievement, amount);
        update(manifestAchievement, false);
    }

    /**
     * Answers only from the locally stored list, so the result reflects the last load plus any
     * local updates since then. An ID missing from the list counts as locked.
     */
    public boolean isAchievementUnlocked(GoogleApiClient googleApiClient, String achievementID) {
        AchievementModel achievement = RedrawPreferences.getInstance().getAchievement(achievementID);

        if (achievement == null)
            return false;
        else
            return achievement.isUnlocked();
    }

    /**
     * Returns without changes for an unknown ID, a locked achievement, or one already claimed, so
     * repeated calls count a claim only once. When triggerNotification is false the claim and its
     * timestamp are saved silently, with no cashier refresh and no claimed notification.
     */
    public void claimAchievement(String achievementID, boolean triggerNotification) {
        AchievementModel achievement = RedrawPreferences.getInstance().getAchievement(achievementID);

        if (achievement == null)
            return;

        if (!achievement.isUnlocked() || achievement.isClaimed())
            return;

        achievement.setClaimed(true);
        // Records the moment of the claim, in milliseconds since the epoch, on the saved model.
        achievement.setTimeStamp(System.currentTimeMillis());

        RedrawPreferences.getInstance().updateAchievement(achievement);

        if (triggerNotification) {
            // Runs after updateAchievement, so the recomputed total can see the achievement as
            // claimed.
            CashierManager.getInstance().updateTotal(triggerNotification);

            GoogleApiHelper.getInstance().sendAchievementClaimedNotification(achievement);
        }
    }

    /**
     * if isUnlockable is true an achievement was unlocked and notifications are sent if it
     * was newly unlocked.
     * <p>
     * if isUnlockable is false an achievement progress was increased.
     *
     * @param achievementID Manifest Achievement ID
     * @param isUnlockable  true if isUnlocked method triggered this call or false if Increment method triggered this call
     */
    private void update(String achievementID, boolean isUnlockable) {
        // An ID absent from the stored list makes the whole call a no-op: nothing is saved and no
        // notification is posted.
        AchievementModel achievement = RedrawPreferences.getInstance().getAchievement(achievementID);

        if (achievement == null)
            return;

        if (isUnlockable) {
            // Notifications follow only when setUnlocked returns true, which the comment above
            // ties to a new unlock. A repeated unlock of the same achievement stays silent.
            if (achievement.setUnlocked()) {
                GoogleApiHelper.getInstance().sendAchievementUnlockedNotification(achievement);
                createUnlockedNotification(achievement);
            }
        } else {
            // Read before increment so the check below compares against the state from before this
            // step.
            boolean wasUnlocked = achievement.isUnlocked();
            int value = achievement.increment();

            // Progress is treated as a percentage, so 100 or more counts as unlocked; only the
            // increment that first reaches 100 notifies.
            if (value >= 100 && !wasUnlocked) {
                GoogleApiHelper.getInstance().sendAchievementUnlockedNotification(achievement);
                createUnlockedNotification(achievement);
            }
        }

        // The model is saved in both branches, even when no notification was sent, so progress
        // steps below 100 are kept too.
        RedrawPreferences.getInstance().updateAchievement(achievement);
    }

    /**
     * Public entry that takes the text to insert into the achievement_unlock_notification string.
     * It posts nothing until getDataLibsInit returns true.
     */
    public void createUnlockedNotification(String achievNotifyString) {
        if (!RedrawPreferences.getInstance().getDataLibsInit())
            return;

        String notificationText;
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets MainActivity start from the notification even when no task
        // of the app is in front.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity reads this extra to decide which screen to open. The key and the value have
        // to match what it expects.
        notificationIntent.putExtra("show_fragment", "achievements");

        // Request code 0 with a MainActivity intent matches the one in
        // createAlmostUnlockedNotification, because extras do not make PendingIntents different.
        // FLAG_UPDATE_CURRENT makes the latest extras replace those of an existing one.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationTitle = mContext.getResources().getString(R.string.app_name);

        notificationText = mContext.getResources().getString(R.string.achievement_unlock_notification, achievNotifyString);

        // On Android 8 and later the notification is shown only if a channel with this ID has been
        // registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "achievements_channel_id")
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ID 102 is shared with the progress notification and cancelled by
        // DismissFinishDownloadReceiver. A new unlock notice replaces the one showing instead of
        // stacking.
        if (manager != null)
            manager.notify(102, builder.build());
    }

    private void createUnlockedNotification(AchievementModel mAchievement) {
        // Uses the model's display name as the text put into the unlock message.
        createUnlockedNotification(mAchievement.getName());
    }

    /**
     * Posts a progress message in the same notification slot 102 as unlock notices. Tapping it
     * opens MainActivity with the achievement extras, and the text comes from
     * getAlmostUnlockedAchievText.
     */
    private void createAlmostUnlockedNotification(AchievementModel achievement, int value) {
        Intent dismiss = new Intent(mContext, DismissFinishDownloadReceiver.class);

        String notificationText;

        Intent notifyIntent = new Intent(mContext, MainActivity.class);
        // These extras differ from the unlock notification's. Because both share request code 0
        // and FLAG_UPDATE_CURRENT, whichever was posted last decides what a tap on either opens.
        notifyIntent.putExtra("extra_achievement", true);
        notifyIntent.putExtra("achievements_leaderboards_screen_root", "notification");
        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationTitle = mContext.getResources().getString(R.string.app_name);
        notificationText = getAlmostUnlockedAchievText(achievement, value);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(102, builder.build());
    }

    /**
     * Treats value as percent progress and inserts what is left plus the name into a format string
     * chosen by ID. For example, value 80 gives "20". Pioneer II, III and IV share one format. Any
     * other ID, including Surfer II and III, returns an empty string.
     */
    public String getAlmostUnlockedAchievText(AchievementModel achievement, int value) {
        String notificationText = "";

        if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_surfer))) {
            notificationText = mContext.getResources().getString(R.string.achievement_progress_notification_surfer, String.valueOf(100 - value), achievement.getName());
        } else if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_chameleon))) {
            notificationText = mContext.getResources().getString(R.string.achievement_progress_notification_chameleon, String.valueOf(100 - value), achievement.getName());
        } else if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_II))
                || achievement.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_III))
                || achievement.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_IV))) {
            notificationText = mContext.getResources().getString(R.string.achievement_progress_notification_pioneerII, String.valueOf(100 - value), achievement.getName());
        } else if (achievement.getId().equals(mContext.getResources().getString(R.string.achievement_linguist_II))) {
            notificationText = mContext.getResources().getString(R.string.achievement_progress_notification_linguistII, String.valueOf(100 - value), achievement.getName());
        }

        return notificationText;
    }

    /**
     * On the first call this fills the static map with one coin amount per achievement ID, both
     * read from resources. Every later call, on any instance, only looks the ID up.
     */
    public int getNumberOfCoins(AchievementModel ach) {
        if (sCoinsPerAchievement == null) {
            sCoinsPerAchievement = new HashMap<>();

            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer), mContext.getResources().getInteger(R.integer.achievement_pioneer));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_student), mContext.getResources().getInteger(R.integer.achievement_student));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_creator), mContext.getResources().getInteger(R.integer.achievement_creator));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_surfer), mContext.getResources().getInteger(R.integer.achievement_surfer));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_surfer_II), mContext.getResources().getInteger(R.integer.achievement_surfer_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_surfer_III), mContext.getResources().getInteger(R.integer.achievement_surfer_III));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_chameleon), mContext.getResources().getInteger(R.integer.achievement_chameleon));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_sticky_note), mContext.getResources().getInteger(R.integer.achievement_sticky_note));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_stickum_up), mContext.getResources().getInteger(R.integer.achievement_stickum_up));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_linguist), mContext.getResources().getInteger(R.integer.achievement_linguist));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer_II), mContext.getResources().getInteger(R.integer.achievement_pioneer_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer_III), mContext.getResources().getInteger(R.integer.achievement_pioneer_III));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer_IV), mContext.getResources().getInteger(R.integer.achievement_pioneer_IV));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fan), mContext.getResources().getInteger(R.integer.achievement_fan));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fanatic), mContext.getResources().getInteger(R.integer.achievement_fanatic));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_supporter), mContext.getResources().getInteger(R.integer.achievement_supporter));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fan_II), mContext.getResources().getInteger(R.integer.achievement_fan_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_supporter_II), mContext.getResources().getInteger(R.integer.achievement_supporter_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_thankful), mContext.getResources().getInteger(R.integer.achievement_thankful));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_linguist_II), mContext.getResources().getInteger(R.integer.achievement_linguist_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_translator), mContext.getResources().getInteger(R.integer.achievement_translator));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_translator_II), mContext.getResources().getInteger(R.integer.achievement_translator_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_runner), mContext.getResources().getInteger(R.integer.achievement_runner));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_jogger), mContext.getResources().getInteger(R.integer.achievement_jogger));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_walker), mContext.getResources().getInteger(R.integer.achievement_walker));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_long_runner), mContext.getResources().getInteger(R.integer.achievement_long_runner));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_marathonist), mContext.getResources().getInteger(R.integer.achievement_marathonist));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_announcer), mContext.getResources().getInteger(R.integer.achievement_announcer));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fanatic_II), mContext.getResources().getInteger(R.integer.achievement_fanatic_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_deep_pockets), mContext.getResources().getInteger(R.integer.achievement_deep_pockets));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_large_hand), mContext.getResources().getInteger(R.integer.achievement_large_hand));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_spender), mContext.getResources().getInteger(R.integer.achievement_spender));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_kaching), mContext.getResources().getInteger(R.integer.achievement_kaching));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_banker), mContext.getResources().getInteger(R.integer.achievement_banker));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_economist), mContext.getResources().getInteger(R.integer.achievement_economist));
        }

        // For example, an achievement that exists in Play Games but has no resource pair above
        // comes back null and is priced at 0 coins.
        Integer coins = sCoinsPerAchievement.get(ach.getId());

        if (coins == null)
            return 0;

        return coins;
    }


    /**
     * The unlock-only achievements from here down have coin entries in the table above but no
     * progress text in getAlmostUnlockedAchievText.
     */
    public void unlockRunner(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_runner));
    }

    public void unlockJogger(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_jogger));
    }

    public void unlockWalker(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_walker));
    }

    public void unlockLongRunner(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_long_runner));
    }

    public void unlockMarathonist(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_marathonist));
    }

    public void unlockEconomist(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_economist));
    }

    public void unlockBanker(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_banker));
    }

    public void unlockKaching(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_kaching));
    }

    public void unlockSpender(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_spender));
    }

    public void unlockLargeHand(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_large_hand));
    }

    public void unlockDeepPockets(GoogleApiClient googleApiClient) {
        unlockAchievement(googleApiClient, mContext.getResources().getString(R.string.achievement_deep_pockets));
    }

    /**
     * Cancels whatever notification currently holds ID 102, whether it is an unlock notice or a
     * progress notice.
     */
    public static class DismissFinishDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(102);
        }
    }

    /**
     * Null until the first getNumberOfCoins call, then built once and kept for the life of the
     * process. It is shared by every instance of this class.
     */
    private static Map<String, Integer> sCoinsPerAchievement;
}
