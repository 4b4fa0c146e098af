/*
 * Backs the cashier screen's RecyclerView with three kinds of cards: a rewarded-video card, a
 * fortune-wheel card and shop cards for coin and translate products, chosen by each CashierItem's
 * item type through getItemViewType and onCreateViewHolder. For shop cards the displayed title is
 * compared against string resources, and that one match decides both the ribbon and icons shown
 * and which purchase call the card's click listener makes. Weekly, monthly and translate option
 * models read from RedrawPreferences are kept in fields and checked at click time, so an option
 * that is still running shows a toast with its remaining time instead of starting a purchase. The
 * video card's look comes from three flags set through setVideoLoaded and is applied on the next
 * bind.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.CircularImageView;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.api.components.CoinPurchase;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreAdapter;
import com.dramerio.redrawkeyboard.cashier.DailyCoinsOptionModel;
import com.dramerio.redrawkeyboard.cashier.TranslateOptionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CashierAdapter extends StoreAdapter<CashierAdapter.ShopViewHolder> {

    /**
     * Backing list shared by getItemCount, getItemViewType and onBindViewHolder; positions index
     * straight into it.
     */
    private List<CashierItem> cashierItems;
    /**
     * Receives the rewarded-video request when the watch-video card is tapped.
     */
    private CashierCallback mAdapterCallback;
    private TypedArray iconItemCashier;
    private Activity mActivity;
    /**
     * Set only through setVideoLoaded; while true the video card keeps its loading and no-video
     * indicators hidden.
     */
    private boolean isVideoLoaded = false;
    /**
     * Loading state for the video card; when the video is not loaded it takes precedence over the
     * no-video message.
     */
    private boolean mDislpayLoading = false;
    /**
     * Filled by loadDailyCoinsOptions from the stored options list; either may stay null if no
     * option of that type is stored.
     */
    private DailyCoinsOptionModel mWeeklyCoinsOption;
    private DailyCoinsOptionModel mMonthlyCoinsOption;
    /**
     * Translate subscription state read at construction and fetched again in initTranslateViews
     * when still null; click handlers read this field when tapped, not when bound.
     */
    private TranslateOptionModel mTranslateOptionModel;
    private boolean mIsNoVideoAvailable = false;
    /**
     * Purchase helper built once from the activity; the hand, bag, pack, heap, pile, weekly and
     * monthly cards all route through it.
     */
    private final CoinPurchase coinPurchase;

    /**
     * The activity is kept for string lookups, toasts and casts to MainActivity or BaseActivity in
     * click handlers, so it must outlive the adapter's use.
     */
    public CashierAdapter(Activity activity, List<CashierItem> cashierItems, CashierCallback mAdapterCallback) {
        this.cashierItems = cashierItems;
        this.mActivity = activity;
        this.iconItemCashier = activity.getResources().obtainTypedArray(R.array.cashier_icon_item);
        this.mTranslateOptionModel = RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
        this.mAdapterCallback = mAdapterCallback;
        coinPurchase = new CoinPurchase(mActivity);
        loadDailyCoinsOptions();
    }

    /**
     * Scans the stored options and keeps the last option of type 1 as weekly and of type 2 as
     * monthly; other types are ignored. A null list, or a list without one of the types, leaves
     * the previous field values in place rather than clearing them.
     */
    public void loadDailyCoinsOptions() {
        ArrayList<DailyCoinsOptionModel> options = RedrawPreferences.getInstance().getDailyCoinsOptionsList();
        if (options != null) {
            // With duplicates of a type, later entries overwrite earlier ones, so for types [1, 2,
            // 1] the weekly field ends up as the third entry.
            for (DailyCoinsOptionModel optionModel : options) {
                // type 1 = weekly, type 2 = monthly
                if (optionModel.getType() == 1) {
                    mWeeklyCoinsOption = optionModel;
                } else if (optionModel.getType() == 2) {
                    mMonthlyCoinsOption = optionModel;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return cashierItems.size();
    }

    @Override
    public DiffUtil.Callback getDiffCallback(List<ShopViewHolder> oldList, List<ShopViewHolder> newList) {
        // Returns no diff callback for this adapter.
        return null;
    }

    /**
     * The view type comes from getItemViewType, which returns the item's own type, so an item of
     * type 2 gets the video layout and any type other than 2 or 3 falls to the shop layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // view type 2 = watch video, 3 = play wheel, anything else = shop item
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_cashier_watch_video, parent, false);
            return new WatchVideoViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_cashier_play_wheel, parent, false);
            return new PlayWheelViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_cashier, parent, false);
            return new ShopViewHolder(view);
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder rather than on the position's
     * type, so each branch casts to exactly the holder it needs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof PlayWheelViewHolder) {
            PlayWheelViewHolder holder = (PlayWheelViewHolder) viewHolder;
            holder.titleText.setText(cashierItems.get(position).getTitle());
            holder.subText.setText(cashierItems.get(position).getSubitle());
            // Only opens the wheel when the hosting activity is a MainActivity; in any other
            // activity the tap does nothing.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).getFortuneWheelManager().showWheel();
                    }
                }
            });
        } else if (viewHolder instanceof WatchVideoViewHolder) {
            WatchVideoViewHolder holder = (WatchVideoViewHolder) viewHolder;
            // All three indicators are hidden first because holders are recycled; the flags below
            // then turn on only what the current state needs. With isVideoLoaded true, nothing is
            // shown.
            holder.noVideoAvailabe.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.overlayProgressBar.setVisibility(View.GONE);
            holder.titleText.setText(cashierItems.get(position).getTitle());
            holder.subText.setText(cashierItems.get(position).getSubitle());
            // Re-set on every bind; a View keeps only its latest OnClickListener, so this replaces
            // any previous one.
            setWatchVideoClickListener(holder.cardView);
            if (!isVideoLoaded) {
                // Example: flags (false, true, true) show both progress views and keep the
                // no-video text hidden, because the loading branch is checked first.
                if (mDislpayLoading) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.overlayProgressBar.setVisibility(View.VISIBLE);
                } else if (mIsNoVideoAvailable) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.overlayProgressBar.setVisibility(View.GONE);
                    holder.noVideoAvailabe.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewHolder instanceof ShopViewHolder) {
            ShopViewHolder holder = (ShopViewHolder) viewHolder;
            if (cashierItems.get(position).getTitle() != null) {
                holder.titleText.setText(cashierItems.get(position).getTitle());
            }

            // The ribbon and additional label are hidden up front so a recycled holder does not
            // keep the previous card's decoration; only the weekly, monthly and translate-pack
            // branches turn the ribbon back on.
            holder.ribbonCashier.setVisibility(View.GONE);
            holder.labelIconAditional.setVisibility(View.GONE);

            // Titles are matched against localized string resources, so an item title must equal
            // the resource text exactly for any branch to apply; the same comparisons are repeated
            // in setItemClickListener.
            if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_weekly_coins_card_title))) {
                holder.ribbonCashier.setImageResource(R.drawable.ic_ribbon_90);
                holder.labelIcon.setImageResource(R.drawable.ic_hand);
                holder.ribbonCashier.setVisibility(View.VISIBLE);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_monthly_coins_card_title))) {
                holder.ribbonCashier.setImageResource(R.drawable.ic_ribbon_80);
                holder.labelIcon.setImageResource(R.drawable.ic_hand);
                holder.ribbonCashier.setVisibility(View.VISIBLE);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_translate_pack_1_title))) {
                holder.ribbonCashier.setImageResource(R.drawable.ic_ribbon_40);
                holder.labelIcon.setImageResource(R.drawable.ic_hand);
                holder.ribbonCashier.setVisibility(View.VISIBLE);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
                // Only the three translate packs show the additional label; weekly and monthly
                // show the ribbon without it.
                holder.labelIconAditional.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_translate_pack_2_title))) {
                holder.ribbonCashier.setImageResource(R.drawable.ic_ribbon_75);
                holder.labelIcon.setImageResource(R.drawable.ic_pack);
                holder.ribbonCashier.setVisibility(View.VISIBLE);
                holder.labelIconAditional.setVisibility(View.VISIBLE);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_translate_pack_3_title))) {
                holder.ribbonCashier.setImageResource(R.drawable.ic_ribbon_90);
                holder.labelIcon.setImageResource(R.drawable.ic_heap);
                holder.ribbonCashier.setVisibility(View.VISIBLE);
                holder.labelIconAditional.setVisibility(View.VISIBLE);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_instant_translate_1_title))) {
                // The instant translate cards get the translate icon and no-ads label but no
                // ribbon, which stays hidden from the reset above.
                holder.labelIcon.setImageResource(R.drawable.ic_translate);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_instant_translate_2_title))) {
                holder.labelIcon.setImageResource(R.drawable.ic_translate);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_instant_translate_3_title))) {
                holder.labelIcon.setImageResource(R.drawable.ic_translate);
                holder.noAdsLabel.setVisibility(View.VISIBLE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_hand_title))) {
                // Plain coin packs hide the no-ads label explicitly, since a recycled holder may
                // have shown it for a subscription card.
                holder.labelIcon.setImageResource(R.drawable.ic_hand);
                holder.noAdsLabel.setVisibility(View.GONE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_pack_title))) {
                holder.labelIcon.setImageResource(R.drawable.ic_pack);
                holder.noAdsLabel.setVisibility(View.GONE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_heap_title))) {
                holder.labelIcon.setImageResource(R.drawable.ic_heap);
                holder.noAdsLabel.setVisibility(View.GONE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_bag_title))) {
                holder.labelIcon.setImageResource(R.drawable.ic_bag);
                holder.noAdsLabel.setVisibility(View.GONE);
            } else if (cashierItems.get(position).getTitle().equals(mActivity.getString(R.string.sku_pile_title))) {
                holder.labelIcon.setImageResource(R.drawable.ic_pile);
                holder.noAdsLabel.setVisibility(View.GONE);
            }

            holder.subText.setText(cashierItems.get(position).getSubitle());
            holder.price.setText(cashierItems.get(position).getPrice());
            // Attaches the purchase behaviour for this item, using the same title matching as the
            // decoration above.
            setItemClickListener(cashierItems.get(position), holder.itemCardLayout, holder.cardView);
        }
    }

    /**
     * The listener does not check video state; whatever the card shows, a tap always goes to the
     * adapter callback.
     */
    private void setWatchVideoClickListener(CardView cardView){
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onVideoRewardCallback();
            }
        });
    }

    /**
     * Splits items three ways: weekly and monthly go to initDailyCoinsViews, the six translate
     * titles go to initTranslateViews, and the five coin pack titles get a direct CoinPurchase
     * call. A title matching none of them gets no new listener here.
     */
    private void setItemClickListener(final CashierItem cashierItem, RelativeLayout itemCardLayout, final CardView cardView){
        // The subscription check comes first so the remaining chain only sees non-subscription
        // titles.
        if (!cashierItem.getTitle().equals(mActivity.getString(R.string.sku_weekly_coins_card_title)) &&
                !cashierItem.getTitle().equals(mActivity.getString(R.string.sku_monthly_coins_card_title))){
            if((cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_1_title)) ||
                    cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_2_title)) ||
                    cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_3_title)) ||
                    cashierItem.getTitle().equals(mActivity.getString(R.string.sku_instant_translate_1_title)) ||
                    cashierItem.getTitle().equals(mActivity.getString(R.string.sku_instant_translate_2_title)) ||
                    cashierItem.getTitle().equals(mActivity.getString(R.string.sku_instant_translate_3_title)))) {
                initTranslateViews(cashierItem, itemCardLayout, cardView);
            } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_hand_title))) {
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            coinPurchase.onPurchaseHandSku();
                        }
                    });
            } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_bag_title))) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coinPurchase.onPurchaseBagSku();
                    }
                });
            } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_pack_title))) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coinPurchase.onPurchasePackSku();
                    }
                });
            } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_heap_title))) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coinPurchase.onPurchaseHeapSku();
                    }
                });
            } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_pile_title))) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coinPurchase.onPurchasePileSku();
                    }
                });
            }
        } else {
            // Weekly and monthly cards need the active-state check done in initDailyCoinsViews
            // rather than a plain purchase call.
            initDailyCoinsViews(cashierItem, cardView);
        }
    }


    /**
     * Public so it can be called outside binding as well; it attaches a listener only when the
     * title is the weekly or monthly card title.
     */
    public void initDailyCoinsViews(CashierItem cashierItem, final CardView cardView) {
        // Reloads from preferences when either option is missing, which also retries after the
        // constructor found no stored options; an existing non-null option is overwritten only if
        // the stored list has that type again.
        if (mWeeklyCoinsOption == null || mMonthlyCoinsOption == null) {
            loadDailyCoinsOptions();
        }
        if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_weekly_coins_card_title))) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option field is read when tapped, so a reload after binding changes what
                    // the tap does; with no weekly option stored the tap always starts the
                    // purchase.
                    if (mWeeklyCoinsOption != null && mWeeklyCoinsOption.isWeeklyActive()) {
                        // Still active: show toast with time left
                        String inactiveLabelFormat = mActivity.getResources().getString(R.string.cashier_90days_inactive_label_format);
                        long diffInMillis = mWeeklyCoinsOption.getRemainingMillis();
                        // Splits the remaining time into days, leftover hours and leftover
                        // minutes. Example: 90,061,000 ms gives toDays 1, toHours 25 minus 24 = 1,
                        // toMinutes 1501 minus 1500 = 1, so the label gets 1, 1, 1.
                        String formattedLabel = String.format(inactiveLabelFormat,
                                TimeUnit.MILLISECONDS.toDays(diffInMillis),
                                TimeUnit.MILLISECONDS.toHours(diffInMillis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diffInMillis)),
                                TimeUnit.MILLISECONDS.toMinutes(diffInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffInMillis)));
                        // The formatted time is inserted into the toast string as its single
                        // argument.
                        Toast.makeText(mActivity, mActivity.getString(R.string.daily_coins_claimed_7days_still_active_toast, formattedLabel), Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached when no weekly option is stored or it is not active.
                        coinPurchase.onPurchaseWeeklySku();
                    }
                }
            });
        } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_monthly_coins_card_title))) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the weekly card, but checks isMonthlyActive and shows the
                    // monthly toast; the remaining-time split works the same way.
                    if (mMonthlyCoinsOption != null && mMonthlyCoinsOption.isMonthlyActive()) {
                        // Still active: show toast with time left
                        String inactiveLabelFormat = mActivity.getResources().getString(R.string.cashier_90days_inactive_label_format);
                        long diffInMillis = mMonthlyCoinsOption.getRemainingMillis();
                        String formattedLabel = String.format(inactiveLabelFormat,
                                TimeUnit.MILLISECONDS.toDays(diffInMillis),
                                TimeUnit.MILLISECONDS.toHours(diffInMillis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diffInMillis)),
                                TimeUnit.MILLISECONDS.toMinutes(diffInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffInMillis)));
                        Toast.makeText(mActivity, mActivity.getString(R.string.daily_coins_claimed_30days_still_active_toast, formattedLabel), Toast.LENGTH_SHORT).show();
                    } else {
                        coinPurchase.onPurchaseMonthlySku();
                    }
                }
            });
        }
    }

    /**
     * Pairs each translate pack with an instant translate title: pack 1 with instant 1, pack 2
     * with instant 2, pack 3 with instant 3. Each pair shares one listener whose purchase call is
     * chosen again by title at click time. The purchase calls cast the activity to BaseActivity,
     * so the adapter must be hosted by one.
     */
    public void initTranslateViews(final CashierItem cashierItem, RelativeLayout itemCardLayout, final CardView cardView) {

        // Fetched lazily here only when the constructor got null; once non-null the field is not
        // refreshed by this method.
        if (mTranslateOptionModel == null) {
            mTranslateOptionModel = RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
        }

        // Pair 1 is blocked while the 30-day option is active; otherwise the pack title buys pack
        // one and the instant title buys the 30-day option.
        if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_1_title))
                || cashierItem.getTitle().equals(mActivity.getString(R.string.sku_instant_translate_1_title))) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Evaluated on tap against the current field, so a null model lets the
                    // purchase proceed.
                    if (mTranslateOptionModel != null && mTranslateOptionModel.is30DaysActive()) {
                        // Still active: show toast with time left
                        String inactiveLabelFormat = mActivity.getResources().getString(R.string.cashier_90days_inactive_label_format);
                        long diffInMillis = mTranslateOptionModel.getRemainingMillis();
                        String formattedLabel = String.format(inactiveLabelFormat,
                                TimeUnit.MILLISECONDS.toDays(diffInMillis),
                                TimeUnit.MILLISECONDS.toHours(diffInMillis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diffInMillis)),
                                TimeUnit.MILLISECONDS.toMinutes(diffInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffInMillis)));
                        // Uses the 30-day toast text; the time label is built the same way as for
                        // daily coins.
                        Toast.makeText(mActivity, mActivity.getString(R.string.translate_claimed_30days_still_active_toast, formattedLabel), Toast.LENGTH_SHORT).show();
                    } else if(cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_1_title))) {
                        ((BaseActivity)mActivity).onPurchaseTranslatePackOneSku();
                    } else {
                        ((BaseActivity)mActivity).onPurchase30DaysTranslateSku();
                    }
                }
            });
        } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_2_title))
                || cashierItem.getTitle().equals(mActivity.getString(R.string.sku_instant_translate_2_title))) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pair 2 checks the 90-day state instead; when inactive the pack title buys
                    // pack two and the instant title buys the 90-day option.
                    if (mTranslateOptionModel != null && mTranslateOptionModel.is90DaysActive()) {
                        // Still active: show toast with time left
                        String inactiveLabelFormat = mActivity.getResources().getString(R.string.cashier_90days_inactive_label_format);
                        long diffInMillis = mTranslateOptionModel.getRemainingMillis();
                        String formattedLabel = String.format(inactiveLabelFormat,
                                TimeUnit.MILLISECONDS.toDays(diffInMillis),
                                TimeUnit.MILLISECONDS.toHours(diffInMillis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diffInMillis)),
                                TimeUnit.MILLISECONDS.toMinutes(diffInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffInMillis)));
                        // The 90-day toast text receives the same days, hours and minutes label.
                        Toast.makeText(mActivity, mActivity.getString(R.string.translate_claimed_90days_still_active_toast, formattedLabel), Toast.LENGTH_SHORT).show();
                    } else if(cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_2_title))) {
                        ((BaseActivity)mActivity).onPurchaseTranslatePackTwoSku();
                    } else {
                        ((BaseActivity)mActivity).onPurchase90DaysTranslateSku();
                    }
                }
            });
        } else if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_3_title))
                || cashierItem.getTitle().equals(mActivity.getString(R.string.sku_instant_translate_3_title))) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pair 3 has no active-state check, so every tap starts a purchase: pack three
                    // for the pack title, the lifetime option otherwise.
                    if (cashierItem.getTitle().equals(mActivity.getString(R.string.sku_translate_pack_3_title))) {
                        ((BaseActivity)mActivity).onPurchaseTranslatePackThreeSku();
                    } else {
                        ((BaseActivity)mActivity).onPurchaseLifetimeTranslateSku();
                    }
                }
            });
        }
    }

    /**
     * Returns the stored type of the item, which onCreateViewHolder maps to a layout; an empty or
     * null list yields type 0, the shop layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (cashierItems != null && !cashierItems.isEmpty()) {
            return cashierItems.get(position).getItemType();
        } else {
            return 0;
        }
    }

    /**
     * Holds the shop card views, looked up once per inflated item_cashier layout so binding does
     * not search the tree again.
     */
    protected static class ShopViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        /**
         * Shown only for the three translate packs; hidden again on every bind.
         */
        public final TextView labelIconAditional;
        public final ImageView labelIcon;
        public final RelativeLayout itemCardLayout;
        public final TextView titleText;
        public final TextView subText;
        /**
         * The ribbon image changes per product and is hidden for cards that match no ribbon
         * branch.
         */
        public final ImageView ribbonCashier;
        public final TextView price;
        /**
         * Visibility is set by the title branches; the subscription and translate cards show it,
         * the coin packs hide it.
         */
        public final TextView noAdsLabel;


        /**
         * The ids must exist in item_cashier with these view classes, or the casts here fail when
         * the holder is created.
         */
        public ShopViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            labelIconAditional = (TextView) itemView.findViewById(R.id.label_icon_additional);
            labelIcon = (ImageView) itemView.findViewById(R.id.label_icon);
            itemCardLayout = (RelativeLayout) itemView.findViewById(R.id.item_card_layout);
            titleText = (TextView) itemView.findViewById(R.id.item_text);
            subText = (TextView) itemView.findViewById(R.id.subtext);
            ribbonCashier = (ImageView) itemView.findViewById(R.id.ribbon_cashier);
            price = (TextView) itemView.findViewById(R.id.price);
            noAdsLabel = (TextView) itemView.findViewById(R.id.no_ads_label);

        }
    }

    /**
     * Holds the rewarded-video card views; the progress views and no-video text are driven by the
     * adapter's three video flags.
     */
    protected static class WatchVideoViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final RelativeLayout itemCardLayout;
        public final TextView titleText;
        public final TextView subText;
        /**
         * Looked up as a plain View and shown together with the progress bar while loading.
         */
        public final View overlayProgressBar;
        public final ProgressBar progressBar;
        public final TextView noVideoAvailabe;

        public WatchVideoViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            itemCardLayout = (RelativeLayout) itemView.findViewById(R.id.item_card_layout);
            titleText = (TextView) itemView.findViewById(R.id.item_text);
            subText = (TextView) itemView.findViewById(R.id.subtext);
            overlayProgressBar = itemView.findViewById(R.id.overlay);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            noVideoAvailabe = (TextView) itemView.findViewById(R.id.no_video_available);
        }
    }

    /**
     * Holds the wheel card views; the wheel image is found here but not changed by
     * onBindViewHolder.
     */
    protected static class PlayWheelViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final RelativeLayout itemCardLayout;
        public final TextView titleText;
        public final TextView subText;
        public final CircularImageView mWheelView;

        public PlayWheelViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            itemCardLayout = (RelativeLayout) itemView.findViewById(R.id.item_card_layout);
            titleText = (TextView) itemView.findViewById(R.id.item_text);
            subText = (TextView) itemView.findViewById(R.id.subtext);
            mWheelView = (CircularImageView) itemView.findViewById(R.id.big_chest);
        }
    }

    /**
     * Only stores the three flags without notifying the adapter, so the video card shows the new
     * state only after it is bound again, for example through a notify call by the caller.
     */
    public void setVideoLoaded(boolean isVideoLoaded, boolean displayLoading, boolean isNoVideoAvailable) {
        this.isVideoLoaded = isVideoLoaded;
        this.mDislpayLoading = displayLoading;
        this.mIsNoVideoAvailable = isNoVideoAvailable;
    }
}
