/*
 * Downloads a store theme through its details screen, then opens MainActivity's Your themes tab
 * and works on the ThemesAdapterLocal list of the bundled and the downloaded theme. A tap on a row
 * applies its theme, and the delete icon removes the row at once while a snackbar offers undo. The
 * first delete is undone through the snackbar. The second is left alone, and only then is the
 * theme checked gone from ThemeManager.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.local.ThemeViewHolderLocal;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A4: My themes (its tab in the store) lists the bundled and the downloaded theme; apply; delete with undo. */
@RunWith(RobolectricTestRunner.class)
public class ThemesAdapterLocalTest {

    @Test
    public void listsBundledAndDownloadedThemesAppliesAndDeletesWithUndo() throws Exception {
        StoreHost.start(0);
        StoreItemInfo neon = StoreHost.item("themes", "trending", 0);
        DetailsActivityThemes details = StoreHost.details(DetailsActivityThemes.class, neon);
        details.findViewById(R.id.button_download).performClick();
        // The download counts as done once the downloaded theme has become the current one.
        Host.waitFor(() -> ThemeManager.getInstance().getCurrentThemeDescription() != null
                && ThemeManager.getInstance().getCurrentThemeDescription().id == neon.id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The tab is found by its label text, not by an id of its own.
        Host.click(Host.find(main.getWindow().getDecorView(), v -> v.getId() == R.id.textView
                && "Your themes".contentEquals(((TextView) v).getText())));
        RecyclerView[] list = new RecyclerView[1];
        Host.waitFor(() -> (list[0] = (RecyclerView) Host.find(main.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ThemesAdapterLocal)) != null);
        // Two rows: the bundled theme first and the downloaded one second, as the holder checks
        // below confirm.
        assertEquals(2, list[0].getAdapter().getItemCount());

        ThemeViewHolderLocal bundled = Host.holder(list[0], 0);
        ThemeViewHolderLocal downloaded = Host.holder(list[0], 1);
        assertNotEquals(neon.id, bundled.themeDescription.id);
        assertEquals(neon.id, downloaded.themeDescription.id);

        bundled.itemView.performClick();
        assertEquals(bundled.themeDescription.id, ThemeManager.getInstance().getCurrentThemeDescription().id);

        downloaded.itemView.findViewById(R.id.image_delete).performClick();
        // Running the main looper for a second lets the removal reach the adapter before its count
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list[0].getAdapter().getItemCount());
        // Tapping the snackbar's action undoes the delete, so the count goes back to 2.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list[0].getAdapter().getItemCount());

        // The holder is looked up again rather than reusing the earlier one, since the row was
        // removed and put back.
        Host.<ThemeViewHolderLocal>holder(list[0], 1).itemView.findViewById(R.id.image_delete).performClick();
        // This time no undo follows. After five seconds of looper time the theme must be gone from
        // ThemeManager itself, leaving only the bundled one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitFor(() -> ThemeManager.getInstance().getInstalledThemes().size() == 1);
        for (InstalledThemeDescription theme : ThemeManager.getInstance().getInstalledThemes()) {
            assertTrue(theme.id != neon.id);
        }
    }
}
