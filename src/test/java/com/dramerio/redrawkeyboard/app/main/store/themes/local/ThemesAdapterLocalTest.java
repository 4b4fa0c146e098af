package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.StoreHost;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.main.local.ThemeViewHolderLocal;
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
        Bundle bundle = new Bundle();
        bundle.putParcelable(DetailsActivity.EXTRA_ITEM, neon);
        DetailsActivityThemes details = Robolectric.buildActivity(DetailsActivityThemes.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivityThemes.class)
                        .putExtra(DetailsActivity.EXTRA_ITEM_BUNDLE, bundle)).setup().get();
        details.findViewById(R.id.button_download).performClick();
        StoreHost.waitFor(() -> ThemeManager.getInstance().getCurrentThemeDescription() != null
                && ThemeManager.getInstance().getCurrentThemeDescription().id == neon.id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View tab = tab(main.getWindow().getDecorView(), "Your themes");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        RecyclerView[] list = new RecyclerView[1];
        StoreHost.waitFor(() -> (list[0] = find(main.getWindow().getDecorView())) != null);
        assertEquals(2, list[0].getAdapter().getItemCount());

        ThemeViewHolderLocal bundled = holder(list[0], 0);
        ThemeViewHolderLocal downloaded = holder(list[0], 1);
        assertNotEquals(neon.id, bundled.themeDescription.id);
        assertEquals(neon.id, downloaded.themeDescription.id);

        bundled.itemView.performClick();
        assertEquals(bundled.themeDescription.id, ThemeManager.getInstance().getCurrentThemeDescription().id);

        downloaded.itemView.findViewById(R.id.image_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list[0].getAdapter().getItemCount());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list[0].getAdapter().getItemCount());

        holder(list[0], 1).itemView.findViewById(R.id.image_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StoreHost.waitFor(() -> ThemeManager.getInstance().getInstalledThemes().size() == 1);
        for (InstalledThemeDescription theme : ThemeManager.getInstance().getInstalledThemes()) {
            assertTrue(theme.id != neon.id);
        }
    }

    private static ThemeViewHolderLocal holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return (ThemeViewHolderLocal) list.findViewHolderForAdapterPosition(position);
    }

    private static View tab(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.textView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tab(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ThemesAdapterLocal) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
