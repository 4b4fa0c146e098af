/*
 * Builds the purchase screen: a grid of cashier offers read from parallel string arrays and
 * filtered by saved preferences, plus a rewarded-video slot fed by an ad load. onCreateView builds
 * the item list and wires a CashierAdapter whose span lookup widens the video and wheel rows. It
 * then registers the host activity as a currency listener and requests a reward ad. The ad
 * callbacks and onVideoRewardCallback share displayVideo, reloadVideo and mTmeReward to decide
 * whether a ready ad is shown at once, kept for a later tap, or requested again. A delayed
 * animation slides and scales the layout in, and the inherited adapter and layout hooks supply a
 * list of favorite themes.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreType;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesAdapterOnline;
import com.dramerio.redrawkeyboard.app.main.store.themes.online.ThemesContentFragmentOnline;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.cashier.RewardModel;
import com.dramerio.redrawkeyboard.cashier.TranslateOptionModel;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.TMEAdsException;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardCallback;
import com.dramerio.tmelib.internal.advertising.reward.TMERewardItem;

import java.util.ArrayList;
import java.util.List;

public class CashierFragment extends ThemesContentFragmentOnline implements CashierCallback {

    private static final String ARG_ACTIVITY = "activity";

    /**
     * Offers shown in the grid, filled by initCashierList before the adapter is created; the
     * adapter is given this same list.
     */
    private List<CashierItem> cashierItems;

    /**
     * Set when the user asks for the video before an ad is held, so the next onReady shows the ad
     * instead of storing it.
     */
    private boolean displayVideo = false;
    /**
     * Set after an ad closes, rewards or fails, so the next video tap starts a fresh load through
     * loadVideoReward.
     */
    private boolean reloadVideo = false;

    /**
     * Ad stored by onReady when no tap was waiting; onVideoRewardCallback shows it directly when
     * present.
     */
    protected TMEReward mTmeReward;

    private CashierAdapter cashierAdapter;

    private MainActivity mActivity;

    private LinearLayout mCashierLayout;


    private RecyclerView recyclerView;

    /**
     * Display width in pixels from computeScreenDimensions, used to place the animation's starting
     * X.
     */
    private int mScreenWidth;


    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    /**
     * Logs the screen view only when the host MainActivity reports the purchase navigation entry
     * as current; the cast assumes the host is a MainActivity.
     */
    public void trackScreen() {
        if(!((MainActivity)getActivity()).showsFragment(R.id.nav_purchase)) {
            return;
        }

        Analytics.getInstance().logScreen("drawer", "purchase");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_cashier_layout, container, false);

        // Must run before the adapter is built, since the adapter is handed cashierItems.
        initCashierList();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        cashierAdapter = new CashierAdapter(getActivity(), cashierItems, this);

        // The layout manager comes from the parent class; only the span lookup is replaced here.
        GridLayoutManager layoutManager = super.createLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter is read at lookup time, so if any other adapter is set on the view,
                // every position gets span 1.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter instanceof CashierAdapter) {
                    // video (2) and wheel (3) items take the full row
                    if(adapter.getItemViewType(position) == 2 || adapter.getItemViewType(position) == 3) {
                        return 2;
                    }
                    else {
                        return 1;
                    }
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cashierAdapter);

        initViews(view);

        // Registers the hosting activity with CashierManager; the cast requires the host to be a
        // BaseActivity.
        CashierManager.getInstance().registerCurrencyListener((BaseActivity) getActivity());

        // Starts fetching an ad right away so it can be ready before the user taps.
        loadVideoReward();

        return view;
    }

    /**
     * Requests a reward ad with location main through MainActivity and does nothing under any
     * other host. The callbacks that touch the adapter check getActivity() first, since the
     * fragment may be detached by the time the ad answers. Of the three setVideoLoaded flags, the
     * first is true only on ready, the second only when a tap waits for an ad, and the third only
     * right after a failure.
     */
    private void loadVideoReward() {
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).loadReward(
                    new TmeRewardConfig()
                            .setLocation("main")
                            .setCallback(new TMERewardCallback() {
                                @Override
                                public void onReady(TMEReward tmeReward) {
                                    if(getActivity() != null) {
                                        // A tap came in while loading, so the ad is shown
                                        // immediately and not stored.
                                        if(displayVideo) {
                                            tmeReward.show();
                                        } else {
                                            mTmeReward = tmeReward;
                                            cashierAdapter.setVideoLoaded(true, false, false);
                                            cashierAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onProviderFailed(String s, TMEAdsException e) {
                                    if(getActivity() != null) {
                                        // Shows the failure state for 2.5 s, then clears all flags
                                        // and marks the ad for reload; the no-argument Handler
                                        // posts on the looper of the thread running this callback.
                                        cashierAdapter.setVideoLoaded(false, false, true);
                                        cashierAdapter.notifyDataSetChanged();

                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                cashierAdapter.setVideoLoaded(false, false, false);
                                                cashierAdapter.notifyDataSetChanged();
                                                reloadVideo = true;
                                            }
                                        }, 2500);
                                    }
                                }

                                @Override
                                public void onVideoStarted(TMEReward tmeReward) {

                                }

                                @Override
                                public void onVideoAdClosed(TMEReward tmeReward) {
                                    if(getActivity() != null) {
                                        // After the ad is dismissed the slot returns to idle, and
                                        // the next tap triggers a new load.
                                        cashierAdapter.setVideoLoaded(false, false, false);
                                        cashierAdapter.notifyDataSetChanged();
                                        reloadVideo = true;
                                    }
                                }

                                @Override
                                public void onRewarded(TMERewardItem tmeRewardItem) {
                                    // Credits the watch-video reward through CashierManager;
                                    // unlike the other handlers, this runs even when the fragment
                                    // has no activity.
                                    CashierManager.getInstance().claimReward(RewardModel.SKU_WATCH_VIDEO);
                                    reloadVideo = true;
                                }

                                @Override
                                public void onFailed(TMEAdsException e) {
                                    if(getActivity() != null) {
                                        // Same timed failure display and reset as
                                        // onProviderFailed.
                                        cashierAdapter.setVideoLoaded(false, false, true);
                                        cashierAdapter.notifyDataSetChanged();

                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                cashierAdapter.setVideoLoaded(false, false, false);
                                                cashierAdapter.notifyDataSetChanged();
                                                reloadVideo = true;
                                            }
                                        }, 2500);
                                    }
                                }
                            }));
        }

    }

    @Override
    public void onVideoRewardCallback() {
        if(reloadVideo) {
            loadVideoReward();
            displayVideo = true;
        }
        if(mTmeReward != null) {
            mTmeReward.show();
        } else {
            cashierAdapter.setVideoLoaded(false, true, false);
            displayVideo = true;
            cashierAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one item per title, reading the subtitle and price arrays at the same index, so those
     * arrays need at least as many entries as the titles. Offers are recognised by comparing each
     * title with string resources.
     */
    private void initCashierList() {

        TranslateOptionModel currOption = RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
        cashierItems = new ArrayList<>();

        String[] titleArray = getResources().getStringArray(R.array.cashier_title_item);
        String[] subtitleArray = getResources().getStringArray(R.array.cashier_subtitle_item);
        String[] priceArray = getResources().getStringArray(R.array.cashier_price_item);

        for(int i = 0; i < titleArray.length; i ++) {
            // Translation packs and instant-translate offers are left out only when a saved option
            // exists and its lifetime flag is active; with no saved option, every title passes
            // this check.
            if(currOption == null || !currOption.isLifetimeActive() || !(
                    titleArray[i].equals(getString(R.string.sku_translate_pack_1_title)) ||
                    titleArray[i].equals(getString(R.string.sku_instant_translate_1_title)) ||
                    titleArray[i].equals(getString(R.string.sku_instant_translate_2_title)) ||
                    titleArray[i].equals(getString(R.string.sku_translate_pack_2_title)) ||
                    titleArray[i].equals(getString(R.string.sku_translate_pack_3_title)) ||
                    titleArray[i].equals(getString(R.string.sku_instant_translate_3_title)))) {
                // Drops the watch-video offer when ads are disabled: in that case the video title
                // makes both sides false and no item is added.
                if (!RedrawPreferences.getInstance().areAdsDisabled() || !titleArray[i].equals(getString(R.string.sku_watch_video_title))) {
                    CashierItem cashierItem;
                    // View type is 3 for the wheel, 2 for the video, 1 for weekly or monthly coin
                    // cards and 0 for anything else; the span lookup keys on these numbers.
                    if (titleArray[i].equals(getString(R.string.sku_play_wheel_title))) {
                        cashierItem = new CashierItem(3);
                    } else if (titleArray[i].equals(getString(R.string.sku_watch_video_title))) {
                        cashierItem = new CashierItem(2);
                    } else if (titleArray[i].equals(getString(R.string.sku_weekly_coins_card_title)) || titleArray[i].equals(getString(R.string.sku_monthly_coins_card_title))) {
                        cashierItem = new CashierItem(1);
                    } else {
                        cashierItem = new CashierItem(0);
                    }

                    cashierItem.setTitle(titleArray[i]);
                    cashierItem.setSubitle(subtitleArray[i]);
                    cashierItem.setPrice(priceArray[i]);

                    cashierItems.add(cashierItem);
                }
            }
        }
    }

    /**
     * Once the activity exists, asks MainActivity to update its UI with a fixed set of flags; the
     * cast assumes a MainActivity host.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)getActivity()).updateUi(false, false, true, false);
    }



    /**
     * Keeps the layout reference and the screen width, then starts the entrance animation 300 ms
     * later. The animation reads the view's size and position, and before layout getWidth and
     * getHeight return 0.
     */
    public void initViews(View contentView) {
        mCashierLayout = (LinearLayout) contentView.findViewById(R.id.cashier_layout);

        computeScreenDimensions();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCashierAppearAnimation(mCashierLayout);
            }
        }, 300);
    }

    /**
     * Stores the display width in pixels from Display.getSize; needs an attached activity.
     */
    public void computeScreenDimensions() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);

        Point size = new Point();
        display.getSize(size);
        mScreenWidth = size.x;
    }

    /**
     * Start values come from the view's current size and place. Example: on a screen 1080 px wide
     * with a view 600 px wide, X starts at 1080 - 300 = 780 and Y at minus the height, so the view
     * begins above the top edge. All four animators run together for 200 ms.
     */
    private void startCashierAppearAnimation(View view) { //Slides in from the top right && grows from 0.2 to normal size
        view.setVisibility(View.VISIBLE);
        AnimatorSet animSetXY = new AnimatorSet();

        int animDuration = 200;

        int width = view.getWidth();
        int height = view.getHeight();

        // The current position is taken as the goal, so the view ends exactly where the layout
        // placed it.
        int xGoalPos = (int) view.getX();
        int yGoalPos = (int) view.getY();

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1);
        scaleYAnim.setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1);
        scaleYAnim.setInterpolator(new LinearInterpolator());
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, View.X, mScreenWidth - width / 2, xGoalPos);
        xAnim.setInterpolator(new LinearInterpolator());
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, View.Y, -height, yGoalPos);
        yAnim.setInterpolator(new LinearInterpolator());

        animSetXY.playTogether(scaleYAnim, scaleXAnim, xAnim, yAnim);
        animSetXY.setDuration(animDuration);
        animSetXY.start();
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Hook for the parent class that builds an online themes adapter tagged purchase from the
        // user's favorite themes.
        return new ThemesAdapterOnline("purchase", (MainActivity) getActivity(), makeOnlineItemsList(getThemes()));
    }

    /**
     * Keeps only favorites whose store type is THEME, in their original order; returns an empty
     * list when no favorite is a theme.
     */
    private List<StoreItemInfo> getThemes() {
        List<StoreItemInfo> allFavorites = FavoritesManager.getInstance().getFavorites();
        List<StoreItemInfo> themes = new ArrayList<>();
        for (StoreItemInfo favorite : allFavorites) {
            if (favorite.storeType == StoreType.THEME) {
                themes.add(favorite);
            }
        }

        return themes;
    }

    private List<ThemesAdapterOnline.OnlineStoreItem> makeOnlineItemsList(List<StoreItemInfo> storeThemesList){

        List<ThemesAdapterOnline.OnlineStoreItem> mItemsList = new ArrayList<>();

        for (StoreItemInfo theme : storeThemesList){
            // Wraps each theme as a theme item, one to one, keeping the order.
            mItemsList.add(ThemesAdapterOnline.OnlineStoreItem.newThemeItem(theme));
        }
        return mItemsList;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favorites;
    }

}
