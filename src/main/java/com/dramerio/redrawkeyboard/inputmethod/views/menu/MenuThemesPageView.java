/*
 * Shows keyboard themes in a grid backed by a ThemesAdapter. setAllThemes builds one list in a
 * fixed order: installed themes, then custom theme slots that are not deleted. It hands that list
 * to the adapter, and later appends trending store themes that are not already installed and
 * passes the list over again. setCurrentlySelected computes the selected position from that same
 * order. The grid has 3 columns in landscape and 2 otherwise, and it is rebuilt on every size
 * change.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.OnlineThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomSlot;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuThemesPageView extends RecyclerView {

    final List<Listener> mListeners = new ArrayList<>();

    public MenuThemesPageView(Context context) {
        this(context, null);
    }

    public MenuThemesPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter receives this view and the context; getAdapter below casts back to
        // ThemesAdapter.
        setAdapter(new ThemesAdapter(this, getContext()));
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        getAdapter().setKeyboardTheme(theme);
    }

    public String getAmazonSourceName() {
        return MenuThemesPageView.class.getSimpleName();
    }

    /**
     * Fills the view with all the currently available themes and fetches all the ones the user can download.
     */
    public void setAllThemes() {
        // Fully transparent ARGB value.
        setBackgroundColor(0x00000000);
        final List<InstalledThemeDescription> installedThemes =
                new ArrayList<>(ThemeManager.getInstance().getInstalledThemesWithoutCustom());
        // Raw List because it mixes installed descriptions, custom slot descriptions and, later,
        // OnlineThemeDescription entries.
        final List themes = new ArrayList<>();
        themes.addAll(installedThemes);

        final CustomThemeSystem customThemeSystem = CustomThemeSystem.getInstance();
        for(CustomSlot customThemeSlot : customThemeSystem.getCustomSlots()){
            if(!customThemeSlot.isDeleted()){
                themes.add(customThemeSlot.getDescription());
            }
        }

        getAdapter().setThemeList(themes);

        // Requests page 1 of the trending themes; the callback appends to the same list instance
        // built above and hands it to the adapter again.
        OnlineStoreLoader.getInstance().getThemes(1, "trending", new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(List<StoreItemInfo> itemsList) {
                for (StoreItemInfo itemInfo : itemsList) {
                    boolean installed = false;
                    // An online item is treated as installed when its id equals the id of any
                    // installed theme.
                    for (InstalledThemeDescription installedTheme : installedThemes) {
                        if(installedTheme.id == itemInfo.id) {
                            installed = true;
                            break;
                        }
                    }

                    if(!installed) {
                        // Not adding online if it's already installed
                        boolean installedAndEnabled = itemInfo.package_name != null &&
                                ContextUtils.isPackageInstalledAndEnabled(getContext(), itemInfo.package_name);

                        if(!installedAndEnabled) {
                            OnlineThemeDescription theme = new OnlineThemeDescription(itemInfo.lowResImagePreview, itemInfo.name, itemInfo.id, itemInfo.package_name, itemInfo.marketUrl);
                            themes.add(theme);
                        }
                    }
                }

                getAdapter().setThemeList(themes);
            }

            @Override
            public String getType() {
                return "trending";
            }
        });
    }

    /**
     * Sets the currently selected theme to its corresponding entry in the grid.
     */
    public void setCurrentlySelected() {
        // Positions follow the order of setAllThemes, with installed themes first and then the
        // slots that are not deleted.
        final List<InstalledThemeDescription> installedThemes =
                new ArrayList<>(ThemeManager.getInstance().getInstalledThemesWithoutCustom());
        final int selectedThemeIndex = installedThemes.indexOf(
                ThemeManager.getInstance().getCurrentThemeDescription());
        // indexOf gives -1 when the current theme is not an installed one, which sends control to
        // the custom-slot branch.
        if (selectedThemeIndex >= 0 && selectedThemeIndex < installedThemes.size()) {
            getAdapter().setSelectedTheme(selectedThemeIndex);
        } else {
            int currentThemeIndex = CustomThemeManager.getInstance().getCurrentTheme();
            int lastValidT = 0;
            final CustomThemeSystem customThemeSystem = CustomThemeSystem.getInstance();
            final List<CustomSlot> slots = customThemeSystem.getCustomSlots();
            // Walks at most currentThemeIndex slots and counts the ones not deleted. For example,
            // with 5 installed themes, slots [kept, deleted, kept] and currentThemeIndex 3, all
            // three slots are visited, lastValidT ends at 2, and position 7 is selected.
            for(int i=0; i<slots.size() && currentThemeIndex>0; i++) {
                currentThemeIndex--;
                if(!slots.get(i).isDeleted()) {
                    lastValidT++;
                }
            }
            getAdapter().setSelectedTheme(installedThemes.size() + lastValidT);
        }

    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes all the themes from the view.
     */
    public void removeThemes() {
        getAdapter().setThemeList(null);
    }

    public void removeSelected() {
        // Passes -1, which matches no position in the grid.
        getAdapter().setSelectedTheme(-1);
    }

    @Override
    public ThemesAdapter getAdapter() {
        return (ThemesAdapter)super.getAdapter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setLayoutManager(makeLayoutManager());
    }

    private LayoutManager makeLayoutManager() {
        final boolean isLandscape = getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        final int numCols = isLandscape ? 3 : 2;
        return new GridLayoutManager(getContext(), numCols);
    }

    public interface Listener {

        void onThemeClicked(InstalledThemeDescription theme, int index);

        void onCreateThemeClicked();

        void onOpenThemeStoreClicked();
    }

}
