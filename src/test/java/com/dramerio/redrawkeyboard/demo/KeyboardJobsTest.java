/*
 * Drives the input method service against a plain EditText through TypeOnKeyboard, whose steps are
 * comma-separated strings. Steps take forms such as key names, #view ids with an optional :index,
 * pick=word, wait=ms and reopen. Each test starts the keyboard with start, runs further steps, and
 * checks the field's text, the input view's children, preferences or the activities the keyboard
 * launched. Launched activities are popped from the application shadow's queue with nextStarted,
 * which returns the most recent first.
 */
package com.dramerio.redrawkeyboard.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.boost.BatteryBoostActivity;
import com.dramerio.redrawkeyboard.boost.CpuCoolActivity;
import com.dramerio.redrawkeyboard.boost.RamBoostActivity;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's jobs from its start: the service bound to a field, taps on its keys and views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCircularReveal.class)
public class KeyboardJobsTest {
    /**
     * Shows the keyboard on the field and runs the comma-separated steps in order, returning the
     * service for further steps.
     */
    private static RedrawInputMethodService start(final EditText field, final String keys) {
        final RedrawInputMethodService ime = TypeOnKeyboard.showKeyboard(field);
        for (final String step : keys.split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        return ime;
    }

    /**
     * Each call builds a new bare Activity whose whole content is the field, with the given input
     * type.
     */
    private static EditText field(final int inputType) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        return field;
    }

