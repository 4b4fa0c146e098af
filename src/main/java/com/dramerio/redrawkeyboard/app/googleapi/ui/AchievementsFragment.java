/*
 * Shows the stored achievements as a two-line list. Each row has the name, then the description,
 * progress percentage and either a claimed mark or the coin reward. The adapter is created empty
 * in onCreateView and refilled from preferences on every onResume. Tapping an unlocked, unclaimed
 * row claims it through GoogleApiHelper and redraws the list.
 */
package com.dramerio.redrawkeyboard.app.googleapi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored achievements with their coin rewards; tapping an unlocked one that is not yet
 * claimed claims its coins.
 */
public class AchievementsFragment extends Fragment {

    private static final String ARG_SCREEN_ROOT = "screen_root";

    /**
     * Created in onCreateView, which runs before onResume, so onResume can fill it.
     */
    private ArrayAdapter<AchievementModel> mAdapter;

    /**
     * Instances must come from here, since onResume reads the screen-root argument
     * unconditionally.
     */
    public static AchievementsFragment newInstance(String screenRoot) {
        AchievementsFragment fragment = new AchievementsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SCREEN_ROOT, screenRoot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        mAdapter = new ArrayAdapter<AchievementModel>(inflater.getContext(),
                android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<AchievementModel>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The parent call recycles the row and fills text1 from toString(). The lines
                // below then overwrite both text lines.
                View view = super.getView(position, convertView, parent);
                AchievementModel achievement = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(achievement.getName());
                // Claimed rows show a check mark; others show the coin count with a cent sign. An
                // example row is "Type 50 words (40%) 25 ¢".
                String state = achievement.isClaimed() ? "\u2713" : achievement.getCoins() + " \u00a2";
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        achievement.getDescription() + " (" + achievement.getPercentage() + "%) " + state);
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AchievementModel achievement = mAdapter.getItem(position);
                // Locked rows and already claimed rows ignore taps, so each achievement can be
                // claimed only through this check.
                if (achievement.isUnlocked() && !achievement.isClaimed()) {
                    GoogleApiHelper.getInstance().claimAchievement(achievement.getId(), true);
                    // Redraws the rows in place. The list itself is reloaded from preferences only
                    // in onResume.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so that returning to the screen does not append a second copy of every
        // achievement.
        mAdapter.clear();
        List<AchievementModel> achievements = RedrawPreferences.getInstance().getAchievementsList();
        // No stored list leaves the adapter empty.
        if (achievements != null) {
            mAdapter.addAll(achievements);
        }
        // getArguments() is assumed non-null, which holds only for fragments made by newInstance.
        Analytics.getInstance().logScreen("achievements", getArguments().getString(ARG_SCREEN_ROOT));
    }
}
