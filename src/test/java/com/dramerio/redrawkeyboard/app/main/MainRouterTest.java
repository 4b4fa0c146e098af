package com.dramerio.redrawkeyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.main.MainFragment;
import com.dramerio.redrawkeyboard.demo.LaunchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's intent-extra router, from the home screen's start. */
@RunWith(RobolectricTestRunner.class)
public class MainRouterTest {

    @Test
    public void goToFontsOpensThePersonalizeTabOnItsFontsPage() {
        LaunchApp.pastSetup(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_GO_TO_FONTS, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainFragment.TAB_PERSONALIZE, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_personalize)).getCurrentItem());
    }
}
