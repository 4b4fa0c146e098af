/*
 * Reuses the local themes fragment for the custom tab, supplying ThemesAdapterCustom over
 * CustomThemeSystem's custom theme list and the name "custom". Between onCreate and onDestroy it
 * is registered as a listener on CustomThemeSystem and ThemeManager. Slot changes push the new
 * list into the adapter, and custom-check updates rebind every card. Both callbacks do nothing
 * before the recycler view exists or when it holds another adapter.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.themes.local.ThemesContentFragmentLocal;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;

import java.util.List;

public class ThemesContentFragmentCustom extends ThemesContentFragmentLocal implements
        CustomThemeSystem.OnSlotsChanged, ThemeManager.CheckCustomListener {

    public static final String CONTENT_TYPE_CUSTOM = "custom";

    public static ThemesContentFragmentCustom newInstance(final StoreItemActions itemActions) {
        final ThemesContentFragmentCustom fragment = new ThemesContentFragmentCustom();
        // The arguments bundle comes from the inherited getNewBundle, built from the given item
        // actions.
        fragment.setArguments(getNewBundle(itemActions));
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners are added in onCreate, before any view exists, which is why the callbacks
        // below check mRecyclerView for null.
        CustomThemeSystem.getInstance().addListener(this);
        ThemeManager.getInstance().addCheckListener(this);
        ThemeManager.getInstance().addCheckLCustomListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each registration made in onCreate is undone here, keeping the two paired.
        CustomThemeSystem.getInstance().removeListener(this);
        ThemeManager.getInstance().removeCheckListener(this);
        ThemeManager.getInstance().removeCheckCustomListener(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ThemesAdapterCustom((BaseActivity) getActivity(),
                CustomThemeSystem.getInstance().getCustomThemes());
    }

    @Override
    protected String getName() {
        return CONTENT_TYPE_CUSTOM;
    }

    @Override
    public void onThemesUpdated(final List<InstalledThemeDescription> list) {

    }

    @Override
    public void notifyOnSlotChanged(final List<InstalledThemeDescription> list) {
        if (mRecyclerView == null) {
            return;
        }
        // Only the custom adapter gets the new list; any other adapter is left untouched.
        if (mRecyclerView.getAdapter() instanceof ThemesAdapterCustom) {
            ((ThemesAdapterCustom) mRecyclerView.getAdapter()).updateItems(list);
        }
    }

    @Override
    public void onThemeCheckCustomUpdated() {
        if (mRecyclerView == null) {
            return;
        }
        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter instanceof ThemesAdapterCustom) {
            // A full rebind refreshes the applied overlays and other state without replacing the
            // list.
            adapter.notifyDataSetChanged();
        }
    }
}
