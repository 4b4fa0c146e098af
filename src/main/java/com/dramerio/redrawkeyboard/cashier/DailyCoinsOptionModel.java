/*
 * Tracks a weekly or monthly coin option by type and claim time. The option counts as active for 7
 * or 30 days after the claim, and a claim time of 0 means it was never claimed.
 */
package com.dramerio.redrawkeyboard.cashier;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class DailyCoinsOptionModel implements Serializable {
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;

    private int type;
    private long optionClaimTime;

    public DailyCoinsOptionModel(int type) {
        this.type = type;
    }

    public boolean isWeeklyActive() {
        if(optionClaimTime == 0) {
            return false;
        }

        // Exactly 7 days after the claim the option is no longer active.
        return this.type == WEEKLY && (System.currentTimeMillis() - optionClaimTime) < TimeUnit.DAYS.toMillis(7);
    }

    public boolean isMonthlyActive() {
        if(optionClaimTime == 0) {
            return false;
        }

        return this.type == MONTHLY && (System.currentTimeMillis() - optionClaimTime) < TimeUnit.DAYS.toMillis(30);
    }

    public long getOptionClaimTime() {
        return optionClaimTime;
    }

    public long getRemainingMillis() {
        // Monthly is checked first. For example, a weekly claim 2 days ago leaves 5 days, and the
        // result is 0 when neither option is active.
        if (isMonthlyActive()) {
            return Math.max((optionClaimTime + TimeUnit.DAYS.toMillis(30)) - System.currentTimeMillis(), 0);
        } else if (isWeeklyActive()) {
            return Math.max((optionClaimTime + TimeUnit.DAYS.toMillis(7)) - System.currentTimeMillis(), 0);
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    public void claimWeekly(long timestamp) {
        // The claim is ignored when the timestamp is 7 or more days old. Otherwise it records the
        // time and also switches the type to WEEKLY.
        if(timestamp + TimeUnit.DAYS.toMillis(7) > System.currentTimeMillis()) {
            claim(WEEKLY, timestamp);
        }
    }

    public void claimMonthly(long timestamp) {
        if(timestamp + TimeUnit.DAYS.toMillis(30) > System.currentTimeMillis()) {
            claim(MONTHLY, timestamp);
        }
    }

    private void claim(int type, long timestamp) {
        this.type = type;
        this.optionClaimTime = timestamp;
    }
}
