/*
 * Drives the custom theme flow from start to finish: two slots are bought and confirmed through
 * CustomThemeManager, MainActivity opens on its custom page, and the ThemesAdapterCustom holders
 * are used to remove and edit slots. The edit control's intent then builds CustomActivity, whose
 * lists and seek bar are changed before Done. The final asserts read CustomThemeSystem, which is
 * where Done leaves the saved picks for the edited slot.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A5: a custom slot's edit control opens it in the editor, whose picks Done saves into it; remove empties a slot not applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesAdapterCustomTest {

    @Test
    public void editSavesIntoTheSlotAndRemoveEmptiesOnlyASlotNotApplied() throws Exception {
        // StoreHost.start returns the context used throughout; 5000 is the starting coin balance.
        Context context = StoreHost.start(5000);
        LaunchApp.markKeyboardEnabledAndSelected(context);
        // Waits for the installed themes to load before any custom slot is created.
        Host.waitFor(() -> !ThemeManager.getInstance().getInstalledThemes().isEmpty());
        View preview = new View(context);
        // confirmNewTheme receives a preview with a real 80 by 50 size rather than an unmeasured
        // view.
        preview.layout(0, 0, 80, 50);
        for (int i = 0; i < 2; i++) { // the add card, then Done in the editor
            // Each round buys a slot with both callbacks left empty and confirms it with the
            // preview; the two rounds fill slots 0 and 1.
            CustomThemeManager.getInstance().tryToBuyNewSlot(() -> { }, () -> { });
            CustomThemeManager.getInstance().confirmNewTheme(preview);
        }
        assertEquals(CustomThemeManager.CUSTOM_THEME_ID,
                ((InstalledThemeDescription) ThemeManager.getInstance().getCurrentThemeDescription()).id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra(MainActivity.EXTRA_GO_TO_CUSTOM, true)).setup().get();
        // A one-element array lets the lambda store the found view, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        Host.waitFor(() -> (list[0] = (RecyclerView) Host.find(main.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ThemesAdapterCustom)) != null);

        Host.<ItemViewHolderCustom>holder(list[0], 1).imageRemove.performClick(); // slot 1 is applied
        assertFalse(CustomThemeManager.getInstance().isThemeDeleted(1));
        // Slot 0 is not applied, so remove does delete it, and its holder then shows the text
        // overlay.
        Host.<ItemViewHolderCustom>holder(list[0], 0).imageRemove.performClick();
        assertTrue(CustomThemeManager.getInstance().isThemeDeleted(0));
        assertEquals(View.VISIBLE, Host.<ItemViewHolderCustom>holder(list[0], 0).textOverlay.getVisibility());

        Host.<ItemViewHolderCustom>holder(list[0], 1).imageEdit.performClick();
        // Robolectric does not start the editor itself; the recorded intent is taken here and used
        // to build CustomActivity below.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), edit.getComponent().getClassName());
        // The preview keyboard shows while the current language is one the selected list doesn't hold.
        RedrawPreferences.getInstance().setSelectedLang(new Language("German", "German", "de_DE", true, false));
        Activity editor = Robolectric.buildActivity(CustomActivity.class, edit).setup().get();
        // getChildAt(2) below needs a third child; this waits until the shape list has more than
        // two.
        Host.waitFor(() -> ((RecyclerView) editor.findViewById(R.id.recycler_key_shape)).getChildCount() > 2);
        // A key with a positive height shows the preview keyboard was laid out even with the
        // German selection.
        assertTrue(((RedrawKeyboardView) editor.findViewById(R.id.keyboard)).getKeyboard().getKey('q').getHeight() > 0);
        ((RecyclerView) editor.findViewById(R.id.recycler_background_color)).getChildAt(2).performClick();
        ((RecyclerView) editor.findViewById(R.id.recycler_key_color)).getChildAt(2).performClick();
        ((RecyclerView) editor.findViewById(R.id.recycler_key_shape)).getChildAt(2).performClick();
        ((SeekBar) editor.findViewById(R.id.seekbar_key_transparency)).setProgress(40);
        editor.findViewById(R.id.fab_done).performClick();
        // Done saved into slot 1, the one edited. Each index is 2 because child 2, the third item,
        // was clicked in each list. The transparency matches the seek bar's 40.
        assertEquals(1, CustomThemeSystem.getInstance().getSelectedIndex());
        assertEquals(2, CustomThemeSystem.getInstance().getCurrentIndexBackground());
        assertEquals(2, CustomThemeSystem.getInstance().getCurrentIndexKeyColor());
        assertEquals(2, CustomThemeSystem.getInstance().getCurrentIndexKeyShape());
        assertEquals(40, CustomThemeSystem.getInstance().getCurrentTransparency());
    }
}
