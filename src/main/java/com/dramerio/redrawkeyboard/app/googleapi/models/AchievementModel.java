/*
 * Keeps a serializable local record of one game achievement: its server data plus local progress,
 * claim state and coin reward. A model is built from a Play Games Achievement, merged with newer
 * server copies through update(), and advanced by setUnlocked() or increment(). getPercentage()
 * reduces the state to 0–100 for display. Identity depends only on the id, so models work in lists
 * and sets regardless of progress.
 */
package com.dramerio.redrawkeyboard.app.googleapi.models;

import android.net.Uri;

import com.google.android.gms.games.achievement.Achievement;

import java.io.Serializable;

/**
 * The local copy of a Play Games achievement, stored in the preferences. Unlocking, progress and
 * claiming are tracked here; two models are equal when their ids are.
 */
public class AchievementModel implements Serializable {

    private String id;
    private String name;
    private String description;
    /**
     * Image URIs are kept as strings because android.net.Uri is not Serializable. The getters
     * parse them back on demand.
     */
    private String unlockedImageUri;
    private String revealedImageUri;
    private boolean incremental;
    /**
     * Steps are filled only for incremental achievements; otherwise both stay 0.
     */
    private int currentSteps;
    private int totalSteps;
    private boolean unlocked;
    private boolean claimed;
    /**
     * Not taken from the Achievement; it stays 0 until setCoins is called or update copies it.
     */
    private int coins;
    private long timeStamp;

    public AchievementModel(Achievement achievement) {
        id = achievement.getAchievementId();
        name = achievement.getName();
        description = achievement.getDescription();
        unlockedImageUri = toString(achievement.getUnlockedImageUri());
        revealedImageUri = toString(achievement.getRevealedImageUri());
        incremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
        if (incremental) {
            currentSteps = achievement.getCurrentSteps();
            totalSteps = achievement.getTotalSteps();
        }
        unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
        timeStamp = achievement.getLastUpdatedTimestamp();
    }

    /**
     * Converts a null URI to null rather than failing, so achievements without an image still
     * build.
     */
    private static String toString(Uri uri) {
        return uri != null ? uri.toString() : null;
    }

    /**
     * Takes the server's data from an equal model. Unlocked and claimed flags and progress only
     * ever grow, so a local claim survives a reload from the server.
     */
    public void update(AchievementModel other) {
        name = other.name;
        description = other.description;
        unlockedImageUri = other.unlockedImageUri;
        revealedImageUri = other.revealedImageUri;
        incremental = other.incremental;
        totalSteps = other.totalSteps;
        // Local steps never go backwards. Local 4 and server 2 keep 4; server 6 raises it to 6.
        currentSteps = Math.max(currentSteps, other.currentSteps);
        unlocked = unlocked || other.unlocked;
        claimed = claimed || other.claimed;
        // Coins and descriptive fields are simply overwritten by the other model, unlike the
        // progress fields.
        coins = other.coins;
        timeStamp = Math.max(timeStamp, other.timeStamp);
    }

    /**
     * Returns true only when the achievement was locked until now.
     */
    public boolean setUnlocked() {
        if (unlocked) {
            return false;
        }
        unlocked = true;
        // Filling the steps keeps getPercentage consistent with the unlocked state.
        currentSteps = totalSteps;
        return true;
    }

    /**
     * Adds one step and returns the progress in percent; the last step unlocks the achievement.
     * An achievement without steps is unlocked at once.
     */
    public int increment() {
        // Non-incremental or stepless achievements unlock on the first call and report 100.
        if (!incremental || totalSteps <= 0) {
            unlocked = true;
            return 100;
        }
        // Clamped so repeated calls past the end stay at totalSteps. For example, 9 of 10 becomes
        // 10 and unlocks.
        currentSteps = Math.min(currentSteps + 1, totalSteps);
        if (currentSteps == totalSteps) {
            unlocked = true;
        }
        return getPercentage();
    }

    public int getPercentage() {
        // An unlocked achievement reports 100 even if its steps say less.
        if (unlocked) {
            return 100;
        }
        // Integer division rounds down: 3 of 10 gives 30, and 2 of 3 gives 66. A zero total gives
        // 0 instead of dividing by zero.
        return totalSteps > 0 ? currentSteps * 100 / totalSteps : 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Uri getUnlockedImageUri() {
        return unlockedImageUri != null ? Uri.parse(unlockedImageUri) : null;
    }

    public Uri getRevealedImageUri() {
        return revealedImageUri != null ? Uri.parse(revealedImageUri) : null;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public boolean equals(Object o) {
        // A model with a null id equals nothing, not even itself.
        return o instanceof AchievementModel && id != null && id.equals(((AchievementModel) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal models share a hash.
        return id != null ? id.hashCode() : 0;
    }
}
