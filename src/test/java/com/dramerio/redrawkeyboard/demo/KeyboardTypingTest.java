/*
 * Drives the app's input method against two text fields in a Robolectric activity and checks the
 * text each run of key taps leaves behind. A multi-line field and a single-line field with a Done
 * action are laid out, word prediction is turned off, and the keyboard is shown on one field at a
 * time through TypeOnKeyboard, which taps keys by name. Each assertion compares the field's whole
 * text, so it also covers everything typed before it.
 */
package com.dramerio.redrawkeyboard.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Typing on the keyboard, as its start does it: touches on the keys reach the text field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardTypingTest {

    /**
     * Key names are comma-separated and tapped in order; a doubled comma yields an empty name,
     * while trailing empty names are dropped by String.split.
     */
    private static void type(final RedrawInputMethodService ime, final String keys) {
        for (final String name : keys.split(",")) {
            TypeOnKeyboard.tap(ime, name);
        }
    }

    @Test
    public void touchesOnTheKeysEditTheField() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText field = new EditText(activity);
        final EditText singleLineField = new EditText(activity);
        singleLineField.setSingleLine(true);
        singleLineField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A one-element array lets the listener lambda record the action id; starting at
        // IME_ACTION_NONE means the last assertion passes only if enter reached the listener.
        final int[] action = {EditorInfo.IME_ACTION_NONE};
        singleLineField.setOnEditorActionListener((view, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        final LinearLayout layout = new LinearLayout(activity);
        layout.addView(field);
        layout.addView(singleLineField);
        activity.setContentView(layout);
        // Suggestions off: no auto-correction changes what the keys typed.
        RedrawPreferences.getInstance().setWordPredictionEnabled(false);

        // The returned service is reused for every tap on the multi-line field below.
        final RedrawInputMethodService ime = TypeOnKeyboard.showKeyboard(field);
        // One-shot shift, the symbol page and back, delete, enter as a line break; then a double
        // tap on shift locks caps, which stays across the symbol page until shift is tapped.
        type(ime, "shift,h,i,space,symbols,1,?,symbols,x,delete,enter,"
                + "shift,shift,a,symbols,1,symbols,b,shift,c");
        // Traced: shift,h,i gives "Hi", then space, then "1?" from the symbol page; x is deleted,
        // and enter adds "\n". Caps lock gives "A", then "1", then "B" still in caps; shift then
        // ends the lock, so c stays lower-case.
        assertEquals("Hi 1?\nA1Bc", field.getText().toString());
        // A hold let go on the key types the more key right above it.
        TypeOnKeyboard.hold(ime, "e", 0, 0);
        // The hold with offsets 0,0 adds "é" after the text already there.
        assertEquals("Hi 1?\nA1Bcé", field.getText().toString());
        // "Space after comma" puts a space after the comma; a space typed next takes its place.
        type(ime, "comma,space,x");
        // comma gives ", ", the typed space replaces that automatic space rather than doubling it,
        // and x follows.
        assertEquals("Hi 1?\nA1Bcé, x", field.getText().toString());

        final Vibrator vibrator = (Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of a vibrate call, so a positive value shows that the
        // key taps above asked for vibration.
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);

        // In a one-line field with an action, enter runs the action.
        type(TypeOnKeyboard.showKeyboard(singleLineField), "o,k,enter");
        // In a single-line field enter adds no line break, so only "ok" is left.
        assertEquals("ok", singleLineField.getText().toString());
        assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
    }
}
