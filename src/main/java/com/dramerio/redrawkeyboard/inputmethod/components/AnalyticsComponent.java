/*
 * Logs usage analytics. Once the input view exists, listeners are attached to the menu's themes
 * and games pages and to the suggestion strip. Each input start logs a keyboard-open event with
 * the target app's package name. Each listener maps a click to at most one Analytics call, and
 * several game-page clicks log nothing.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.models.AchievementModel;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuGamesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.MenuThemesPageView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

public class AnalyticsComponent extends RedrawKeyboardComponent {
    /**
     * Created once with the component and registered in setInputView; the same instances are
     * passed again if a new input view is set.
     */
    private final ThemesPageListener mThemesPageListener = new ThemesPageListener();
    private final GamesPageListener mGamesPageListener = new GamesPageListener();
    private final SuggestionStripListener mSugestionStripListener = new SuggestionStripListener();

    public AnalyticsComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void setInputView(final RedrawInputView view) {
        // Relies on the view returning non-null menu, page and strip views; a null here would
        // throw a NullPointerException.
        final NewRedrawMenuKeyboardView menuView = view.getMenuView();
        menuView.getThemesPage().addListener(mThemesPageListener);
        menuView.getGamesPage().addListener(mGamesPageListener);
        view.getSuggestionStripView().addListener(mSugestionStripListener);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        // editorInfo.packageName names the app that owns the focused field.
        Analytics.getInstance().logKeyboardOpened(editorInfo.packageName);
    }

    private class ThemesPageListener implements MenuThemesPageView.Listener {
        @Override
        public void onThemeClicked(final InstalledThemeDescription theme, final int index) {
            // The theme and its index are ignored; only the fact that a theme was applied is
            // logged.
            Analytics.getInstance().logKeyboardThemeApplied();
        }

        @Override
        public void onCreateThemeClicked() {
            Analytics.getInstance().logKeyboardThemeCreatorClicked();
        }

        @Override
        public void onOpenThemeStoreClicked() {
            Analytics.getInstance().logKeyboardMoreThemesClicked();
        }
    }

    private class SuggestionStripListener implements RedrawSuggestionStripView.Listener {
        @Override
        public void onOpenTranslateClicked() {
            Analytics.getInstance().logKeyboardTranslateUsed();
        }
    }

    private class GamesPageListener implements MenuGamesPageView.Listener {
        @Override
        public void onAchievementsClicked() {
            // Logs logKeyboardAchievementClaimed for this click; the remaining game-page callbacks
            // below have empty bodies.
            Analytics.getInstance().logKeyboardAchievementClaimed();
        }

        @Override
        public void onClaimAchievementClicked(final AchievementModel achievement) {
        }

        @Override
        public void onSignInClicked() {
        }

        @Override
        public void onLeaderboardsClicked() {
        }

        @Override
        public void onChestClicked() {
        }
    }
}
