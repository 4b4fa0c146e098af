// Stand-in for Play Games' Achievements (play-services-games is not served).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Play Games' interface also has reveal and setSteps, absent here.
 */
public interface Achievements {

    interface LoadAchievementsResult extends Result, Releasable {
        AchievementBuffer getAchievements();
    }

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    void unlock(GoogleApiClient client, String id);

    void increment(GoogleApiClient client, String id, int numSteps);
}
