/*
 * Keeps the keyboard's menu panel in step with stored preferences and the games service, and turns
 * taps on its settings, themes, games and back controls into preference writes or app launches.
 * setInputView wires the inner listener objects to the menu view and the suggestion strip.
 * onLoadKeyboardMenu then fills every page from preferences, and onPreferenceChanged patches only
 * the control whose key changed. The settings listener only writes preferences and never updates a
 * toggle itself, so visible toggles change through onPreferenceChanged. mMenuView is shared by all
 * inner classes and is set only in setInputView.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleAchievementsListener;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleSignInInterface;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuGamesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuSettingsPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomSlot;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;

import java.util.List;

public class MenuControllerComponent extends RedrawKeyboardComponent implements RedrawPreferences.Listener,
        DisplayKeyboardMenuListener {

    /**
     * Each listener is created once and kept, so the objects registered in setInputView and
     * onCreate stay the same for this component's lifetime; mGamesPageListener is also handed to
     * the games API as its sign-in callback.
     */
    private final BackButtonListener mBackButtonListener = new BackButtonListener();
    private final SettingsPageListener mSettingsPageListener = new SettingsPageListener();
    private final ThemesPageListener mThemesPageListener = new ThemesPageListener();
    private final GamesPageListener mGamesPageListener = new GamesPageListener();
    private final AchievementsListener mAchievementsListener = new AchievementsListener();
    private final PageSelectedListener mPageSelectedListener = new PageSelectedListener();

    /**
     * Null until setInputView runs; onPreferenceChanged and the achievement callbacks check for
     * that, while the input-view callbacks and the page listeners assume it is set.
     */
    private NewRedrawMenuKeyboardView mMenuView;

    public MenuControllerComponent(RedrawInputMethodService inputMethodService) {
        super(inputMethodService);
    }

    @Override
    public void onCreate() {
        // Registered before any input view exists, which is why the preference and achievement
        // callbacks guard against a null mMenuView.
        RedrawPreferences.getInstance().addListener(this);
        GoogleApiHelper.getInstance().registerAchievementsListener(mAchievementsListener);
    }

    @Override
    public void onDestroy() {
        RedrawPreferences.getInstance().removeListener(this);
    }

    @Override
    public void setInputView(RedrawInputView inputView) {
        // Must run before onStartInputView, onFinishInputView or onLoadKeyboardMenu, which use
        // mMenuView without a null check.
        mMenuView = inputView.getMenuView();
        mMenuView.setPageSelectedListener(mPageSelectedListener);
        mMenuView.setBackButtonClickListener(mBackButtonListener);

        mMenuView.getSettingsPage().setListener(mSettingsPageListener);
        mMenuView.getThemesPage().addListener(mThemesPageListener);
        mMenuView.getGamesPage().addListener(mGamesPageListener);

        // Registers this component as the strip's DisplayKeyboardMenuListener, whose
        // onLoadKeyboardMenu is implemented below; the strip's notification circle is driven by
        // updateMenuButtonNotification.
        getService().getKeyboardSwitcher().getSuggestionStripView().setDisplayKeyboardMenuListener(this);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        // Recomputes the markers each time the keyboard view starts, so changes made while it was
        // hidden show up.
        updateGamesTabNotificationMarker();
        updateThemesTabNotificationMaker();
        updateMenuButtonNotification();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Drops the theme list, the selection and the achievements when the view finishes;
        // onLoadKeyboardMenu fills them again the next time the menu loads.
        MenuThemesPageView themesPage = mMenuView.getThemesPage();
        themesPage.removeThemes();
        themesPage.removeSelected();

        MenuGamesPageView gamesPage = mMenuView.getGamesPage();
        gamesPage.setAchievements(null);
    }

    @Override
    public void onPreferenceChanged(int keyResource) {
        if (mMenuView == null) {
            return;
        }

        RedrawPreferences preferences = RedrawPreferences.getInstance();
        // Only the control tied to the changed key is refreshed; keys not listed here are ignored.
        switch (keyResource) {
            case R.string.pref_key_achievements_list:
                mMenuView.getGamesPage().setAchievements(preferences.getAchievementsList());
                break;

            case R.string.pref_key_current_theme:
                mMenuView.getThemesPage().setCurrentlySelected();
                break;

            case R.string.pref_key_one_handed:
                // 3 means one-handed mode is off
                mMenuView.getSettingsPage().setOneHandedEnabled(preferences.getOneHandedPref() != 3);
                break;

            case R.string.pref_key_auto_correct:
                mMenuView.getSettingsPage().setAutoCorrectEnabled(preferences.isAutoCorrectEnabled());
                break;

            case R.string.pref_key_predictions:
                mMenuView.getSettingsPage().setPredictionsEnabled(preferences.isWordPredictionsEnabled());
                break;

            case R.string.pref_key_numbers_row:
                mMenuView.getSettingsPage().setNumbersRowEnabled(preferences.isNumbersRowEnabled());
                break;

            case R.string.pref_key_arrows:
                mMenuView.getSettingsPage().setArrowsEnabled(preferences.isArrowsEnabled());
                break;

            // Both the themes tab marker and the strip's menu circle depend on this flag, so both
            // are recomputed.
            case R.string.pref_key_show_themes_tab_notification:
                updateThemesTabNotificationMaker();
                updateMenuButtonNotification();
                break;
        }
    }

    private void updateMenuButtonNotification() {
        // One circle on the suggestion strip stands for both tabs: it shows if games has an
        // unclaimed achievement or the themes flag is set, so false for games and true for themes
        // still gives visible.
        boolean visible = isGamesNotificationVisible() || isThemesNotificationVisible();
        getService().getKeyboardSwitcher().getSuggestionStripView().setNotificationCircleVisible(visible);
    }

    private void updateThemesTabNotificationMaker() {
        boolean visible = isThemesNotificationVisible();
        mMenuView.setTabNotificationVisibility(NewRedrawMenuKeyboardView.Page.THEMES, visible);
    }

    private void updateGamesTabNotificationMarker() {}

    private boolean isGamesNotificationVisible() {
        // Asked of the games helper on every call rather than cached here.
        return GoogleApiHelper.getInstance().isAnyUnclaimedAchievement();
    }

    private boolean isThemesNotificationVisible() {
        return RedrawPreferences.getInstance().getShowThemesTabNotification();
    }

    @Override
    public void onLoadKeyboardMenu() {
        // In onboarding or demo mode the pages are left as they are, and nothing is read from
        // preferences or the games service.
        if (RedrawInputMethodService.inOnBoarding() || RedrawInputMethodService.inDemoMode()) {
            return;
        }

        // Reads every setting fresh with the same mapping onPreferenceChanged uses per key,
        // including one-handed counted as enabled for any stored value other than 3.
        MenuSettingsPageView settingsPageView = mMenuView.getSettingsPage();
        settingsPageView.setOneHandedEnabled(RedrawPreferences.getInstance().getOneHandedPref() != 3);
        settingsPageView.setAutoCorrectEnabled(RedrawPreferences.getInstance().isAutoCorrectEnabled());
        settingsPageView.setPredictionsEnabled(RedrawPreferences.getInstance().isWordPredictionsEnabled());
        settingsPageView.setNumbersRowEnabled(RedrawPreferences.getInstance().isNumbersRowEnabled());
        settingsPageView.setArrowsEnabled(RedrawPreferences.getInstance().isArrowsEnabled());

        MenuThemesPageView themesPageView = mMenuView.getThemesPage();
        // setAllThemes refills the list that onFinishInputView removed; the active theme is marked
        // after the list is filled.
        themesPageView.setAllThemes();
        themesPageView.setCurrentlySelected();

        MenuGamesPageView gamesPageView = mMenuView.getGamesPage();
        // Achievements come from getAchievementsFromPrefs here, whereas the preference and sync
        // callbacks use getAchievementsList.
        gamesPageView.setAchievements(RedrawPreferences.getInstance().getAchievementsFromPrefs());
        gamesPageView.setIsSignedIn(GoogleApiHelper.getInstance().isSignedIn());
        gamesPageView.refreshContents();

        mMenuView.getGooglePage().refreshContents();
    }

    private class BackButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clears the switcher's static flag before returning to the letter layout.
            RedrawKeyboardSwitcher.sIsFromKeyboardMenu = false;
            getService().getKeyboardSwitcher().setAlphabetKeyboard();
        }
    }

    private class SettingsPageListener implements MenuSettingsPageView.Listener {

        @Override
        public void onAutoCorrectClicked() {
            // Auto-correct can only be toggled while predictions are on; with predictions off the
            // tap does nothing.
            if (RedrawPreferences.getInstance().isWordPredictionsEnabled()) {
                boolean newState = !RedrawPreferences.getInstance().isAutoCorrectEnabled();
                RedrawPreferences.getInstance().setAutoCorrectionEnabled(newState);
            }
        }

        @Override
        public void onPredictionsClicked() {
            boolean newState = !RedrawPreferences.getInstance().isWordPredictionsEnabled();
            RedrawPreferences.getInstance().setWordPredictionEnabled(newState);
            // Turning predictions off also turns auto-correct off, so together with
            // onAutoCorrectClicked this menu never leaves auto-correct on while predictions are
            // off.
            if (!newState) {
                RedrawPreferences.getInstance().setAutoCorrectionEnabled(newState);
            }
        }

        @Override
        public void onLanguagesClicked() {
            // Opens the app's main screen on the languages page; FLAG_ACTIVITY_NEW_TASK is
            // required because the context is the input method service, not an activity, and the
            // same holds for every launch below.
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coming_from_kb", true);
            intent.putExtra("show_fragment", "languages");
            intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            getContext().startActivity(intent);
        }

        @Override
        public void onOneHandedClicked() {
            // 3 means one-handed mode is off
            boolean oneHandedOff = RedrawPreferences.getInstance().getOneHandedPref() == 3;
            // Toggles between off (3) and mode 1; any other stored value also counts as on and is
            // switched to 3.
            if (oneHandedOff) {
                RedrawPreferences.getInstance().setOneHandedPref(1);
            } else {
                RedrawPreferences.getInstance().setOneHandedPref(3);
            }
        }

        @Override
        public void onIncognitoClicked() {
            // startActivity throws ActivityNotFoundException when nothing can open the link; the
            // catch only prints the stack trace, so the keyboard keeps running.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getContext().getResources()
                                .getString(R.string.incognito_how_to_link)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onMoreClicked() {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coming_from_kb", true);
            intent.putExtra("show_fragment", "settings");
            intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            getContext().startActivity(intent);
        }

        @Override
        public void onNumbersRowClicked() {
            boolean newState = !RedrawPreferences.getInstance().isNumbersRowEnabled();
            RedrawPreferences.getInstance().setNumbersRowEnabled(newState);
        }

        @Override
        public void onArrowsClicked() {
            boolean newState = !RedrawPreferences.getInstance().isArrowsEnabled();
            RedrawPreferences.getInstance().setArrowsLineEnabled(newState);
        }

        @Override
        public void onWatchVideo() {
            // Opens the main screen with the video reward dialog flag instead of a fragment name.
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("coming_from_kb", true);
            intent.putExtra("show_video_reward_dialog", true);
            intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            getContext().startActivity(intent);
        }
    }

    private class ThemesPageListener implements MenuThemesPageView.Listener {

        @Override
        public void onThemeClicked(InstalledThemeDescription theme, int positionInList) {
            // The theme list shows installed themes first and custom ones after them, so any
            // position below the installed count selects an installed theme directly.
            int installedThemeCount = ThemeManager.getInstance().getInstalledThemesWithoutCustom().size();
            if (positionInList < installedThemeCount) {
                ThemeManager.getInstance().selectTheme(theme);
                return;
            }

            // Map the list position onto the custom slot index, skipping deleted slots
            positionInList -= installedThemeCount;
            // Example: with 5 installed themes, position 7 becomes 2. For slots [live, deleted,
            // live, live] the position drops only on live slots, and themeIndex goes 1, 2, 3. It
            // stays at 3 once the position turns negative, so slot 3, the third live one, is
            // applied.
            List<CustomSlot> customSlots = CustomThemeSystem.getInstance().getCustomSlots();
            int themeIndex = 0;
            for (int i = 0; i < customSlots.size() && positionInList >= 0; i++) {
                if (!customSlots.get(i).isDeleted()) {
                    positionInList--;
                }
                if (positionInList >= 0) {
                    themeIndex++;
                }
            }

            // themeIndex is a raw slot index that counts deleted slots too.
            CustomThemeManager.getInstance().applyExistingTheme(themeIndex);
        }

        @Override
        public void onCreateThemeClicked() {
            // Opens the main screen straight to the custom theme editor.
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("extra_go_to_custom", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        @Override
        public void onOpenThemeStoreClicked() {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("show_fragment", "main");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    private class GamesPageListener implements MenuGamesPageView.Listener, GoogleSignInInterface {

        @Override
        public void onSignInClicked() {
            // If already signed in, this only refreshes the page; otherwise sign-in starts with
            // this listener receiving the result, passing true where the games tab selection
            // passes false.
            if (GoogleApiHelper.getInstance().isSignedIn()) {
                mMenuView.getGamesPage().setIsSignedIn(true);
                return;
            }
            GoogleApiHelper.getInstance().startGamesApi(this, true);
        }

        @Override
        public void onLeaderboardsClicked() {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("coming_from_kb", true);
            intent.putExtra("extra_leaderboards", true);
            intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        @Override
        public void onAchievementsClicked() {
            // Achievements open only for a signed-in user; otherwise the tap is ignored.
            if (GoogleApiHelper.getInstance().isSignedIn()) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("coming_from_kb", true);
                intent.putExtra("show_fragment", "achievements");
                intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
                getContext().startActivity(intent);
            }
        }

        @Override
        public void onChestClicked() {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("show_chest", true);
            intent.putExtra("coming_from_kb", true);
            intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }

        @Override
        public void onClaimAchievementClicked(AchievementModel achievement) {
            if (!GoogleApiHelper.getInstance().isSignedIn()) {
                return;
            }

            // Only unlocked achievements that are not yet claimed are sent for claiming, so a tap
            // on a claimed one does nothing.
            if (achievement.isUnlocked() && !achievement.isClaimed()) {
                GoogleApiHelper.getInstance().claimAchievement(achievement.getId(), true);
            }
        }

        @Override
        public void onSignInSuccessful() {
            // Success and failure both re-read the sign-in state rather than assuming it.
            mMenuView.getGamesPage().setIsSignedIn(GoogleApiHelper.getInstance().isSignedIn());
        }

        @Override
        public void onSignInFailed() {
            mMenuView.getGamesPage().setIsSignedIn(GoogleApiHelper.getInstance().isSignedIn());
        }

        @Override
        public void onSignInFailedNeedMoreInfo() {}

        @Override
        public Activity getSignInCallingActivity() {
            return null;
        }
    }

    private class AchievementsListener implements GoogleAchievementsListener {

        @Override
        public void onAchievementClaimed(AchievementModel achievement) {
            refreshAchievement(achievement);
        }

        @Override
        public void onAchievementUnlocked(AchievementModel achievement) {
            refreshAchievement(achievement);
        }

        /**
         * Looks the achievement up again by id in preferences, so the page shows the stored copy
         * rather than the event's object, then recomputes the strip's circle.
         */
        private void refreshAchievement(AchievementModel achievement) {
            if (mMenuView == null) {
                return;
            }

            achievement = RedrawPreferences.getInstance().getAchievement(achievement.getId());
            mMenuView.getGamesPage().updateAchievement(achievement);

            updateGamesTabNotificationMarker();
            updateMenuButtonNotification();
        }

        @Override
        public void onAchievementsSyncedWithServer() {
            if (mMenuView == null) {
                return;
            }

            // A server sync replaces the whole list rather than a single entry.
            mMenuView.getGamesPage().setAchievements(RedrawPreferences.getInstance()
                    .getAchievementsList());

            updateGamesTabNotificationMarker();
            updateMenuButtonNotification();
        }
    }

    private class PageSelectedListener implements NewRedrawMenuKeyboardView.PageSelectedListener {

        @Override
        public void onPageSelected(NewRedrawMenuKeyboardView.Page page) {
            if (page == NewRedrawMenuKeyboardView.Page.THEMES) {
                // Opening the themes tab clears its notification flag; the
                // show-themes-tab-notification case in onPreferenceChanged is what updates the
                // markers.
                RedrawPreferences.getInstance().setShowThemesTabNotification(false);
            } else if (page == NewRedrawMenuKeyboardView.Page.DOCUMENTS) {
                GoogleApiHelper googleApiHelper = GoogleApiHelper.getInstance();
                // Acts only when Drive is disconnected and auto-reconnect applies. With email
                // consent the connecting layout shows at once; otherwise the consent dialog is
                // tried, and if it returns false the connecting layout appears anyway.
                if (!googleApiHelper.isDriveConnected() && googleApiHelper.shouldAutoReconnectGoogleApi()) {
                    if (RedrawPreferences.getInstance().getEmailConsent()) {
                        mMenuView.getGooglePage().showConnectingLayout();
                    } else if (!mMenuView.getGooglePage().showEmailConsentDialog(false)) {
                        mMenuView.getGooglePage().showConnectingLayout();
                    }
                }
            } else if (page == NewRedrawMenuKeyboardView.Page.GAMES) {
                boolean isSignedIn = GoogleApiHelper.getInstance().isSignedIn();
                if (!isSignedIn) {
                    // Starts sign-in with the false flag; the page is drawn with the state read
                    // before the attempt and later updated by onSignInSuccessful or
                    // onSignInFailed.
                    GoogleApiHelper.getInstance().startGamesApi(mGamesPageListener, false);
                }

                mMenuView.getGamesPage().setIsSignedIn(isSignedIn);
                mMenuView.getGamesPage().refreshContents();
            }
        }
    }
}
