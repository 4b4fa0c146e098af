// Stand-in for Play Games' Achievement (play-services-games is not served): the fields an achievement
// model copies.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public interface Achievement {

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    String getName();

    String getDescription();

    int getState();

    int getType();

    int getCurrentSteps();

    int getTotalSteps();

    Uri getUnlockedImageUri();

    Uri getRevealedImageUri();

    long getLastUpdatedTimestamp();
}
