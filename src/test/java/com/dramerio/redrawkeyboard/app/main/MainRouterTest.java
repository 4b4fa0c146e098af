/*
 * Checks two ways MainActivity reacts to its input. The EXTRA_GO_TO_FONTS extra must land on the
 * personalize tab and that tab's second page. Choosing Español in the app-languages dialog must
 * start a new MainActivity whose drawer titles are Spanish. Both tests start past setup and drain
 * the main looper, so posted page changes and dialogs exist before they are read.
 */
package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.demo.LaunchApp;
import com.dramerio.redrawkeyboard.host.Host;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's intent-extra router, from the home screen's start. */
@RunWith(RobolectricTestRunner.class)
public class MainRouterTest {

    @Test
    public void goToFontsOpensThePersonalizeTabOnItsFontsPage() {
        LaunchApp.pastSetup(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_GO_TO_FONTS, true)).setup().get();
        // The tab switch is posted, so the pager is read only after queued main-thread work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainFragment.TAB_PERSONALIZE, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        // Page index 1 of pager_personalize is the fonts page this route targets.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_personalize)).getCurrentItem());
    }

    @Test
    public void choosingSpanishRestartsTheHomeInSpanish() {
        LaunchApp.pastSetup(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_app_languages, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((View) Host.findText(dialog.getWindow().getDecorView(), "Español").getParent()).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Robolectric only records the activity the dialog starts. It is rebuilt here from that
        // recorded intent so its setup runs with the new language.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Ajustes as the title of nav_settings shows the restarted activity picked up the Spanish
        // locale.
        assertEquals("Ajustes", ((NavigationView) restarted.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings).getTitle());
    }
}
