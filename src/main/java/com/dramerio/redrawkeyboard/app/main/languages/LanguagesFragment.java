/*
 * Screen that lists keyboard languages, building a LanguagesAdapter over LanguageManager's
 * languages and asking LanguageManager to load them each time the view is created. New data
 * arrives through reloadLanguages, which either fills the adapter or falls back to checkInternet,
 * which shows a no-network panel with a retry button. The fragment sits in the shared
 * RECHECKS_INTERNET collection from onCreate to onDestroy, and the retry button notifies every
 * registered listener, not just this one. Each resume logs a screen view to analytics, but only
 * while the host activity shows the languages item.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.ContentFragment;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.online.OnRecheckInternet;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.List;

/**
 * Manages {@link Language} list (recycler view).
 */
public class LanguagesFragment extends ContentFragment implements OnRecheckInternet {

    private static final String ARG_SCREEN_ROOT = "arg_screen_root";

    private View mNoNet;
    private Button mButtonRetry;

    /**
     * The screen root goes into the arguments bundle so it stays available to trackScreen when the
     * fragment is recreated.
     */
    public static LanguagesFragment newInstance(String screenRoot) {
        LanguagesFragment fragment = new LanguagesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SCREEN_ROOT, screenRoot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so a destroyed fragment drops out of the shared
        // retry collection.
        RECHECKS_INTERNET.add(this);
    }

    @Override
    public void onDestroy() {
        RECHECKS_INTERNET.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    public void trackScreen() {
        // The cast assumes the host is MainActivity; nothing is logged unless the languages nav
        // item is the one shown.
        final boolean shouldDispatchScreenview = ((MainActivity) getActivity()).showsFragment(R.id.nav_languages);
        if (!shouldDispatchScreenview) {
            return;
        }

        Bundle bundle = getArguments();
        // With no screen root the screen is logged by name alone; otherwise the root is passed
        // along with it.
        if (bundle == null || TextUtils.isEmpty(bundle.getString(ARG_SCREEN_ROOT))) {
            Analytics.getInstance().logScreen("keyboard-languages");
        } else {
            Analytics.getInstance().logScreen(bundle.getString(ARG_SCREEN_ROOT),
                    "keyboard-languages");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).updateUi(false, false, false, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The panel starts invisible, still taking layout space, until checkInternet or
        // reloadLanguages picks what to show.
        mNoNet = view.findViewById(R.id.layout_no_net);
        if (mNoNet != null) {
            mNoNet.setVisibility(View.INVISIBLE);
        }
        mButtonRetry = (Button) view.findViewById(R.id.button_retry);
        if (mButtonRetry != null) {
            mButtonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One tap rechecks every registered listener, this fragment included.
                    for (OnRecheckInternet onRecheckInternet : RECHECKS_INTERNET) {
                        onRecheckInternet.onInternetRecheck();
                    }
                }
            });
        }
        LanguageManager.getInstance().loadLanguages(this);
        return view;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new LanguagesAdapter(getActivity(), LanguageManager.getInstance().getLanguages());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A one-column grid lays the rows out as a plain vertical list.
        return new GridLayoutManager(getActivity(), 1);
    }

    @Override
    public void onInternetRecheck() {
        // Loading is retried only when a network is available; otherwise the no-net panel is
        // shown.
        if (ContextUtils.isNetworkAvailable(getContext())) {
            LanguageManager.getInstance().loadLanguages(this);
        } else {
            checkInternet();
        }
    }

    public void reloadLanguages(List<Language> data) {
        // Null or empty data counts as a failed load and goes to the network check instead of
        // clearing the list.
        if (data == null || data.size() == 0) {
            checkInternet();
        } else if (getRecyclerView().getAdapter() instanceof LanguagesAdapter) {
            mNoNet.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ((LanguagesAdapter) getRecyclerView().getAdapter()).update(data);
        }
    }

    public void checkInternet() {
        // Returns early when the layout has no no-net panel or the view hasn't been created yet.
        if (mNoNet == null) {
            return;
        }
        // Only current connectivity decides which view shows, not whether data loaded, so with a
        // network but no data the list stays visible.
        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoNet.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoNet.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_languages;
    }
}
