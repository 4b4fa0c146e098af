/*
 * Callbacks for when an achievement is claimed or unlocked, and for when achievements finish
 * syncing with the server.
 */
package com.dramerio.redrawkeyboard.app.googleapi;

import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;

public interface GoogleAchievementsListener {

    void onAchievementClaimed(AchievementModel parseAchievement);

    void onAchievementUnlocked(AchievementModel parseAchievement);

    void onAchievementsSyncedWithServer();
}
