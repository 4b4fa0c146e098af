/*
 * Opens MainActivity on the settings fragment and changes four preferences through their rows. It
 * checks each change in RedrawPreferences, then checks a newly shown keyboard. The size slider at
 * 80% of its max must read back as 0.8. The sound row toggles its value, the auto-correct row
 * turns it off, and the symbol-hints row removes the q key's hint. row climbs from a title's text
 * view to the RecyclerView's direct child, so clicks hit the whole preference row.
 */
package com.dramerio.redrawkeyboard.app.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.Keyboard;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.demo.TypeOnKeyboard;
import com.dramerio.redrawkeyboard.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SettingsFragmentTest {

    /** The preference screen's slider, checkbox and switch reach the values the keyboard reads. */
    @Test
    public void changesReachTheKeyboardPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        LaunchApp.pastSetup(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("show_fragment", "settings")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        RedrawPreferences prefs = RedrawPreferences.getInstance();

        SeekBar size = row(root, context.getString(R.string.pref_title_keyboard_size)).findViewById(R.id.seekbar);
        // Multiplying before dividing keeps the integer result exact when max is a multiple of 10:
        // a max of 100 gives 80.
        size.setProgress(size.getMax() * 8 / 10);
        // setProgress does not end a touch, so the listener's stop callback is called directly.
        // The value is read only after that callback.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(0.8f, prefs.getKeyboardHeightPercent(), 0.01f);

        boolean sound = prefs.isSoundEnabled();
        row(root, context.getString(R.string.pref_title_sound)).performClick();
        // Comparing with the previous value makes the check pass whichever default sound had.
        assertNotEquals(sound, prefs.isSoundEnabled());

        row(root, context.getString(R.string.pref_title_auto_correct)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Checking for false after one click relies on auto-correct starting enabled.
        assertFalse(prefs.isAutoCorrectEnabled());

        // The keyboard started next is as tall as the slider asks and its keys show no symbol hints.
        row(root, context.getString(R.string.pref_title_symbols_hints)).performClick();
        EditText field = new EditText(activity);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(field);
        Keyboard keyboard = TypeOnKeyboard.showKeyboard(field).getKeyboardSwitcher().getMainKeyboardView().getKeyboard();
        // The new keyboard's id height must match the height preference derived from the slider.
        assertEquals(prefs.getKeyboardHeight(), keyboard.mId.mHeight);
        // With hints turned off, the q key carries no hint label.
        assertNull(keyboard.getKey('q').getHintLabel());
    }

    private static View row(View root, String title) {
        View view = Host.findText(root, title);
        // Assumes the title sits in a RecyclerView row. An absent title makes the loop throw a
        // NullPointerException.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
