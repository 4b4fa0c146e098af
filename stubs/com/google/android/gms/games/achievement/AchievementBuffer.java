// Stand-in for Play Games' AchievementBuffer (play-services-games is not served): the achievements of
// a load, none here as no player is signed in.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

    /**
     * Never filled in this stub, unlike Play Games' buffer of loaded achievements.
     */
    private final List<Achievement> mAchievements = new ArrayList<>();

    public int getCount() {
        return mAchievements.size();
    }

    public Achievement get(int position) {
        return mAchievements.get(position);
    }

    public void release() {
        mAchievements.clear();
    }
}
