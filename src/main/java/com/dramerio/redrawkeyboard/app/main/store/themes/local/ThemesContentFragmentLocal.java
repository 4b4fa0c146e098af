/*
 * Shows the installed themes through a ThemesAdapterLocal and keeps that adapter in step with
 * ThemeManager. The fragment registers as a ThemeManager listener and check listener in onCreate
 * and unregisters both in onDestroy. Between those calls, theme list changes are pushed into the
 * adapter and check updates trigger an adapter refresh. Both callbacks do nothing until the
 * recycler view exists.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreContentFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.util.List;

public class ThemesContentFragmentLocal extends StoreContentFragment implements ThemeManager.Listener, ThemeManager.CheckListener {
    public static final String CONTENT_TYPE_LOCAL = "local";

    public static ThemesContentFragmentLocal newInstance(StoreItemActions implementation) {
        ThemesContentFragmentLocal fragment = new ThemesContentFragmentLocal();
        fragment.setArguments(getNewBundle(implementation));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the actions back under the "implementation" key of the arguments that newInstance
        // set.
        mActions = (StoreItemActions) getArguments().getSerializable("implementation");
        ThemeManager.getInstance().addListener(this);
        ThemeManager.getInstance().addCheckListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped so that a failure here is only printed and super.onDestroy
        // still runs.
        try {
            ThemeManager.getInstance().removeListener(this);
            ThemeManager.getInstance().removeCheckListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter starts from ThemeManager's current installed list; later changes arrive
        // through onThemesUpdated.
        return new ThemesAdapterLocal((BaseActivity) getActivity(), ThemeManager.getInstance().getInstalledThemes());
    }

    @Override
    public void onThemesUpdated(List<InstalledThemeDescription> description) {
        if (mRecyclerView == null) {
            return;
        }

        // The new list goes through the adapter's updateItems override, so a theme with a pending
        // deletion stays hidden.
        if (mRecyclerView.getAdapter() instanceof ThemesAdapterLocal) {
            ((ThemesAdapterLocal) mRecyclerView.getAdapter()).updateItems(description);
        }
    }

    @Override
    public void onThemeCheckUpdated() {
        if (mRecyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

        // Calls the adapter's no-argument updateItems, not the overload that takes a list.
        if (adapter instanceof ThemesAdapterLocal) {
            ((ThemesAdapterLocal) adapter).updateItems();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_theme_local;
    }

    @Override
    protected String getName() {
        return CONTENT_TYPE_LOCAL;
    }
}
