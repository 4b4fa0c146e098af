/*
 * Keeps the app's coin economy and daily-reward timing in a process-wide singleton whose state
 * lives in RedrawPreferences: reward records, purchased items and the number of purchased slots.
 * Purchases only record what was bought. updateTotal then derives spending from those records,
 * reports the score and money achievements through GoogleApiHelper, and notifies the registered
 * currency listeners. Reward availability is computed from each reward's active flag and last-use
 * time, and an inner broadcast receiver turns it into alarms, claim and reminder notifications,
 * and a MainActivity launch when a notification is tapped. initialize must run once, after
 * RedrawPreferences is usable, before any getInstance call.
 */
package com.dramerio.redrawkeyboard.cashier;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CashierManager {
    /**
     * Sentinels returned by isDailyRewardAvailable. They are negative, so they can't be confused
     * with the countdown it otherwise returns, which is never below 0.
     */
    public static final long REWARD_UNAVAILABLE = -9;
    public static final long REWARD_AVAILABLE = -10;

    /**
     * The OPEN actions are the content intents of the posted notifications.
     * DAILY_REWARD_BECAME_AVAILABLE and SHOW_FORGOT are fired by the alarms scheduled in
     * DailyRewardAlarmReceiver.
     */
    private static final String ACTION_SHOW_CLAIM_DAILY_REWARD = "com.redraw.keyboard.action.SHOW_CLAIM_DAILY_REWARD";
    private static final String ACTION_OPEN_CLAIM_DAILY_REWARD = "com.redraw.keyboard.action.OPEN_CLAIM_DAILY_REWARD";
    private static final String ACTION_OPEN_FORGOT_DAILY_REWARD = "com.redraw.keyboard.action.OPEN_FORGOT_DAILY_REWARD";
    private static final String ACTION_SHOW_FORGOT_DAILY_REWARD = "com.redraw.keyboard.action.SHOW_FORGOT_DAILY_REWARD";
    private static final String ACTION_DAILY_REWARD_BECAME_AVAILABLE = "com.redraw.keyboard.action.DAILY_REWARD_BECAME_AVAILABLE";

    /**
     * How long the video-ad reward stays inactive after it is consumed before
     * isVideoRewardAvailable turns it back on.
     */
    private static final long VIDEO_AD_COOL_DOWN = TimeUnit.HOURS.toMillis(3);

    /**
     * Set once by initialize; getInstance throws until then.
     */
    private static CashierManager sInstance;
    private final Context mContext;
    private final DailyRewardAlarmReceiver mDailyRewardAlarmReceiver;
    /**
     * Cached count of bought slots. It is saved with setNumPurchasedSlots and reloaded from
     * preferences by updateTotal.
     */
    private int mPurchasedSlots;

    /**
     * Kept in the library's WeakArrayList, which holds listeners through weak references, so a
     * listener with no other strong reference may drop out without being unregistered.
     */
    private WeakList<CurrencyChangedListener> currencyChangedListenerList;
    /**
     * In-memory copy of the purchases. purchase appends to it and saves it, and updateTotal
     * replaces it with a fresh read from preferences.
     */
    private ArrayList<ItemCost> mPurchasedItems;

    private CashierManager(Context context) {
        // The application context is kept so that neither the singleton nor its registered
        // receiver holds on to an Activity.
        mContext = context.getApplicationContext();
        currencyChangedListenerList = new WeakArrayList<>();
        //default rewards
        if(RedrawPreferences.getInstance().getRewardsList() == null) {
            // Defaults are written only when nothing is saved, so existing records keep their
            // active flags and last-use times.
            createRewards();
        }

        if(RedrawPreferences.getInstance().getDailyCoinsOptionsList() == null) {
            createDailyCoinsOptions();
        }

        //load purchased items
        mPurchasedItems = RedrawPreferences.getInstance().getPurchasedItems();

        //update slots
        mPurchasedSlots = RedrawPreferences.getInstance().getNumPurchasedSlots();

        // The daily alarm is armed as soon as the manager exists. Scheduling calls
        // isDailyRewardAvailable(true), which may already mark the daily reward active.
        mDailyRewardAlarmReceiver = new DailyRewardAlarmReceiver();
        mDailyRewardAlarmReceiver.register();
        mDailyRewardAlarmReceiver.scheduleDailyRewardAlarm();
    }

    /**
     * Must be called exactly once; a second call throws IllegalStateException.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new CashierManager(context);
    }

    /**
     * Throws IllegalStateException if initialize hasn't run yet.
     */
    public static CashierManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }

        return sInstance;
    }

    /**
     * Replaces the saved reward list with one fresh record for each reward type, discarding any
     * stored active flags and last-use times.
     */
    public void createRewards() {
        // create rewards
        ArrayList<RewardModel> rewardsList = new ArrayList<>();
        rewardsList.add(new RewardModel(RewardModel.ONBOARDING));
        rewardsList.add(new RewardModel(RewardModel.DAILY));
        rewardsList.add(new RewardModel(RewardModel.VIDEO_AD));
        rewardsList.add(new RewardModel(RewardModel.SKU_WHEEL));
        rewardsList.add(new RewardModel(RewardModel.SKU_HAND));
        rewardsList.add(new RewardModel(RewardModel.SKU_BAG));
        rewardsList.add(new RewardModel(RewardModel.SKU_HEAP));
        rewardsList.add(new RewardModel(RewardModel.SKU_PACK));
        rewardsList.add(new RewardModel(RewardModel.SKU_PILE));
        rewardsList.add(new RewardModel(RewardModel.SKU_PACK_1));
        rewardsList.add(new RewardModel(RewardModel.SKU_PACK_2));
        rewardsList.add(new RewardModel(RewardModel.SKU_PACK_3));
        rewardsList.add(new RewardModel(RewardModel.SKU_WEEKLY));
        rewardsList.add(new RewardModel(RewardModel.SKU_MONTHLY));

        RedrawPreferences.getInstance().setListOfRewards(rewardsList);
    }

    /**
     * Saves one weekly and one monthly option. Both start unclaimed, because their claim time
     * begins at 0.
     */
    public void createDailyCoinsOptions() {
        ArrayList<DailyCoinsOptionModel> listOfOptions = new ArrayList<>();
        listOfOptions.add(new DailyCoinsOptionModel(DailyCoinsOptionModel.WEEKLY));
        listOfOptions.add(new DailyCoinsOptionModel(DailyCoinsOptionModel.MONTHLY));
        RedrawPreferences.getInstance().setListOfDailyCoinsOptions(listOfOptions);
    }

    public void registerCurrencyListener(CurrencyChangedListener newListener) {
        currencyChangedListenerList.add(newListener);
    }


    /**
     * Calls each listener still held, on the caller's thread. updateTotal and claimReward both end
     * here.
     */
    public void sendCurrencyChangedNotification() {
        for (CurrencyChangedListener itemFromList : currencyChangedListenerList) {
            itemFromList.onCurrencyUpdated();
        }
    }

    public boolean hasEnoughCoins(StoreItemInfo item) {
        int totalCoins = RedrawPreferences.getInstance().getTotalCoins();
        // A cost equal to the total still counts as enough.
        return item.cost <= totalCoins;
    }

    public boolean hasEnoughCoinsForNextSlot() {
        // Prices the slot after the ones already owned; for example, with 1 slot owned, slot 2
        // costs 800.
        int slotCost = getSlotCostForSlot(getPurchasedSlots() + 1);
        int totalCoins = RedrawPreferences.getInstance().getTotalCoins();
        return slotCost <= totalCoins;
    }

    /**
     * Slot 1 is free, slot 2 costs 800 and slot 3 costs 1600. Any other number, including 0 or
     * anything above 3, falls to the default of 3200.
     */
    public static int getSlotCostForSlot(int slot) {
        switch (slot) {
            case 1: {
                //freebie
                return 0;
            }
            case 2: {
                return 800;
            }
            case 3: {
                return 1600;
            }
            default: {
                return 3200;
            }
        }
    }

    /**
     * Note: Make sure you check coins using hasEnoughCoins
     * This function records the purchase and will return false if not enough coins
     */
    public boolean purchase(StoreItemInfo item) {
        // The balance isn't lowered here. The item's cost is appended to the saved purchase list,
        // and updateTotal derives spending from those costs. Buying the same id again adds a
        // second entry, and its cost is counted again.
        int totalCoins = RedrawPreferences.getInstance().getTotalCoins();

        if (item.cost <= totalCoins) {
            ItemCost itemCost = new ItemCost(item.id, item.cost);
            mPurchasedItems.add(itemCost);

            //save list of purchased items
            RedrawPreferences.getInstance().setListOfPurchasedItems(mPurchasedItems);
            updateTotal(true);
            return true;
        }

        return false;
    }

    public boolean isItemPurchased(int itemId) {
        // Linear scan by item id; returns false when no list was loaded.
        if (mPurchasedItems == null) return false;
        for (int i = 0; i < mPurchasedItems.size(); i++) {
            if (itemId == mPurchasedItems.get(i).itemId) {
                return true;
            }
        }
        return false;
    }

    public boolean purchaseSlot() {
        int totalCoins = RedrawPreferences.getInstance().getTotalCoins();
        // mPurchasedSlots + 1 is the slot being bought. The count is incremented and saved before
        // updateTotal, which re-reads it and adds the new slot's price to spending.
        int slotCost = getSlotCostForSlot(mPurchasedSlots + 1);

        if (slotCost <= totalCoins) {
            mPurchasedSlots++;

            //save total number of purchased slots
            RedrawPreferences.getInstance().setNumPurchasedSlots(mPurchasedSlots);
            updateTotal(true);
            return true;
        }

        return false;
    }

    /**
     * Type 1 reschedules the alarm once it is consumed, so the alarm is set to when the next daily
     * reward becomes available.
     */
    public void claimReward(int type) {
        // Availability isn't checked here, so callers are expected to check isDailyRewardAvailable
        // or isVideoRewardAvailable before claiming.
        int currentCoins = RedrawPreferences.getInstance().getCurrentCoins();
        currentCoins += RewardModel.getRewardCoinsValue(type, mContext);
        // consumeReward must run before rescheduling. The alarm time is computed from the daily
        // reward's new last-use time, which puts it one day after this claim.
        consumeReward(type);
        // daily reward
        if(type == RewardModel.DAILY) {
            mDailyRewardAlarmReceiver.scheduleDailyRewardAlarm();
        }
        // Earned coins are saved after the reward records. The preference total is then submitted
        // as the coin score and listeners are told.
        RedrawPreferences.getInstance().updateCurrentCoins(currentCoins);
        int total = RedrawPreferences.getInstance().getTotalCoins();
        GoogleApiHelper.getInstance().addCoinsScore(total, true);
        sendCurrencyChangedNotification();
    }

    public void consumeReward(int type) {
        // Only the DAILY and VIDEO_AD records change: each is made inactive with the current time
        // as its last use. ONBOARDING consumes the DAILY record instead of a record of its own.
        // For other types the list is left unchanged but is still written back.
        ArrayList<RewardModel> rewardsList = RedrawPreferences.getInstance().getRewardsList();
        for(RewardModel item : rewardsList) {

            //consume rewards; the onboarding reward also consumes the daily reward
            if(type == RewardModel.ONBOARDING) {
                if(item.getType() == RewardModel.DAILY) {
                    item.setActive(false);
                    item.setLastTimeUsed(System.currentTimeMillis());
                }
            }

            else if (item.getType() == type) {
                if(type == RewardModel.DAILY) {
                    item.setActive(false);
                    item.setLastTimeUsed(System.currentTimeMillis());
                }
                else if(type == RewardModel.VIDEO_AD) {
                    item.setActive(false);
                    item.setLastTimeUsed(System.currentTimeMillis());
                }
            }
        }

        // set them in prefs again
        RedrawPreferences.getInstance().setListOfRewards(rewardsList);
    }

    public long getTimeSinceLastClaimedDailyReward() {
        // Returns the millis since the last daily claim. It returns -1 when there is no daily
        // record or when its last-use time is 0, and showNotification treats -1 as never claimed.
        ArrayList<RewardModel> rewardsList = RedrawPreferences.getInstance().getRewardsList();
        RewardModel dailyReward = null;
        for(RewardModel item : rewardsList) {
            if(item.getType() == RewardModel.DAILY) {
                dailyReward = item;
                break;
            }
        }

        if(dailyReward == null) {
            return -1;
        }

        long lastTimeUsed = dailyReward.getLastTimeUsed();
        if(lastTimeUsed == 0) {
            return -1; //never used
        }

        return System.currentTimeMillis() - lastTimeUsed;
    }

    /**
     * Returns REWARD_AVAILABLE, REWARD_UNAVAILABLE, or the millis until the daily reward reopens.
     * An active record stays available until it is consumed. Once more than a day has passed since
     * last use, the reward reports available, and with intentSetCorrectTime true the record is
     * also marked active and saved. For example, a claim 20 hours ago returns 4 hours, or
     * 14,400,000 ms. Before keyboard setup is complete, or without a daily record, the result is
     * unavailable.
     */
    public long isDailyRewardAvailable(boolean intentSetCorrectTime) {
        // no daily reward until the keyboard setup is complete
        if(!ContextUtils.isKeyboardSetupComplete(mContext)) {
            return REWARD_UNAVAILABLE;
        }

        ArrayList<RewardModel> rewardsList = RedrawPreferences.getInstance().getRewardsList();
        for(RewardModel item : rewardsList) {
            if (item.getType() == RewardModel.DAILY) {
                if (!item.isActive()) {
                    long currentTime = System.currentTimeMillis();
                    // The check is strictly more than 24 hours, so exactly one day after use the
                    // method returns a countdown of 0 instead.
                    if (currentTime - item.getLastTimeUsed() > TimeUnit.DAYS.toMillis(1)) {
                        if (intentSetCorrectTime) {
                            item.setActive(true);
                        }
                        // update the list in prefs to reflect changes
                        RedrawPreferences.getInstance().setListOfRewards(rewardsList);
                        return REWARD_AVAILABLE;
                    } else {
                        return (item.getLastTimeUsed() + TimeUnit.DAYS.toMillis(1)) - currentTime;
                    }
                } else {
                    return REWARD_AVAILABLE;
                }
            }
        }

        return REWARD_UNAVAILABLE;
    }

    /**
     * Follows the same pattern as the daily check, with the 3-hour cool down. Reactivation always
     * happens, and it also resets the last-use time to now. For example, a consumption 2 hours ago
     * returns false, while one 4 hours ago returns true and makes the record active.
     */
    public boolean isVideoRewardAvailable() {
        ArrayList<RewardModel> rewardsList = RedrawPreferences.getInstance().getRewardsList();
        for(RewardModel item : rewardsList) {
            if (item.getType() == RewardModel.VIDEO_AD) {
                if (!item.isActive()) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - item.getLastTimeUsed() > VIDEO_AD_COOL_DOWN) {
                        item.setActive(true);
                        item.setLastTimeUsed(currentTime);
                        // update the list in prefs to reflect changes
                        RedrawPreferences.getInstance().setListOfRewards(rewardsList);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sums the prices of slots 1 through slot. For example, slot 3 gives 0 + 800 + 1600 = 2400,
     * and 0 or less gives 0.
     */
    public static int getTotalCostForSlot(int slot) {
        int totalCost = 0;
        for (int i = 1; i <= slot; i++) {
            totalCost += getSlotCostForSlot(i);
        }
        return totalCost;
    }

    /**
     * Earned coins are word coins plus the coins of claimed achievements. Spent coins are the
     * purchased item costs plus the price of every owned slot. For example, 1000 word coins, 500
     * from achievements, one 300-coin theme and 2 slots (0 + 800) give 1500 earned, 1100 spent and
     * a score of 400.
     */
    public void updateTotal(boolean intentUpdateResults) {
        int coinsFromWords = RedrawPreferences.getInstance().getCurrentCoins();
        int coinsFromAchievements = 0;
        int coinsFromThemes = 0;

        List<AchievementModel> achievements = RedrawPreferences.getInstance().getAchievementsFromPrefs();
        if(achievements != null) {
            for(AchievementModel item : achievements) {
                if(item.isClaimed()) { // The achievement has been claimed, so its coins count
                    coinsFromAchievements += item.getCoins();
                }
            }
        }

        // The achievement and theme sums are written back only when they differ from the stored
        // values.
        if(coinsFromAchievements != RedrawPreferences.getInstance().getCoinsAchievementsFromPrefs()) {
            RedrawPreferences.getInstance().updateCoinsFromAchievments(coinsFromAchievements);
        }

        // Re-reading from preferences replaces the in-memory list, so both stay in step.
        mPurchasedItems = RedrawPreferences.getInstance().getPurchasedItems();
        if (mPurchasedItems != null) {
            for (ItemCost itemInfo : mPurchasedItems) {
                coinsFromThemes += itemInfo.coins;
            }
        }

        if(coinsFromThemes != RedrawPreferences.getInstance().getCoinsThemesFromPrefs()) {
            RedrawPreferences.getInstance().updateCoinsFromThemes(coinsFromThemes);
        }

        int coinsFromSlots = 0;
        mPurchasedSlots = RedrawPreferences.getInstance().getNumPurchasedSlots();
        // Loop indexes are 0-based while slot prices are 1-based, hence slot + 1.
        for(int slot = 0; slot < mPurchasedSlots; slot++) {
            coinsFromSlots += getSlotCostForSlot(slot+1);
        }

        int productSpending = coinsFromThemes + coinsFromSlots;
        int totalCoins = coinsFromWords + coinsFromAchievements;
        GoogleApiHelper.getInstance().checkMoneyAchievements(productSpending, totalCoins);
        int wordsGameScore = totalCoins - productSpending;
        GoogleApiHelper.getInstance().addCoinsScore(wordsGameScore, intentUpdateResults);

        sendCurrencyChangedNotification();
    }

    public int getPurchasedSlots() {
        return mPurchasedSlots;
    }

    public int getLastPurchasedSlotCost() {
        // With no slots bought this asks for slot 0, which falls to the default price of 3200.
        return getSlotCostForSlot(getPurchasedSlots());
    }

    /**
     * An active record gives the plain label. Otherwise the countdown is split into hours,
     * leftover minutes and leftover seconds for the format string; for example, 3,725,000 ms
     * becomes 1, 2 and 5. Returns an empty string when there is no daily record.
     */
    public String getDailyRewardLabelText(long timeLeftUltilAvailable) {
        ArrayList<RewardModel> rewardsList = RedrawPreferences.getInstance().getRewardsList();
        for(RewardModel item : rewardsList) {
            if(item.getType() == RewardModel.DAILY) {
                if(item.isActive()){
                    return mContext.getResources().getString(R.string.cashier_daily_reward_active_label);
                }
                else {
                    return String.format(mContext.getResources().getString(R.string.cashier_daily_reward_inactive_label_format),
                            TimeUnit.MILLISECONDS.toHours(timeLeftUltilAvailable),
                            TimeUnit.MILLISECONDS.toMinutes(timeLeftUltilAvailable) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeftUltilAvailable)),
                            TimeUnit.MILLISECONDS.toSeconds(timeLeftUltilAvailable) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeftUltilAvailable)));
                }
            }
        }

        return "";
    }

    /**
     * Chooses the label from the video record's active flag; the inactive string is returned
     * without formatting. Returns an empty string when there is no record.
     */
    public String getVideoRewardLabelText() {
        ArrayList<RewardModel> rewardsList = RedrawPreferences.getInstance().getRewardsList();
        for(RewardModel item : rewardsList) {
            if(item.getType() == RewardModel.VIDEO_AD) {
                if(item.isActive()) {
                    return mContext.getResources().getString(R.string.cashier_watch_video);
                }
                else {
                    return mContext.getResources().getString(R.string.cashier_watch_video_inactive_format);
                }
            }
        }

        return "";
    }

    public void onAppInForeground() {
        // Forwarded to the receiver, which tracks foreground state for notifications and swaps the
        // reminder alarm.
        mDailyRewardAlarmReceiver.onAppInForeground();
    }

    public void onAppInBackground() {
        mDailyRewardAlarmReceiver.onAppInBackground();
    }

    /**
     * Receiver registered on the application context for the five actions. It arms a repeating
     * alarm for when the daily reward reopens and a one-off reminder when the app goes to the
     * background. It posts notification 1 for a claim and 2 for a forgotten reward, and opens
     * MainActivity when one is tapped.
     */
    private class DailyRewardAlarmReceiver extends BroadcastReceiver {
        /**
         * Starts false, so notifications are allowed until onAppInForeground is first called.
         */
        private boolean mAppInForeground = false;

        public void register() {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_DAILY_REWARD_BECAME_AVAILABLE);
            filter.addAction(ACTION_SHOW_CLAIM_DAILY_REWARD);
            filter.addAction(ACTION_OPEN_CLAIM_DAILY_REWARD);
            filter.addAction(ACTION_SHOW_FORGOT_DAILY_REWARD);
            filter.addAction(ACTION_OPEN_FORGOT_DAILY_REWARD);
            // Registered at runtime, so the alarm broadcasts reach it only while this process is
            // alive.
            mContext.registerReceiver(this, filter);
        }

        public void onAppInForeground() {
            // Clears the pending reminder alarm and any posted reward notifications while the user
            // is in the app.
            mAppInForeground = true;
            mDailyRewardAlarmReceiver.cancelForgotNotificationAlarm();
            mDailyRewardAlarmReceiver.cancelAllNotifications();
        }

        public void onAppInBackground() {
            mAppInForeground = false;
            mDailyRewardAlarmReceiver.scheduleForgotNotificationAlarm();
        }

        public void cancelForgotNotificationAlarm() {
            // Uses the same action and request code 0 as the scheduled reminder, so the
            // PendingIntent matches and cancel removes it.
            final Intent forgotIntent = new Intent(ACTION_SHOW_FORGOT_DAILY_REWARD);
            final PendingIntent forgotPendingIntent = PendingIntent.getBroadcast(mContext, 0, forgotIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(forgotPendingIntent);
        }

        public void scheduleDailyRewardAlarm() {
            // When the reward is already open or unavailable, the alarm goes to 20:00 local time
            // the next day; otherwise it fires when the countdown ends. Any existing alarm for
            // this action is cancelled first, then an inexact daily RTC alarm is set, which
            // doesn't wake the device.
            final long timeLeftUntilDailyRewardAvailable = isDailyRewardAvailable(true);
            final long triggerAtMillis;

            if (timeLeftUntilDailyRewardAvailable == CashierManager.REWARD_AVAILABLE ||
                    timeLeftUntilDailyRewardAvailable == CashierManager.REWARD_UNAVAILABLE) {
                GregorianCalendar gc = new GregorianCalendar();
                // For example, a call at 09:15 gives 20:00:00 the following day, even though
                // today's 20:00 is still ahead. Milliseconds keep their current value.
                gc.set(GregorianCalendar.HOUR_OF_DAY, 20);
                gc.set(GregorianCalendar.MINUTE, 0);
                gc.set(GregorianCalendar.SECOND, 0);
                gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
                triggerAtMillis = gc.getTimeInMillis();
            } else {
                triggerAtMillis = System.currentTimeMillis() +
                        timeLeftUntilDailyRewardAvailable;
            }

            final Intent intent = new Intent(ACTION_DAILY_REWARD_BECAME_AVAILABLE);
            final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    triggerAtMillis,
                    AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(mContext, 0, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT));
        }

        public void scheduleForgotNotificationAlarm() {
            // The reminder is set one minute ahead, and only when the daily reward is available
            // right now. FLAG_CANCEL_CURRENT replaces any earlier pending reminder.
            final long timeLeftUntilDailyRewardAvailable = isDailyRewardAvailable(true);
            if (timeLeftUntilDailyRewardAvailable != CashierManager.REWARD_AVAILABLE) {
                return;
            }
            final Intent forgotIntent = new Intent(ACTION_SHOW_FORGOT_DAILY_REWARD);
            final PendingIntent forgotPendingIntent = PendingIntent.getBroadcast(mContext, 0, forgotIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            final AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(
                    AlarmManager.RTC,
                    System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1),
                    forgotPendingIntent);
        }

        public void showNotification(boolean isForgot) {
            // Nothing is posted while the app is in the foreground or while getDataLibsInit is
            // false.
            if(mAppInForeground || !RedrawPreferences.getInstance().getDataLibsInit()) return;

            if (isDailyRewardAvailable(true) != CashierManager.REWARD_AVAILABLE) {
                return; // reward isn't available yet
            }

            final long timeSinceLastDailyRewardClaimed = getTimeSinceLastClaimedDailyReward();
            final long timeSinceInstallation = System.currentTimeMillis() -
                    ContextUtils.getFirstInstallTime(mContext);
            final long maxTimeSinceLastUse = TimeUnit.DAYS.toMillis(4);

            // Notifies only if the reward was claimed within the last 4 days, or was never claimed
            // (-1) and the app was installed less than 4 days ago. For example, a last claim 5
            // days ago posts nothing, while one 2 days ago posts.
            if (timeSinceLastDailyRewardClaimed < maxTimeSinceLastUse &&
                    (timeSinceLastDailyRewardClaimed >= 0 || timeSinceInstallation < maxTimeSinceLastUse)) {
                Analytics.getInstance().logShowNotification(isForgot ? "forgotDailyReward" : "claimDailyReward");

                final Intent clickIntent = new Intent(
                        isForgot ? ACTION_OPEN_FORGOT_DAILY_REWARD : ACTION_OPEN_CLAIM_DAILY_REWARD);
                // Claim and forgot use different actions, so each gets its own PendingIntent even
                // with the shared request code.
                final PendingIntent contentPendingIntent = PendingIntent.getBroadcast(mContext, 9728,
                        clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                final String notificationText = mContext.getString(isForgot ?
                        R.string.forgot_daily_reward_notification_text :
                        R.string.daily_reward_notification_text);
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                        "reward_channel_id")
                        .setSmallIcon(R.drawable.ic_logo_white)
                        .setContentTitle(mContext.getString(R.string.daily_reward_notification_title))
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setContentIntent(contentPendingIntent)
                        .setContentText(notificationText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
                // Id 1 is used for claim and 2 for forgot, so a new notification of the same kind
                // replaces the old one and cancelAllNotifications removes both.
                NotificationManagerCompat.from(mContext)
                        .notify(isForgot ? 2 : 1, builder.build());
            }
        }

        public void cancelAllNotifications() {
            NotificationManagerCompat.from(mContext).cancel(1);
            NotificationManagerCompat.from(mContext).cancel(2);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case ACTION_SHOW_CLAIM_DAILY_REWARD:
                case ACTION_SHOW_FORGOT_DAILY_REWARD: {
                    final boolean isForgot =
                            ACTION_SHOW_FORGOT_DAILY_REWARD.equals(intent.getAction());
                    showNotification(isForgot);
                    break;
                }
                case ACTION_DAILY_REWARD_BECAME_AVAILABLE:
                {
                    // The repeating alarm's broadcast is shown as a claim notification, not a
                    // forgot one.
                    showNotification(false);
                    break;
                }
                case ACTION_OPEN_CLAIM_DAILY_REWARD:
                case ACTION_OPEN_FORGOT_DAILY_REWARD: {
                    final boolean isForgot =
                            ACTION_OPEN_FORGOT_DAILY_REWARD.equals(intent.getAction());

                    Intent intentR = new Intent(mContext, MainActivity.class);
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context rather than an Activity. SINGLE_TOP reuses a MainActivity already on
                    // top, and the "daily_reward" extra marks the launch.
                    intentR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentR.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentR.putExtra("daily_reward", true);
                    RedrawPreferences.getInstance().setFirstRun(false);
                    RedrawPreferences.getInstance().setSecondRun(true);
                    context.startActivity(intentR);

                    Analytics.getInstance().logOpenNotification(
                            isForgot ? "forgotDailyReward" : "claimDailyReward");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Serializable purchase record saved in preferences. Equality uses only itemId, so two entries
     * for the same item with different coins compare equal.
     */
    public static class ItemCost implements Serializable {
        int itemId;
        int coins;

        ItemCost(int itemId, int coins) {
            this.itemId = itemId;
            this.coins = coins;
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof ItemCost &&
                    ((ItemCost) object).itemId == itemId;
        }
    }
}
