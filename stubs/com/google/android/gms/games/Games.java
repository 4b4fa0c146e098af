// Stand-in for Play Games' Games entry points (play-services-games is not served). The app switches
// Play Games off itself, so no client is ever signed in here: loads answer "reconnect required",
// there is no current player, and unlocks, increments and scores are dropped.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Achievements Achievements = new Achievements() {
        // Always answers reconnect-required with an empty buffer, unlike Play Games, which loads
        // the player's achievements.
        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            final Status status = new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
            return PendingResults.immediatePendingResult((LoadAchievementsResult) new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return new AchievementBuffer();
                }

                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public void release() {
                }
            });
        }

        // Does nothing here; Play Games records the unlock.
        @Override
        public void unlock(GoogleApiClient client, String id) {
        }

        @Override
        public void increment(GoogleApiClient client, String id, int numSteps) {
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final Players Players = new Players();

    public static void signOut(GoogleApiClient client) {
    }

    public static final class Leaderboards {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        /**
         * Drops the score; Play Games submits it to the leaderboard.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }
    }

    public static final class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            throw new IllegalStateException("Play Games is not connected");
        }
    }
}
