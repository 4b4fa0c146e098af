/*
 * Shows a preference screen loaded from an XML resource id passed in the arguments, and sets
 * margins and padding on its list. It asks MainActivity to adjust its controls and the keyboard
 * button, and logs a screen view. Between onResume and onPause it listens to RedrawPreferences, so
 * the auto-correct and prediction switches follow changes made elsewhere.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

public class SettingsFragment extends PreferenceFragmentCompat implements RedrawPreferences.Listener
{
    public static final String ARG_CONTENT_TYPE = "content_type";
    public static final String ARG_SCREEN_ROOT = "screen_root";

    /**
     * contentType is the preference XML resource id. A value of 0 gives an empty screen.
     * screenRoot is an optional name for analytics.
     */
    public static SettingsFragment newInstance(int contentType, String screenRoot)
    {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CONTENT_TYPE, contentType);
        args.putString(ARG_SCREEN_ROOT, screenRoot);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (null != view)
        {
            RecyclerView listView = getListView();

            // The cast requires the list's parent to be a FrameLayout. The params object is edited
            // directly, and no setLayoutParams call follows.
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) listView.getLayoutParams();
            llp.setMargins((int) getResources().getDimension(R.dimen.margins_layout_sides_settings), 0,
                    (int) getResources().getDimension(R.dimen.margins_layout_sides_settings), 0);

            // Sets equal padding on both sides and extra padding at the bottom of the list.
            if (listView != null)
                listView.setPadding((int) getResources().getDimension(R.dimen.padding_preferences), 0,
                        (int) getResources().getDimension(R.dimen.padding_preferences), (int) getResources().getDimension(R.dimen.screen_bottom_padding));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Every lifecycle method here casts the host to MainActivity, so any other host throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateUi(false, false, false, true);

        // Hides the toggle button and disables the keyboard button while the keyboard shows.
        // onViewStateRestored and onResume run after this and call enableKeyboardFab.
        if (mainActivity.isKeyboardVisible())
        {
            mainActivity.findViewById(R.id.button_toggle_keyboard).setVisibility(View.INVISIBLE);
            mainActivity.disableKeyboardFab();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String screenRoot)
    {
        final Bundle args = getArguments();
        // getInt returns 0 when the key is absent, which leads to the empty-screen case.
        int contentType = args.getInt(ARG_CONTENT_TYPE);

        if (contentType != 0)
        {
            addPreferencesFromResource(contentType);
            getPreferenceManager();
        }
    }

    public void trackScreen()
    {
        // Only track screen if this fragment is shown
        MainActivity mainActivity = (MainActivity) getActivity();
        // Returns early unless MainActivity currently shows nav_settings, so hidden instances log
        // nothing.
        if (!mainActivity.showsFragment(R.id.nav_settings))
            return;

        // Get arguments
        Bundle args = getArguments();

        // Add a screen tracking, use root string if available
        if (args == null || TextUtils.isEmpty(args.getString(ARG_SCREEN_ROOT)))
            Analytics.getInstance().logScreen("settings");
        else
            Analytics.getInstance().logScreen(args.getString(ARG_SCREEN_ROOT), "settings");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enableKeyboardFab();

        // Registered here and removed in onPause, so change callbacks arrive only while the
        // fragment is resumed.
        RedrawPreferences.getInstance().addListener(this);

        // Add a screen tracking
        trackScreen();
    }

    @Override
    public void onPause()
    {
        RedrawPreferences.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enableKeyboardFab();
    }

    @Override
    public void onViewStateRestored(Bundle bundle)
    {
        super.onViewStateRestored(bundle);

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enableKeyboardFab();
    }

    @Override
    public void onPreferenceChanged(int resId)
    {
        // resId identifies a preference key string, but the lookups use literal keys, which must
        // equal those strings.
        if (resId == R.string.pref_key_auto_correct)
        {
            Preference autoCorrectPreference = findPreference("pref_auto_correct");
            // The instanceof check also gives false when findPreference returns null because the
            // key is not on this screen.
            if (autoCorrectPreference instanceof SwitchPreferenceCompat)
            {
                SwitchPreferenceCompat autoCorrectPreferenceCompat = (SwitchPreferenceCompat) autoCorrectPreference;
                // Compared first so that setChecked, which also saves the value, runs only when
                // the switch and the stored setting differ.
                if (autoCorrectPreferenceCompat.isChecked() != RedrawPreferences.getInstance().isAutoCorrectEnabled())
                    autoCorrectPreferenceCompat.setChecked(RedrawPreferences.getInstance().isAutoCorrectEnabled());
            }
        }
        else if (resId == R.string.pref_key_predictions)
        {
            Preference wordPredictionsPreference = findPreference("pref_predictions");
            if (wordPredictionsPreference instanceof SwitchPreferenceCompat)
            {
                SwitchPreferenceCompat wordPredictionsPreferenceCompat = (SwitchPreferenceCompat) wordPredictionsPreference;
                if (wordPredictionsPreferenceCompat.isChecked() != RedrawPreferences.getInstance().isWordPredictionsEnabled())
                    wordPredictionsPreferenceCompat.setChecked(RedrawPreferences.getInstance().isWordPredictionsEnabled());
            }
        }
    }
}
