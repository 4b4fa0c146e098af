package com.dramerio.redrawkeyboard.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.android.inputmethod.keyboard.KeyboardId;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.boost.BatteryBoostActivity;
import com.dramerio.redrawkeyboard.boost.CpuCoolActivity;
import com.dramerio.redrawkeyboard.boost.RamBoostActivity;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard's jobs from its start: the service bound to a field, taps on its keys and views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardJobsTest {

    private static RedrawInputMethodService start(final EditText field, final String keys) {
        final RedrawInputMethodService ime = TypeOnKeyboard.showKeyboard(field);
        for (final String step : keys.split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        return ime;
    }

    private static EditText field(final int inputType) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        return field;
    }

    @Test
    public void suggestionsTheNumbersRowAndTheRoulette() {
        RedrawPreferences.getInstance().setNumbersRowEnabled(true);
        final EditText field = field(InputType.TYPE_CLASS_TEXT);
        // The strip's menu strip shows while nothing is typed: its roulette opens the app's wheel.
        final RedrawInputMethodService ime = start(field, "#roulette_button");
        final Intent wheel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), wheel.getComponent().getClassName());
        assertTrue(wheel.getBooleanExtra("show_roulette", false));

        // The numbers row shows its digits in every shift state of the letters.
        final RedrawNumbersView numbers = ime.getKeyboardSwitcher().getInputView().findViewById(R.id.kbd_numbers_view);
        TypeOnKeyboard.step(ime, "shift");
        assertEquals(KeyboardId.ELEMENT_NUMBERS_ROW, numbers.getKeyboard().mId.mElementId);
        assertNotNull(numbers.getKeyboard().getKey('1'));

        // Fitting words of the typed start; a tap on one puts it in the field.
        for (final String step : "h,e,l,pick=Help".split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        assertEquals("Help", field.getText().toString().trim());
    }

    @Test
    public void atInAnEmailFieldTypesTheChosenDomain() {
        final EditText field = field(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        start(field, "u,s,e,r,at");
        assertEquals("user@gmail.com", field.getText().toString());
    }

    @Test
    public void topBarConsentDoctorBoostersAndGifSearch() {
        assertFalse(RedrawPreferences.getInstance().getDataLibsInit());
        // The consent overlay covers the keys until the user agrees on it; the doctor icon, due
        // once a day, stands in the chevron's place and opens the doctor view.
        final RedrawInputMethodService ime = start(field(InputType.TYPE_CLASS_TEXT), "#btn_doctor");
        final RedrawInputView inputView = ime.getKeyboardSwitcher().getInputView();
        assertTrue(RedrawPreferences.getInstance().getDataLibsInit());
        assertEquals(View.GONE, inputView.findViewById(R.id.gdpr_root_view).getVisibility());
        assertEquals(View.VISIBLE, inputView.getDoctorRootView().getVisibility());

        // Opened again, the chevron is back and slides out the three boosters.
        for (final String step : "reopen,#btn_more_options,wait=600,#boost_button,#battery_boost_button,#cpu_cool_button,#menu_search_button".split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        // The last started comes first.
        for (final Class<?> screen : new Class<?>[] {CpuCoolActivity.class, BatteryBoostActivity.class, RamBoostActivity.class}) {
            assertEquals(screen.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(ime.getKeyboardSwitcher().getSuggestionStripView().isGiphySearchVisible());
    }
}
