/*
 * Holds which translation access option has been claimed and when, and answers whether it is still
 * in force. Lifetime never expires. The 30 and 90 day options stay active while the wall clock is
 * within that many days of optionClaimTime. A new instance has type 0, which matches no option, so
 * it is inactive and reports 0 remaining millis.
 */
package com.dramerio.redrawkeyboard.cashier;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class TranslateOptionModel implements Serializable {

    public static final int FREE_TRIAL = 1;
    public static final int DAYS_90 = 2;
    public static final int LIFETIME = 3;
    public static final int DAYS_30 = 4;

    private int type;
    private long optionClaimTime;
    private boolean claimedFreeTrial;

    public boolean isActive() {
        return isLifetimeActive() || is90DaysActive() ||  is30DaysActive();
    }

    public boolean isLifetimeActive() {
        return type == LIFETIME;
    }

    public boolean is90DaysActive() {
        return type == DAYS_90
                && System.currentTimeMillis() - optionClaimTime < TimeUnit.DAYS.toMillis(90);
    }

    public boolean is30DaysActive() {
        return type == DAYS_30
                && System.currentTimeMillis() - optionClaimTime < TimeUnit.DAYS.toMillis(30);
    }

    public long getOptionClaimTime() {
        return optionClaimTime;
    }

    /**
     * @return Translate remaining time in milliseconds
     * <code>-1</code> for Lifetime option
     * <code>0</code> for no active options
     * or <code>value > 1</code> for 30/90 days option if active
     */
    public long getRemainingMillis() {
        if (isLifetimeActive()) {
            return -1;
        }
        if (is90DaysActive()) {
            // The clock is read again here, so the window may have ended since the check above;
            // max clamps that case to 0 instead of a negative value. Example: a 90 day option
            // claimed 30 days ago returns about 60 days in milliseconds.
            return Math.max(optionClaimTime + TimeUnit.DAYS.toMillis(90) - System.currentTimeMillis(), 0);
        }
        if (is30DaysActive()) {
            return Math.max(optionClaimTime + TimeUnit.DAYS.toMillis(30) - System.currentTimeMillis(), 0);
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    public void claim30Days(final long claimTime) {
        final long now = System.currentTimeMillis();
        if (claimTime + TimeUnit.DAYS.toMillis(90) > now) {
            claim(DAYS_30, claimTime);
        }
    }

    /**
     * Records the 90 day option only when its window, counted from claimTime, has not already
     * passed; otherwise the current state is left unchanged.
     */
    public void claim90Days(final long claimTime) {
        final long now = System.currentTimeMillis();
        if (claimTime + TimeUnit.DAYS.toMillis(90) > now) {
            claim(DAYS_90, claimTime);
        }
    }

    public void claimLifetime(final long claimTime) {
        claim(LIFETIME, claimTime);
    }

    /**
     * Any claim replaces the previous type and time and marks the free trial as used.
     */
    private void claim(final int type, final long claimTime) {
        this.type = type;
        this.optionClaimTime = claimTime;
        this.claimedFreeTrial = true;
    }
}
