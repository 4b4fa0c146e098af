package com.dramerio.redrawkeyboard.app.googleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AchievementsMergeTest {

    /**
     * A claim made on the device survives the next list from the server, which knows nothing of
     * claims, and the server's progress still comes through.
     */
    @Test
    public void localClaimSurvivesReloadFromServer() {
        RedrawPreferences preferences = RedrawPreferences.getInstance();
        preferences.setListOfAchievements(list(achievement("a", Achievement.STATE_UNLOCKED, 0)));
        AchievementModel saved = preferences.getAchievement("a");
        saved.setClaimed(true);
        preferences.updateAchievement(saved);

        ArrayList<AchievementModel> fromServer = list(achievement("a", Achievement.STATE_UNLOCKED, 0));
        fromServer.add(new AchievementModel(achievement("b", Achievement.STATE_REVEALED, 3)));
        preferences.setListOfAchievements(fromServer);

        assertTrue(preferences.getAchievement("a").isClaimed());
        assertEquals(30, preferences.getAchievement("b").getPercentage());
        assertEquals(40, preferences.getAchievement("b").increment());
    }

    private static ArrayList<AchievementModel> list(Achievement achievement) {
        ArrayList<AchievementModel> list = new ArrayList<>();
        list.add(new AchievementModel(achievement));
        return list;
    }

    private static Achievement achievement(final String id, final int state, final int steps) {
        return new Achievement() {
            public String getAchievementId() { return id; }
            public String getName() { return id; }
            public String getDescription() { return id; }
            public int getState() { return state; }
            public int getType() { return Achievement.TYPE_INCREMENTAL; }
            public int getCurrentSteps() { return steps; }
            public int getTotalSteps() { return 10; }
            public Uri getUnlockedImageUri() { return null; }
            public Uri getRevealedImageUri() { return null; }
            public long getLastUpdatedTimestamp() { return 0; }
        };
    }
}
