/*
 * Builds the games page of the keyboard menu, which shows one of three panels: a sign-in prompt,
 * the signed-in content (chest, leaderboards and achievements buttons plus an achievements grid),
 * or a no-internet/connection-error message with a retry button. The host calls setIsSignedIn and
 * the refresh entry point to choose the panel, setKeyboardTheme to colour the buttons and rows,
 * and setAchievements/updateAchievement to feed the grid. User actions are not handled here; each
 * click is forwarded to every registered Listener. The sign-in button first checks the stored
 * email consent and may show a consent dialog as an overlay window before forwarding the click.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.images.ImageManager;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MenuGamesPageView extends FrameLayout {
    /**
     * Callbacks the page fires for user actions; each one is called on every registered listener,
     * in the order they were added.
     */
    public interface Listener {
        void onSignInClicked();

        void onChestClicked();

        void onLeaderboardsClicked();

        void onAchievementsClicked();

        void onClaimAchievementClicked(final AchievementModel achievement);
    }

    /**
     * Listeners are never removed, and adding the same listener twice makes it get every callback
     * twice.
     */
    private final List<Listener> mListeners = new ArrayList<>();

    private AchievementsAdapter mAchievementsAdapter;
    private ImageButton mChestButton;
    private ImageButton mLeaderboardsButton;
    private ImageButton mAchievementsButton;
    private ViewGroup mRequestAccessContainer;
    private ViewGroup mSignedInContent;
    private ViewGroup mNoInternetContainer;
    private ProgressWheel mProgressWheel;
    private TextView mNoInternetMessage;

    /**
     * Read by onBindViewHolder and makeAchievementDrawable, so setKeyboardTheme must run before
     * the grid binds any row, or binding fails on a null theme.
     */
    private KeyboardThemeResources mKeyboardTheme;

    /**
     * Set only by setIsSignedIn and read by refresh to pick the sign-in prompt or the signed-in
     * content; false until the host reports otherwise.
     */
    private boolean signedInGoogle;

    public MenuGamesPageView(Context context) {
        super(context);

        init(context);
    }

    public MenuGamesPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Same path as the retry button: hides every panel, then rebuilds the view from network state
     * and signedInGoogle.
     */
    public void refreshContents() {
        refresh(true, false);
    }

    /**
     * Passing 0 as the chest icon leaves the chest button's own image as is and only restyles its
     * background. The adapter is notified so already-bound rows pick up the new text and accent
     * colours.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        mKeyboardTheme = keyboardTheme;

        setButtonTheme(mChestButton, keyboardTheme, 0);
        setButtonTheme(mLeaderboardsButton, keyboardTheme, R.drawable.ic_leaderboards_white);
        setButtonTheme(mAchievementsButton, keyboardTheme, R.drawable.ic_achievements_white);
        mAchievementsAdapter.notifyDataSetChanged();
    }

    /**
     * Only swaps panel visibility; the progress wheel is left as it is, and the stored flag also
     * decides what a later refresh shows.
     */
    public void setIsSignedIn(boolean isSignedIn) {
        signedInGoogle = isSignedIn;

        mNoInternetContainer.setVisibility(GONE);
        mRequestAccessContainer.setVisibility(isSignedIn ? GONE : VISIBLE);
        mSignedInContent.setVisibility(isSignedIn ? VISIBLE : GONE);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Delegates to the adapter, which ignores null and otherwise sorts its own copy of the list.
     */
    public void setAchievements(List<AchievementModel> achievements) {
        mAchievementsAdapter.setAchievements(achievements);
    }

    /**
     * The achievement must already be in the list by id, otherwise the adapter throws
     * IllegalArgumentException; before any list is set, the call does nothing.
     */
    public void updateAchievement(AchievementModel achievement) {
        mAchievementsAdapter.updateAchievement(achievement);
    }

    /**
     * The icon is tinted with MULTIPLY, so its shading stays and is scaled by textPrimary, while
     * the background shape is filled flat with the primary colour through SRC_IN.
     */
    private void setButtonTheme(ImageButton imageButton, KeyboardThemeResources keyboardTheme, @DrawableRes int icon) {
        if (icon != 0)
            imageButton.setImageDrawable(
                    loadTintedDrawable(icon, keyboardTheme.colorPalette.textPrimary, PorterDuff.Mode.MULTIPLY));
        Compat.setViewBackgroundDrawable(imageButton,
                loadTintedDrawable(R.drawable.kbd_games_button, keyboardTheme.colorPalette.primary, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Each field is looked up from the inflated layout; the adapter is created here, before any
     * public call can reach setKeyboardTheme, which calls notifyDataSetChanged on it.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_games, this);

        mSignedInContent = findViewById(R.id.signed_in_content);

        mAchievementsAdapter = initAchievementsContainer(context);
        mChestButton = initChestButton();
        mLeaderboardsButton = initLeaderboardsButton();
        mAchievementsButton = initAchievementsButton();
        mRequestAccessContainer = findViewById(R.id.request_access_container);
        mProgressWheel = findViewById(R.id.progress_wheel);
        mNoInternetContainer = findViewById(R.id.no_internet_container);
        mNoInternetMessage = findViewById(R.id.connection_error_text);

        // Retry reruns refresh as a reconnect with no forced error, so it shows either the
        // no-internet panel again or the sign-in or signed-in panel.
        final TextView textButtonRetry = mNoInternetContainer.findViewById(R.id.button_retry);
        textButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true, false);
            }
        });

        // Sign-in goes through only after email consent. With consent stored it forwards at once.
        // Without it, the dialog path forwards later when the user agrees, and the click is
        // forwarded right away only if the dialog could not be shown.
        final Button btnConnect = mRequestAccessContainer.findViewById(R.id.connectGoogle);
        btnConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RedrawPreferences.getInstance().getEmailConsent()) {
                    if (!showEmailConsentDialog())
                        for (Listener listener : mListeners)
                            listener.onSignInClicked();
                } else {
                    for (Listener listener : mListeners)
                        listener.onSignInClicked();
                }
            }
        });
    }

    /**
     * Returns true when the consent flow took over (dialog shown, or overlay-permission settings
     * opened), so the caller must not sign in yet; returns false only when an exception was
     * thrown, which lets the caller sign in without the dialog.
     */
    private boolean showEmailConsentDialog() {
        try {
            final Dialog mDialog = new Dialog(getContext());
            // The dialog gets an overlay window type, TYPE_APPLICATION_OVERLAY from API 26 and
            // TYPE_PHONE before that; on API 23 and up such windows need the draw-over-apps
            // permission checked below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    // No dialog is shown when the permission is missing; the user lands in system
                    // settings and has to press connect again after granting it.
                    return true;
                }
            }

            mDialog.setContentView(R.layout.dialog_email_consent_view);
            final TextView textView = mDialog.findViewById(R.id.gdpr_info);
            textView.setText(getContext().getString(R.string.gdpr_email_consent));
            final Button button = mDialog.findViewById(R.id.btn_agree_consent);
            button.setText(getContext().getString(R.string.gdpr_ok));
            // Agreeing stores the consent, so later presses of the connect button skip this dialog
            // and forward the sign-in straight away.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    RedrawPreferences.getInstance().setEmailConsent(true);
                    for (Listener listener : mListeners)
                        listener.onSignInClicked();
                }
            });
            mDialog.show();
            return true;
        } catch (Exception ignore) {
            // Any failure while building or showing the dialog ends up here, for example a window
            // type the system refuses.
            return false;
        }
    }

    /**
     * The reconnect and connectionError flags pick the panel. No network wins over
     * connectionError, which wins over the signed-in state; with reconnect false and a network
     * present, all three panels stay hidden.
     */
    private void refresh(boolean reconnect, boolean connectionError) {
        // All panels are hidden first so exactly one branch below decides what becomes visible.
        mRequestAccessContainer.setVisibility(GONE);
        mNoInternetContainer.setVisibility(GONE);
        mSignedInContent.setVisibility(GONE);

        if (!ContextUtils.isNetworkAvailable(getContext())) {
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.no_internet_msg));
            // hide spinner
            mProgressWheel.setVisibility(GONE);
        } else if (connectionError) {
            // Same panel as the no-network case, but with the connection-error text; the retry
            // button on it calls refresh again.
            mProgressWheel.setVisibility(GONE);
            mNoInternetContainer.setVisibility(VISIBLE);
            mNoInternetMessage.setText(getResources().getString(R.string.connection_error_msg));
        } else {
            mNoInternetContainer.setVisibility(GONE);

            // When signed in, listeners get onSignInClicked again so the host can reload the
            // signed-in content; the progress wheel is not hidden on this path.
            if (reconnect) {
                if (signedInGoogle) {
                    mRequestAccessContainer.setVisibility(GONE);
                    mSignedInContent.setVisibility(VISIBLE);

                    for (Listener listener : mListeners)
                        listener.onSignInClicked();
                } else {
                    // Not signed in: the spinner is hidden and only the sign-in prompt shows.
                    mProgressWheel.setVisibility(GONE);
                    mSignedInContent.setVisibility(GONE);
                    mRequestAccessContainer.setVisibility(VISIBLE);
                }
            }
        }
    }

    private ImageButton initChestButton() {
        final ImageButton chestButton = (ImageButton) findViewById(R.id.kb_chest_view);

        chestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : mListeners)
                    listener.onChestClicked();
            }
        });

        return chestButton;
    }

    private ImageButton initLeaderboardsButton() {
        final ImageButton leaderboardsButton = (ImageButton) findViewById(R.id.leaderboards_button);

        leaderboardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : mListeners)
                    listener.onLeaderboardsClicked();
            }
        });

        return leaderboardsButton;
    }

    private ImageButton initAchievementsButton() {
        final ImageButton achievementsButton = (ImageButton) findViewById(R.id.achievements_button);

        achievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Listener listener : mListeners)
                    listener.onAchievementsClicked();
            }
        });

        return achievementsButton;
    }

    /**
     * The grid's span count is read once from the orientation at construction: 1 column in
     * portrait, 2 in any other orientation, with a matching offset dimension. A later rotation
     * does not change it for this view.
     */
    private AchievementsAdapter initAchievementsContainer(final Context context) {
        final RecyclerView achievementsContainer = (RecyclerView) findViewById(R.id.achievements_container);

        AchievementsAdapter achievementsAdapter = new AchievementsAdapter();
        achievementsContainer.setAdapter(achievementsAdapter);

        int spanCount = 1;

        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            spanCount = 2;

        achievementsContainer.setLayoutManager(new GridLayoutManager(context, spanCount));
        achievementsContainer.getLayoutManager().setAutoMeasureEnabled(false);
        achievementsContainer.addItemDecoration(new ItemOffsetDecoration(context, spanCount == 1 ? R.dimen.item_offset : R.dimen.item_offset_land));

        return achievementsAdapter;
    }

    // Unclaimed unlocked first, then unlocked, then started before untouched, then newest first.
    private Comparator<AchievementModel> achievementModelComparator = new Comparator<AchievementModel>() {
        @Override
        public int compare(AchievementModel a1, AchievementModel a2) {
            // Both unlocked but only one claimed: the unclaimed one goes first, e.g. (unlocked,
            // unclaimed) vs (unlocked, claimed) returns -1.
            if (a1.isUnlocked() && a2.isUnlocked() && a1.isClaimed() != a2.isClaimed()) {
                if (!a1.isClaimed()) {
                    return -1;
                } else if (!a2.isClaimed()) {
                    return 1;
                }
            }

            // Exactly one unlocked: that one sorts ahead whatever its claim state.
            if (a1.isUnlocked() != a2.isUnlocked()) {
                if (a1.isUnlocked()) {
                    return -1; // Place a1 first
                } else if (a2.isUnlocked()) {
                    return 1; // Place a2 first
                }
            }

            // Both locked and exactly one at 0 percent: the one with progress goes first, e.g. 40%
            // vs 0% returns -1 and 0% vs 40% returns 1. If both or neither are at 0, the
            // timestamps decide.
            if (!a1.isUnlocked() && !a2.isUnlocked()) {
                if (a1.getPercentage() != 0 && a2.getPercentage() == 0 ||
                        a1.getPercentage() == 0 && a2.getPercentage() != 0) {
                    if (a1.getPercentage() == 0) {
                        return 1;
                    } else if (a2.getPercentage() == 0) {
                        return -1;
                    }
                }
            }

            // Subtracting a1 from a2 puts the larger timestamp first: a1=200, a2=100 gives -100,
            // so a1 sorts ahead. The clamp to the int bounds keeps a very large gap from wrapping
            // when cast to int and flipping the result.
            return (int) MathUtils.clamp(a2.getTimeStamp() - a1.getTimeStamp(), Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
    };

    /**
     * mutate() gives this drawable its own state, so the colour filter does not leak into other
     * drawables loaded from the same resource, such as the background shared by all three buttons.
     */
    private Drawable loadTintedDrawable(@DrawableRes int drawableRes, @ColorInt int color, PorterDuff.Mode mode) {
        final Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes).mutate();

        drawable.setColorFilter(color, mode);

        return drawable;
    }

    /**
     * Caches the views of one achievement row so binding does not search the row layout each time.
     */
    private static class AchievementViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name, description;
        public final TextView coinsRewardLabel;
        public final TextView coinsRewardLabelClaim;
        public final ImageView unlockedIcon;

        public AchievementViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.description);
            coinsRewardLabel = (TextView) itemView.findViewById(R.id.coins_reward_label);
            coinsRewardLabelClaim = (TextView) itemView.findViewById(R.id.coins_reward_label_claim);
            unlockedIcon = (ImageView) itemView.findViewById(R.id.unlocked_icon);
        }
    }

    /**
     * Receives the asynchronously loaded achievement image and puts it on the row's icon view; a
     * new instance is made on every bind.
     */
    private class AchievementIconLoadedListener implements ImageManager.OnImageLoadedListener {
        private final ImageView mIconView;

        public AchievementIconLoadedListener(ImageView iconView) {
            mIconView = iconView;
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            // The drawable is applied whatever isRequestedDrawable says.
            mIconView.setImageDrawable(drawable);
        }
    }

    /**
     * Holds a sorted private copy of the achievements and binds each into a themed row; every
     * change re-sorts the whole list and redraws all rows.
     */
    private class AchievementsAdapter extends RecyclerView.Adapter<AchievementViewHolder> {
        private List<AchievementModel> mAchievements;

        /**
         * A null list is ignored and the current rows are kept.
         */
        public void setAchievements(List<AchievementModel> achievements) {
            if (achievements == null) {
                return;
            }

            // The list is copied so sorting and later updateAchievement calls never touch the
            // caller's list.
            mAchievements = new ArrayList<>(achievements);
            Collections.sort(mAchievements, achievementModelComparator);

            notifyDataSetChanged();
        }

        public void updateAchievement(AchievementModel achievement) {
            if (mAchievements == null || mAchievements.size() == 0) {
                return;
            }

            int index;
            for (index = 0; index < mAchievements.size(); index++) {
                if (mAchievements.get(index).getId().equals(achievement.getId())) {
                    break;
                }
            }
            // The loop ran off the end, meaning no achievement has that id.
            if (index == mAchievements.size()) {
                throw new IllegalArgumentException();
            }
            // Replacing an entry can change its place in the order (for example when it becomes
            // unlocked), so the list is sorted again and all rows refreshed rather than one item.
            mAchievements.set(index, achievement);
            Collections.sort(mAchievements, achievementModelComparator);

            notifyDataSetChanged();
        }

        @Override
        public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.kbd_achievement_view, parent, false);

            return new AchievementViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AchievementViewHolder holder, int position) {
            final AchievementModel achievement = mAchievements.get(position);

            Uri imageUri;
            // Unlocked achievements show the unlocked artwork; all others show the revealed
            // artwork.
            if (achievement.isUnlocked()) {
                imageUri = achievement.getUnlockedImageUri();
            } else {
                imageUri = achievement.getRevealedImageUri();
            }
            ImageManager.create(holder.itemView.getContext())
                    .loadImage(
                            new AchievementIconLoadedListener(holder.icon),
                            imageUri);

            holder.name.setText(achievement.getName());
            holder.name.setTextColor(mKeyboardTheme.colorPalette.textAccent);
            holder.description.setText(achievement.getDescription());
            holder.description.setTextColor(mKeyboardTheme.colorPalette.textAccent);

            // The enabled state selects the row background in makeAchievementDrawable: locked rows
            // get the plain locked background, unlocked rows the accent-tinted one.
            holder.itemView.setEnabled(achievement.isUnlocked());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Listener listener : mListeners)
                        listener.onClaimAchievementClicked(achievement);
                }
            });

            // Three row states follow. Locked: coin label shown but disabled, no claim label, no
            // check icon. Unlocked and unclaimed: coin label enabled plus the claim label.
            // Unlocked and claimed: only the unlocked icon.
            holder.coinsRewardLabel.setVisibility(achievement.isUnlocked() && achievement.isClaimed() ? GONE : VISIBLE);
            holder.coinsRewardLabelClaim.setVisibility(achievement.isUnlocked() && !achievement.isClaimed() ? VISIBLE : GONE);
            holder.coinsRewardLabel.setEnabled(achievement.isUnlocked() && !achievement.isClaimed());
            holder.coinsRewardLabel.setTextColor(mKeyboardTheme.colorPalette.textAccent);
            holder.coinsRewardLabelClaim.setTextColor(mKeyboardTheme.colorPalette.textAccent);
            holder.unlockedIcon.setVisibility(achievement.isUnlocked() && achievement.isClaimed() ? VISIBLE : GONE);

            // The coin count is formatted with the device locale so digits follow local
            // conventions.
            Locale locale = holder.itemView.getContext().getResources().getConfiguration().locale;

            holder.coinsRewardLabel.setText(String.format(locale, "%d", achievement.getCoins()));
            // A new state-list drawable is built for every bind, so the accent colour of the
            // current theme is used each time.
            Compat.setViewBackgroundDrawable(holder.itemView, makeAchievementDrawable());
        }

        private Drawable makeAchievementDrawable() {
            StateListDrawable stateListDrawable = new StateListDrawable();

            // The negative state entry matches rows that are not enabled; the enabled entry covers
            // the rest.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    ContextCompat.getDrawable(MenuGamesPageView.this.getContext(), R.drawable.kbd_achievement_background_locked_42dp));
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
                    loadTintedDrawable(R.drawable.kbd_achievement_background_unlocked_42dp, mKeyboardTheme.colorPalette.accent, PorterDuff.Mode.SRC_IN));

            return stateListDrawable;
        }

        @Override
        public int getItemCount() {
            // Zero until the first non-null list is set.
            return mAchievements != null ? mAchievements.size() : 0;
        }
    }

    /**
     * Pads every grid item equally on left and right with no vertical padding. With an 8px offset
     * and two columns, each outer edge gets 8px and the gap between the columns is 16px.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Overwrites whatever the superclass put in outRect; top and bottom are forced to 0.
            outRect.set(mItemOffset, 0, mItemOffset, 0);
        }
    }
}
