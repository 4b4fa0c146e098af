/*
 * Feeds the themes page's RecyclerView. Positions 0 and 1 are fixed action buttons (open store,
 * create theme), and every later position shows one entry of the installed-theme list, offset by
 * THEMES_START. Clicks on the two actions and on ordinary themes go to every listener in the page
 * view's mListeners. A click on an online theme whose package is not installed instead logs an
 * analytics event and opens its store page. The palette, the theme list and the selected index are
 * set from outside, and each setter refreshes the whole list, so binding always reads the latest
 * values of all three.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.common.StringUtils;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.OnlineThemeDescription;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first two view types equal the adapter positions they occupy.
     */
    public static final int ITEM_TYPE_OPEN_STORE_BUTTON = 0;
    public static final int ITEM_TYPE_CREATE_THEME_BUTTON = 1;
    public static final int ITEM_TYPE_THEME = 2;
    /**
     * Number of leading action cells: adapter position p, with p >= 2, shows mThemes.get(p - 2).
     */
    public static final int THEMES_START = 2;

    private final MenuThemesPageView mPageView;

    private KeyboardThemeResources mKeyboardTheme;
    private List<InstalledThemeDescription> mThemes;
    /**
     * An index into mThemes, not an adapter position; -1 matches no theme, so no marker is shown.
     */
    private int mSelectedTheme = -1;
    private Context mContext;

    public ThemesAdapter(MenuThemesPageView pageView, Context context) {

        mPageView = pageView;
        mContext = context;
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        mKeyboardTheme = keyboardTheme;
        notifyDataSetChanged();
    }

    public void setThemeList(List<InstalledThemeDescription> themes) {
        mThemes = themes;
        notifyDataSetChanged();
    }

    /**
     * Expects a list index; bindThemeThumbnail compares it with position - THEMES_START.
     */
    public void setSelectedTheme(int selectedTheme) {
        mSelectedTheme = selectedTheme;
        notifyDataSetChanged();
    }

    public List<InstalledThemeDescription> getThemes() {
        return mThemes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than the two action types gets a theme thumbnail holder.
        switch (viewType) {
            case ITEM_TYPE_OPEN_STORE_BUTTON:
                View openStoreContainer = inflater.inflate(R.layout.kbd_menu_open_store_thumbnail,
                        parent, false);
                return new ActionThumbnailViewsHolder(openStoreContainer);
            case ITEM_TYPE_CREATE_THEME_BUTTON:
                View createThemeContainer = inflater.inflate(R.layout.kbd_menu_open_creator_thumbnail,
                        parent, false);
                return new ActionThumbnailViewsHolder(createThemeContainer);
            default:
                View themeContainer = inflater.inflate(R.layout.kbd_menu_theme_thumbnail,
                        parent, false);
                return new ThemeThumbnailViewsHolder(themeContainer);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder item, int position) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_TYPE_OPEN_STORE_BUTTON:
                bindOpenStoreThumbnail((ActionThumbnailViewsHolder) item);
                break;
            case ITEM_TYPE_CREATE_THEME_BUTTON:
                bindCreateThemeThumbnail((ActionThumbnailViewsHolder) item);
                break;
            default:
                // The bind position argument is used here, so the index into mThemes matches the
                // data being bound.
                bindThemeThumbnail((ThemeThumbnailViewsHolder) item, position);
                break;
        }
    }

    /**
     * @return the number of themes show including the special items
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the two action cells always show; for example, 5 themes
        // give 7 items.
        int themeCount = 0;
        if (mThemes != null) {
            themeCount = mThemes.size();
        }
        return themeCount + THEMES_START;
    }

    private void bindCreateThemeThumbnail(ActionThumbnailViewsHolder holder) {
        bindActionThumbnail(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MenuThemesPageView.Listener listener : mPageView.mListeners) {
                    listener.onCreateThemeClicked();
                }
            }
        });
    }

    private void bindOpenStoreThumbnail(ActionThumbnailViewsHolder holder) {
        bindActionThumbnail(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (MenuThemesPageView.Listener listener : mPageView.mListeners) {
                    listener.onOpenThemeStoreClicked();
                }
            }
        });
    }

    /**
     * Sets up container with the action and tint of the action item.
     *
     * @param holder      item to setup.
     * @param clickAction what should happen when the action item is clicked
     */
    private void bindActionThumbnail(final ActionThumbnailViewsHolder holder,
                                     final View.OnClickListener clickAction) {

        holder.button.setTextColor(mKeyboardTheme.colorPalette.textAccent);
        Compat.setViewBackgroundDrawable(holder.button, loadTintedDrawable(holder.button.getContext(),
                R.drawable.button_daily_reward, mKeyboardTheme.colorPalette.accent));
        holder.button.setOnClickListener(clickAction);
    }

    /**
     * Sets up the item as theme listing.
     *
     * @param holder item to setup.
     * @param position position of the item in the list.
     */
    private void bindThemeThumbnail(final ThemeThumbnailViewsHolder holder, final int position) {
        // Example: adapter position 4 gives themePos 2, the third theme in the list.
        final int themePos = position - THEMES_START;
        final InstalledThemeDescription theme = mThemes.get(themePos);

        // position and themePos are captured when the item binds; each rebind installs a new
        // listener with fresh values.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online themes are handled here and never reach the listeners. The store is
                // opened only when a package name is set and that package is not installed;
                // otherwise the click has no effect.
                if(theme instanceof OnlineThemeDescription){
                    OnlineThemeDescription onlineThemeDescription = (OnlineThemeDescription) theme;
                    if(!StringUtils.isEmpty(onlineThemeDescription.packageName)) {
                        if (!ContextUtils.isPackageInstalled(mContext, onlineThemeDescription.packageName)) {
                            try {
                                Bundle extras = new Bundle();
                                extras.putString("themeId", ""+onlineThemeDescription.id);
                                // This is the adapter position, which counts the two action cells,
                                // not the index in mThemes.
                                extras.putString("pos", ""+position);
                                extras.putString("From", mPageView.getAmazonSourceName());
                                Analytics.getInstance().logEvent("DownloadPromotedTheme", extras);
                            }catch (Exception e){}

                            // The theme's market URI is tried first; if no activity can handle it,
                            // the web store page for the package is opened instead.
                            // FLAG_ACTIVITY_NEW_TASK lets either start succeed from a non-Activity
                            // context.
                            Uri marketPage = parseMarketUriFromTheme(onlineThemeDescription);
                            try {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, marketPage);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(mIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + onlineThemeDescription.packageName));
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(mIntent);
                            }
                        }
                    }
                }else {
                    for (MenuThemesPageView.Listener listener : mPageView.mListeners) {
                        // Ordinary themes are reported with their index in the list, not with the
                        // adapter position.
                        listener.onThemeClicked(theme, themePos);
                    }
                }
            }
        });
        // Picasso loads the thumbnail asynchronously; loading is skipped when there is no theme or
        // no thumbnail URI.
        if(theme != null && theme.getThumbnailUri() != null) {
            Picasso.get().load(theme.getThumbnailUri()).into(holder.thumbnail);
        }

        // The store badge shows only for online themes that have a package name and whose package
        // is not both installed and enabled.
        boolean showPlayStoreImage = false;
        if (theme instanceof OnlineThemeDescription) {
            OnlineThemeDescription onlineThemeDescription = (OnlineThemeDescription) theme;
            if (!StringUtils.isEmpty(onlineThemeDescription.packageName)) {
                if (!ContextUtils.isPackageInstalledAndEnabled(mContext, onlineThemeDescription.packageName)) {
                    showPlayStoreImage = true;
                }
            }
        }

        holder.playStoreImg.setVisibility(showPlayStoreImage ? View.VISIBLE : View.GONE);

        // INVISIBLE keeps the marker's space, so selected and unselected cells share one layout;
        // the check icon is re-tinted with the accent on every bind.
        holder.selectedMarker.setVisibility(themePos == mSelectedTheme ? View.VISIBLE : View.INVISIBLE);
        holder.selectedMarker.setImageDrawable(loadTintedDrawable(holder.selectedMarker.getContext(), R.drawable.ic_check_circle_white_48dp, mKeyboardTheme.colorPalette.accent));

    }

    public Uri parseMarketUriFromTheme(OnlineThemeDescription theme) {
        if (!TextUtils.isEmpty(theme.marketUrl)) {
            return Uri.parse(theme.marketUrl);
        }

        // default to just package
        return Uri.parse("market://details?id=" + theme.packageName);
    }

    /**
     * SRC_IN replaces the drawable's colors with the tint but keeps its alpha; mutate() keeps the
     * tint from spreading to other users of the same resource.
     */
    private Drawable loadTintedDrawable(Context context, int drawableRes, int colorFilter) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Maps a position to its view type: 0 is the store action, 1 is the create action, and every
     * later position is a theme.
     */
    @Override
    public int getItemViewType(int position) {

        // the first two cells are reserved exclusively for actions
        if (position == 0) {
            return ITEM_TYPE_OPEN_STORE_BUTTON;
        } else if (position == 1) {
            return ITEM_TYPE_CREATE_THEME_BUTTON;
        }

        return ITEM_TYPE_THEME;
    }

    /**
     * Wraps a theme item in the mThemes list.
     */
    private static class ThemeThumbnailViewsHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final ImageView selectedMarker;
        public final ImageView playStoreImg;

        public ThemeThumbnailViewsHolder(View itemView) {
            super(itemView);

            // Child views are looked up once per holder, so binding never repeats findViewById.
            thumbnail = itemView.findViewById(R.id.thumbnail);
            selectedMarker = itemView.findViewById(R.id.selected_marker);
            playStoreImg = itemView.findViewById(R.id.play_store_img);
        }
    }

    /**
     * Wraps an action item that appears in the first two spots of the list.
     */
    private static class ActionThumbnailViewsHolder extends RecyclerView.ViewHolder {

        public final Button button;

        public ActionThumbnailViewsHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
        }
    }
}
