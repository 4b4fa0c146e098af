/*
 * Covers how the consent screen, GdprActivity, hands over to SetupActivity in three ways: through
 * its agree button, through consent given from the keyboard with initLibs while the screen waits,
 * and at once when consent was stored earlier. Each path is checked through the application
 * shadow's queue of started intents, and the getDataLibsInit preference records consent. One test
 * also follows SetupActivity's enable button through its disclaimer dialog to the input method
 * settings.
 */
package com.dramerio.redrawkeyboard.app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's consent screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ConsentStartTest {
    /**
     * Started activities are read from the application's shadow, so every test checks this one
     * queue.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void consentScreenWaitsForAgreeThenOpensSetup() {
        GdprActivity activity = Robolectric.buildActivity(GdprActivity.class).setup().get();
        View agree = activity.findViewById(R.id.btn_agree_gdpr);
        // Before agreement nothing is started and consent is not stored.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertFalse(RedrawPreferences.getInstance().getDataLibsInit());

        agree.performClick();

        assertTrue(RedrawPreferences.getInstance().getDataLibsInit());
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        // A second poll returning null shows the agree click started SetupActivity exactly once.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void agreeingInTheKeyboardMovesTheWaitingConsentScreenOn() {
        Robolectric.buildActivity(GdprActivity.class).setup();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        ((RedrawApplication) mApp).initLibs();

        // initLibs, called as the keyboard's agreement would call it, makes the consent screen
        // that is already open start SetupActivity.
        assertEquals(SetupActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okOnTheEnableDisclaimerOpensTheInputMethodSettingsOnce() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.enableKbButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the main looper runs what the dialog's OK posted before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(mApp).getNextStartedActivity().getAction());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void consentFromAnEarlierRunGoesStraightToSetup() {
        RedrawPreferences.getInstance().setDataLibsInit(true);
        GdprActivity activity = Robolectric.buildActivity(GdprActivity.class).setup().get();
        // With consent stored, the screen finishes itself during setup and moves straight on.
        assertTrue(activity.isFinishing());
        assertEquals(SetupActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