    @Test
    public void suggestionsTheNumbersRowAndTheRoulette() {
        // The numbers row is turned on before the keyboard is shown, so it is part of the first
        // layout.
        RedrawPreferences.getInstance().setNumbersRowEnabled(true);
        final EditText field = field(InputType.TYPE_CLASS_TEXT);
        // The strip's menu strip shows while nothing is typed: its roulette opens the app's wheel.
        final RedrawInputMethodService ime = start(field, "#roulette_button");
        final Intent wheel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), wheel.getComponent().getClassName());
        // The roulette reaches MainActivity as an extra on the intent, not as a separate screen.
        assertTrue(wheel.getBooleanExtra("show_roulette", false));

        // The numbers row shows its digits in every shift state of the letters.
        final RedrawNumbersView numbers = ime.getKeyboardSwitcher().getInputView().findViewById(R.id.kbd_numbers_view);
        TypeOnKeyboard.step(ime, "shift");
        // Shift is pressed first, so the row's key for 1 is checked in the shifted state.
        assertNotNull(numbers.getKeyboard().getKey('1'));

        // Fitting words of the typed start; a tap on one puts it in the field, and its space comes
        // with the next word or gives way to a typed space.
        for (final String step : "h,e,l,pick=Help,space,h,e,l,pick=help,m,e".split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        // h,e,l then pick=Help gives Help; space adds the separator. The second pick gives help,
        // and m,e then types me, leaving single spaces between the three words.
        assertEquals("Help help me", field.getText().toString());
    }

    @Test
    public void atInAnEmailFieldTypesTheChosenDomain() {
        final EditText field = field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // No auto-correction in an e-mail field: the space keeps the domain.
        final RedrawInputMethodService ime = start(field, "u,s,e,r,at,space");
        // The at step opens the domain choice, and the space after it is kept as typed, giving the
        // trailing space.
        assertEquals("user@gmail.com ", field.getText().toString());
        // The domain popup took the '@' key's finger: the key is not left drawn pressed.
        final Drawable background = new ColorDrawable();
        // One drawable stands for every state, so after selection its state array shows whether
        // the key would be drawn pressed; empty means it would not.
        ime.getKeyboardSwitcher().getMainKeyboardView().getKeyboard().getKey('@')
                .selectBackgroundDrawable(background, background, background);
        assertEquals(0, background.getState().length);
    }

    @Test
    public void topBarConsentDoctorBoostersAndGifSearch() throws Exception {
        Host.server();
        // Consent starts absent, so the consent overlay is up when the keyboard appears.
        assertFalse(RedrawPreferences.getInstance().getDataLibsInit());
        // The consent overlay covers the keys until the user agrees on it; the doctor icon, due
        // once a day, stands in the chevron's place and opens the doctor view with the fixes.
        final RedrawInputMethodService ime = start(field(InputType.TYPE_CLASS_TEXT), "#btn_doctor,#doctor_ram_boost");
        nextStarted(RamBoostActivity.class);
        final RedrawInputView inputView = ime.getKeyboardSwitcher().getInputView();
        assertTrue(RedrawPreferences.getInstance().getDataLibsInit());
        assertEquals(View.GONE, inputView.findViewById(R.id.gdpr_root_view).getVisibility());
        assertEquals(View.VISIBLE, inputView.getDoctorRootView().getVisibility());

        // Opened again, the chevron is back and slides out the three boosters.
        for (final String step : "reopen,#btn_more_options,wait=600,#boost_button,#battery_boost_button,#cpu_cool_button,#menu_search_button".split(",")) {
            // reopen shows the keyboard again, and wait=600 gives the chevron's slide time to
            // finish before the boosters are tapped.
            TypeOnKeyboard.step(ime, step);
        }
        // The last started comes first.
        nextStarted(CpuCoolActivity.class);
        nextStarted(BatteryBoostActivity.class);
        nextStarted(RamBoostActivity.class);
        // The last step, #menu_search_button, leaves the GIF search showing in the suggestion
        // strip.
        assertTrue(ime.getKeyboardSwitcher().getSuggestionStripView().isGiphySearchVisible());
        // A trending word tapped below the results is searched, and the keys edit it at its end.
        for (final String step : "c,a,t,enter,wait=2000,#gif_search_suggestions:0,delete,x".split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        // Earlier steps ran the search for cat with enter and waited 2000 ms for results. The
        // first trending word was then tapped, delete removed its last letter, and x was typed.
        final ViewGroup trendingWords = inputView.findViewById(R.id.gif_search_suggestions);
        final String trending = ((TextView) trendingWords.getChildAt(0)).getText().toString();
        final TextView search = inputView.findViewById(R.id.gif_search_field);
        // A trending word of n letters therefore ends as its first n minus 1 letters followed by
        // x.
        assertEquals(trending.substring(0, trending.length() - 1) + "x", search.getText().toString());
    }

    @Test
    public void theMenusThemesPageAppliesTheTappedThemeAndOpensTheStoreAndTheCreator() throws Exception {
        Host.server();
        // The themes the keyboard's grid lists are set up from this list before the keyboard
        // starts.
        TypeOnKeyboard.getThemes("101,custom");
        // The pager's items: the settings page's 8 cards, then store, create and the themes grid
        // (default, Neon Night, the custom theme, then the store's promoted themes).
        final RedrawInputMethodService ime = start(field(InputType.TYPE_CLASS_TEXT), "#menu_button_container,wait=1000,#pager:11");
        // Counting from 0, items 0 to 7 are the settings cards, 8 is the store, 9 is create, 10
        // the default theme, 11 Neon Night and 12 the custom theme. So #pager:11 applied theme
        // 101.
        assertEquals(101, ThemeManager.getInstance().getCurrentThemeDescription().id);
        // The input view's mThemeResources is read by reflection and must be the very object
        // ThemeManager now holds.
        assertSame(ThemeManager.getInstance().getCurrentTheme(),
                ReflectionHelpers.getField(ime.getKeyboardSwitcher().getInputView(), "mThemeResources"));
        TypeOnKeyboard.step(ime, "#pager:12");
        assertEquals(CustomThemeManager.CUSTOM_THEME_ID, ThemeManager.getInstance().getCurrentThemeDescription().id);

        TypeOnKeyboard.step(ime, "#pager:8");
        // The store card, index 8, opens MainActivity on the main fragment.
        assertEquals("main", nextStarted(MainActivity.class).getStringExtra("show_fragment"));
        TypeOnKeyboard.step(ime, "#pager:9");
        // The create card, index 9, sends MainActivity to the custom theme page.
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("extra_go_to_custom", false));
    }

    @Test
    public void theMenusSettingsPageChangesTheKeyboardAtOnceAndOpensTheAppsScreens() {
        final RedrawPreferences preferences = RedrawPreferences.getInstance();
        // The row's setting is read before its button is tapped, so the check below expects the
        // opposite, whatever the starting value.
        final boolean numbersRow = preferences.isNumbersRowEnabled();
        final RedrawInputMethodService ime = start(field(InputType.TYPE_CLASS_TEXT),
                "#menu_button_container,#tabs_kbd_menu:1,#one_handed,#numbers_row_button,#arrows_button,#predictions_button,#back_button_menu");
        // Tab 1 of the menu is the settings page, and back_button_menu closed the menu after the
        // toggles, as the menu check below confirms.
        final View input = ime.getKeyboardSwitcher().getInputView();
        assertEquals(!numbersRow, input.findViewById(R.id.kbd_numbers_view).isShown());
        assertTrue(input.findViewById(R.id.arrows_line).isShown());
        assertTrue(input.findViewById(R.id.expanded_right_layout).isShown());
        assertFalse(input.findViewById(R.id.menu).isShown());
        assertFalse(preferences.isWordPredictionsEnabled());
        // The predictions button turned off both word predictions and auto-correction.
        assertFalse(preferences.isAutoCorrectEnabled());
        // The arrow moves the one-handed keys to the other side, where they stay.
        TypeOnKeyboard.step(ime, "#arrow_right");
        assertTrue(input.findViewById(R.id.expanded_left_layout).isShown());
        assertFalse(input.findViewById(R.id.expanded_right_layout).isShown());

        // The menu is opened again to reach the languages button, since it closed above.
        for (final String step : "#menu_button_container,#tabs_kbd_menu:1,#languages_button".split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        assertEquals("languages", nextStarted(MainActivity.class).getStringExtra("show_fragment"));
        TypeOnKeyboard.step(ime, "#more_button");
        assertEquals("settings", nextStarted(MainActivity.class).getStringExtra("show_fragment"));
    }

    @Test
    public void theMenusDocumentsPageListsTheDriveFilesAndTypesTheTappedOnesLink() throws Exception {
        Host.server();
        // A Google account is added and overlays are allowed before the documents page opens.
        TypeOnKeyboard.addGoogleAccount("user@gmail.com");
        ShadowSettings.setCanDrawOverlays(true);
        final EditText field = field(InputType.TYPE_CLASS_TEXT);
        // The documents page asks for consent once; the files come from the stand-in's Drive list.
        final RedrawInputMethodService ime = start(field, "#menu_button_container,#tabs_kbd_menu:2,#btn_agree_consent,wait=2000");
        final RecyclerView files = ime.getKeyboardSwitcher().getInputView().findViewById(R.id.recycler_view);
        // The adapter holds the three listed files plus one further item.
        assertEquals(3 + 1, files.getAdapter().getItemCount());
        TypeOnKeyboard.step(ime, "#recycler_view:0");
        // The first file was selected and is now sent, so the field receives its link.
        TypeOnKeyboard.step(ime, "#send_item_button");
        // The field's text is the assertion message, so a failure shows what was typed.
        assertTrue(field.getText().toString(), field.getText().toString().startsWith("https://drive.google.com/uc?id="));
    }

    @Test
    public void aStickerTappedInThePalettesStickerPageIsSentThroughTheShareScreen() throws Exception {
        Host.server();
        // The pack prepared here, 301, is the one whose image path is checked at the end.
        TypeOnKeyboard.getStickers("301");
        // The keyboard opens on the new pack's stickers; back on letters, the emoji key brings that page back.
        start(field(InputType.TYPE_CLASS_TEXT), "#emoji_alpha_button,emoji,#emoji_pager:1");
        // The field's app takes no shared image, so the share screen offers the apps that do.
        final Intent share = nextStarted(ShareStickerActivity.class);
        // The extra_png value also serves as the failure message.
        assertTrue(share.getStringExtra("extra_png"), share.getStringExtra("extra_png").endsWith("/stickers/301/xxxhdpi/s2.png"));
    }

    /**
     * Pops the most recent started intent and asserts that it targets the given activity; with no
     * intent left, getComponent throws a NullPointerException instead.
     */
    private static Intent nextStarted(final Class<?> activity) {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
