/*
 * Opens MainActivity on the languages fragment and checks the selection rules and the dictionary
 * download. The list comes from the server. Removing the only selected language, or adding a
 * fourth, is refused with a toast. Selecting German downloads its dictionary. The keyboard is then
 * shown on a text field, and a scripted gesture switches to German and picks the suggestion hallo.
 * The tall screen qualifier gives the list room to lay out more rows at once.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.demo.TypeOnKeyboard;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LanguagesFragmentTest {

    /** The server's languages are listed; 1 to 3 stay selected; a chosen language's dictionary is downloaded. */
    @Test
    public void keepsOneToThreeLanguagesAndDownloadsTheDictionary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.server();
        LaunchApp.pastSetup(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("show_fragment", "languages")).setup().get();
        View root = activity.getWindow().getDecorView();
        Host.waitFor(() -> Host.findText(root, "German") != null);
        // At least one row must show the dictionary-available label.
        assertNotNull(Host.findText(root, context.getString(R.string.language_dictionary_available)));

        // English (QWERTY) is the only language selected at this point. Deselecting it would leave
        // none, so the click is refused with the none toast.
        click(root, "English (QWERTY)");
        assertEquals(context.getString(R.string.toast_language_selected_none), ShadowToast.getTextOfLatestToast());
        click(root, "German");
        click(root, "French");
        // German and French bring the selection to three with English. Spanish would be a fourth,
        // so it is refused and the size stays 3.
        click(root, "Spanish");
        assertEquals(context.getString(R.string.toast_language_selected_too_many), ShadowToast.getTextOfLatestToast());
        assertEquals(3, LanguageManager.getInstance().getSelectedLanguages().size());

        // waitFor polls until the de_DE dictionary file exists. The length check then rules out an
        // empty download.
        File dictionary = DictionaryFacilitator.getDictionaryFile(context, "de_DE");
        Host.waitFor(dictionary::isFile);
        assertTrue(dictionary.length() > 0);

        // The keyboard offers the chosen languages: sliding on space picks German, whose
        // downloaded words it then suggests.
        EditText field = new EditText(activity);
        // The field goes into a fresh activity so it is attached to a window before the keyboard
        // is shown for it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(field);
        RedrawInputMethodService ime = TypeOnKeyboard.showKeyboard(field);
        // Each comma-separated step is passed to TypeOnKeyboard.step in order: the hold on space
        // with its slide, four letters, a wait of 500, and a pick of the suggestion hallo.
        for (String step : "hold=space:-80,h,a,l,l,wait=500,pick=hallo".split(",")) {
            TypeOnKeyboard.step(ime, step);
        }
        assertEquals("de_DE", LanguageManager.getInstance().getSelectedLanguage().getLocale());
        // trim ignores any space the keyboard adds after the picked word.
        assertEquals("hallo", field.getText().toString().trim());
    }

    private static void click(View root, String text) throws Exception {
        // The list is rebuilt after each change, so the row with this text may not exist until the
        // rebuild ends.
        Host.waitFor(() -> Host.findText(root, text) != null); // the list settles after the last change
        Host.click(Host.findText(root, text));
        // The short idle lets the click's toast and list update be posted before the next check.
        Host.idle(100);
    }
}
