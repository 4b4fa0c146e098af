/*
 * Builds the keyboard's menu panel: a themed top bar with a back button and a tab strip, above a
 * ViewPager whose pages are, in order, themes, settings and documents. init inflates the layout,
 * creates the page views, attaches MenuPagerAdapter to the pager and binds the tab strip to it. It
 * then registers a page-change listener that records the position, stores the selected Page in
 * RedrawKeyboardSwitcher.sCurrentPage and forwards it to the optional PageSelectedListener.
 * setKeyboardTheme recolors the bars, the pages and the tab icons, which are built as
 * selected/unselected drawable pairs. MenuPagerAdapter's getPage and getPagePosition are the one
 * mapping between pager positions and Page values that tabs, icons and selection all use.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.MenuGooglePageView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.RecyclerMarginDecoration;

public class NewRedrawMenuKeyboardView extends FrameLayout {

    private ViewGroup mTopBar;

    private ImageButton mBackButton;

    private TabLayout mTabLayout;

    private ViewGroup mBody;

    /**
     * Page views are created once in init and kept for the view's lifetime; the pager adapter adds
     * and removes these same instances rather than creating new ones.
     */
    private MenuSettingsPageView mSettingsPage;
    private MenuThemesPageView mThemesPage;
    private MenuGamesPageView mGamesPage;
    private MenuGooglePageView mGooglePage;

    private ViewPager mViewPager;
    private MenuPagerAdapter mPagerAdapter;

    private PageSelectedListener mPageSelectedListener;
    /**
     * Position of the pager's selected page, updated by the page-change listener; it starts at 0,
     * which getPage maps to THEMES.
     */
    private int mCurrentPagerPosition = 0;

    public NewRedrawMenuKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public NewRedrawMenuKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets the theme to be used to render this view.
     *
     * @param theme the theme to use
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {
        // Tabs are recolored first; updateTabLayoutTheme walks the tabs that initTabLayout created
        // in init and reads each one's icon resource from the adapter.
        updateTabLayoutTheme(theme);

        // Inner views
        mSettingsPage.setKeyboardTheme(theme);
        mThemesPage.setKeyboardTheme(theme);
        mGamesPage.setKeyboardTheme(theme);
        mGooglePage.setKeyboardTheme(theme);

        // Own views
        mBackButton.setImageDrawable(loadTintedDrawable(R.drawable.ic_menu_back, theme.colorPalette.textPrimary));
        mTopBar.setBackgroundColor(theme.colorPalette.primary);
        mBody.setBackgroundColor(theme.colorPalette.menuBackground);
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null turns forwarding
     * off. The initial selection made in init happens before any listener can be set, so it is
     * never forwarded.
     */
    public void setPageSelectedListener(PageSelectedListener pageSelectedListener) {
        mPageSelectedListener = pageSelectedListener;
    }

    /**
     * @param clickListener listens for clicks of the back button
     */
    public void setBackButtonClickListener(OnClickListener clickListener) {
        mBackButton.setOnClickListener(clickListener);
    }

    public MenuSettingsPageView getSettingsPage() {
        return mSettingsPage;
    }

    public MenuThemesPageView getThemesPage() {
        return mThemesPage;
    }

    public MenuGamesPageView getGamesPage() {
        return mGamesPage;
    }

    public MenuGooglePageView getGooglePage() {
        return mGooglePage;
    }

    private void init(Context context) {
        // The app theme is applied to the given context before inflation so the inflated layout
        // and the page views resolve their theme attributes from it; the call changes the theme of
        // the passed context itself.
        context.setTheme(R.style.AppTheme);

        LayoutInflater.from(context).inflate(R.layout.kbd_menu_input_view, this);

        // instantiateItem hands out the page fields, so they must all be assigned before the pager
        // first lays out its items.
        mPagerAdapter = new MenuPagerAdapter();

        mTopBar = findViewById(R.id.top_bar);
        mBackButton = mTopBar.findViewById(R.id.back_button_menu);
        mTabLayout = mTopBar.findViewById(R.id.tabs_kbd_menu);
        mBody = findViewById(R.id.menu_body);

        mSettingsPage = new MenuSettingsPageView(context);

        mThemesPage = new MenuThemesPageView(context);
        // Adds uniform spacing between theme thumbnails and tells RecyclerView that its own size
        // does not depend on the adapter contents, so item changes need no full relayout.
        mThemesPage.addItemDecoration(new RecyclerMarginDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_item_spacing)));
        mThemesPage.setHasFixedSize(true);

        mGamesPage = new MenuGamesPageView(context);
        mGooglePage = new MenuGooglePageView(context);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Tabs are set up only after the adapter is attached, so setupWithViewPager can create one
        // tab per adapter page.
        initTabLayout();
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPagerPosition = position;
                // The selected Page goes into the switcher's static field as well as to the
                // listener; position 1, for example, maps to SETTINGS.
                Page selectedPage = RedrawKeyboardSwitcher.sCurrentPage = mPagerAdapter.getPage(position);
                if(mPageSelectedListener != null)
                    mPageSelectedListener.onPageSelected(selectedPage);
            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not report its initial page through onPageSelected, so the callback is
        // invoked once by hand to record position 0 (THEMES) in the switcher.
        // mPageSelectedListener is still null at this point, so nothing is forwarded.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Colors the tab indicator with the accent and rebuilds each tab's icon. Selected icons use
     * the accent, and unselected icons use textPrimary at half its alpha: for example 0xFFFFFFFF
     * gives alpha 255 / 2 = 127, that is 0x7FFFFFFF.
     */
    private void updateTabLayoutTheme(KeyboardThemeResources theme) {
        mTabLayout.setSelectedTabIndicatorColor(theme.colorPalette.accent);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            int secondaryColor = Color.argb(Color.alpha(theme.colorPalette.textPrimary) / 2,
                    Color.red(theme.colorPalette.textPrimary),
                    Color.green(theme.colorPalette.textPrimary),
                    Color.blue(theme.colorPalette.textPrimary));
            updateTabIconTheme(tab, mPagerAdapter.getIconResource(i),
                    secondaryColor, theme.colorPalette.accent);
        }
    }

    public int getmCurrentPagerPosition() {
        return mCurrentPagerPosition;
    }

    /**
     * Takes a pager position, not a Page; the page-change listener fires if the selection actually
     * changes.
     */
    public void setLastCategoryState(int openLastCategory) {
        mViewPager.setCurrentItem(openLastCategory);
    }

    public View getTabView(int i) {
        return mTabLayout;
    }

    public TabLayout getEntireTabLayout() {
        return mTabLayout;
    }

    /**
     * Translates the Page into its pager position: THEMES 0, SETTINGS 1, DOCUMENTS 2. GAMES has no
     * position in the adapter, so getPagePosition throws IllegalArgumentException for it.
     */
    public void selectTab(Page page) {
        mViewPager.setCurrentItem(mPagerAdapter.getPagePosition(page));
    }

    /**
     * Shows or hides the notification_marker inside the tab's custom view; INVISIBLE keeps the
     * marker's space, so the tab layout does not shift. A tab without a custom view is left
     * unchanged, and GAMES throws inside getPagePosition.
     */
    public void setTabNotificationVisibility(Page page, boolean visible) {
        TabLayout.Tab tab = mTabLayout.getTabAt(mPagerAdapter.getPagePosition(page));
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        tab.getCustomView().findViewById(R.id.notification_marker)
                .setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * setupWithViewPager creates one tab per adapter page. Each tab then gets the
     * kbd_menu_tab_view custom view, and the selected tab's view is marked selected so its
     * state-dependent drawables start in the right state.
     */
    private void initTabLayout() {
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.kbd_menu_tab_view);
            tab.getCustomView().setSelected(i == mTabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Builds a two-state icon from one resource. On API levels above 19, a StateListDrawable shows
     * the selected tint when state_selected is present and otherwise falls back to the default
     * tint. On other levels, KitKatTabIconCompatDrawable chooses between the two tints itself.
     */
    private void updateTabIconTheme(TabLayout.Tab tab, int resId, int defaultColor, int selectedColor) {
        Drawable icon;

        if (Build.VERSION.SDK_INT > 19) { // real selected state
            StateListDrawable listIcon = new StateListDrawable();
            listIcon.addState(new int[]{android.R.attr.state_selected},
                    loadTintedDrawable(resId, selectedColor));
            // The empty state set has to be added last: StateListDrawable uses the first entry
            // that matches, and the empty set matches every state.
            listIcon.addState(new int[]{},
                    loadTintedDrawable(resId, defaultColor));
            icon = listIcon;
        } else { // fake state on kitkat
            icon = new KitKatTabIconCompatDrawable(resId, defaultColor, selectedColor);
        }

        tab.setIcon(icon);
    }

    /**
     * mutate() gives this drawable its own state, so tinting it does not recolor other drawables
     * loaded from the same resource; MULTIPLY scales the icon's colors by the tint.
     */
    private Drawable loadTintedDrawable(int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Draws one of two pre-tinted copies of an icon, chosen by whether state_selected is in its
     * current state set. Bounds and alpha are passed on to both copies, so switching between them
     * needs no extra setup.
     */
    private class KitKatTabIconCompatDrawable extends Drawable {

        public final Drawable mDefault;
        public final Drawable mSelected;

        public KitKatTabIconCompatDrawable(int resId, int defaultColor, int selectedColor) {
            mDefault = loadTintedDrawable(resId, defaultColor);
            mSelected = loadTintedDrawable(resId, selectedColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Drawable drawable = isSelected() ? mSelected : mDefault;
            drawable.draw(canvas);
        }

        @Override
        public int getIntrinsicWidth() {
            // Both copies come from the same resource, so the default copy's size stands for both.
            return mDefault.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDefault.getIntrinsicHeight();
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            mDefault.setBounds(left, top, right, bottom);
            mSelected.setBounds(left, top, right, bottom);
        }

        @Override
        public void setAlpha(int alpha) {
            mDefault.setAlpha(alpha);
            mSelected.setAlpha(alpha);
        }

        /**
         * Color filters set from outside are ignored, so the tints already applied to the two
         * inner copies stay in effect.
         */
        @Override
        public void setColorFilter(ColorFilter cf) {
            // NOP
        }

        @Override
        public int getOpacity() {
            // resolveOpacity returns the less opaque of the two values, so the reported opacity
            // holds whichever copy is drawn.
            return resolveOpacity(mDefault.getOpacity(), mSelected.getOpacity());
        }

        private boolean isSelected() {
            for (int value : getState()) {
                if (value == android.R.attr.state_selected) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Reporting stateful, and returning true from onStateChange, makes each state change
         * trigger a redraw, so draw re-reads getState() and picks the matching copy.
         */
        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            return true;
        }
    }

    /**
     * Serves the persistent page views in a fixed order: 0 THEMES, 1 SETTINGS, 2 DOCUMENTS, where
     * DOCUMENTS shows mGooglePage. Each item's key object is the view itself, which
     * isViewFromObject relies on.
     */
    private class MenuPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            switch (getPage(position)) {
                case SETTINGS:
                    view = mSettingsPage;
                    break;
                case THEMES:
                    view = mThemesPage;
                    break;
                case DOCUMENTS:
                    view = mGooglePage;
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            // destroyItem removes the same view again, so each page view sits in the container at
            // most once at a time and can be added back later.
            container.addView(view, 0);
            return view;
        }

        public int getIconResource(int position) {
            switch (getPage(position)) {
                case SETTINGS:
                    return R.drawable.ic_settings;
                case THEMES:
                    return R.drawable.ic_themes;
                case DOCUMENTS:
                    return R.drawable.ic_google_docs;
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of positions getPage accepts; any other position
            // throws.
            return 3;
        }

        public Page getPage(int position) {
            switch (position) {
                case 0:
                    return Page.THEMES;
                case 1:
                    return Page.SETTINGS;
                case 2:
                    return Page.DOCUMENTS;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Linear search over the pager positions; a Page that getPage never returns, such as
         * GAMES, ends in IllegalArgumentException.
         */
        public int getPagePosition(Page page) {
            for (int i = 0; i < getCount(); i++) {
                if (getPage(i) == page) {
                    return i;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public enum Page {
        SETTINGS,
        THEMES,
        GAMES,
        DOCUMENTS,
    }

    public interface PageSelectedListener {
        void onPageSelected(Page page);
    }
}
