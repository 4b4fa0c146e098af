/*
 * Screen that shows an online list of fonts or sounds, chosen by the extras extra_go_to_fonts and
 * extra_go_to_sounds, and closes as soon as the keyboard's font or sound changes. It registers
 * with FontManager and SoundManager while it is alive. Their change callbacks return RESULT_OK
 * with the file name of the newly current font or sound under extra_selected_font or
 * extra_selected_sound. The list fragment comes from PersonalizeImplementation and is placed into
 * fragment_placeholder.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemActions;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeImplementation;
import com.dramerio.redrawkeyboard.app.main.store.personalize.online.PersonalizeContentFragmentOnline;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundDescription;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;

public class PersonalizeActivity extends BaseActivity implements FontManager.Listener, SoundManager.Listener {

    /**
     * Created lazily by whichever open method first finds its extra set, then reused.
     */
    private PersonalizeContentFragmentOnline mFragment;
    private Toolbar mToolbar;
    private StoreItemActions mActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personalize);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setHomeAsUpIndicator(Compat.getDrawable(this,
                R.drawable.ic_arrow_back));
        CompatMaterial.setStatusBarColor(getWindow(),
                Compat.getColor(this, R.color.colorPrimaryDark));

        // These listeners are removed in onDestroy, so the managers do not keep a reference to
        // this activity.
        FontManager.getInstance().addListener(this);
        SoundManager.getInstance().addListener(this);

        // Must exist before the open calls below, since both create the fragment through it.
        mActions = new PersonalizeImplementation(this);

        // Each call acts only if its own extra is true, so an intent with neither extra shows no
        // list.
        openFontsList(getIntent());
        openSoundsList(getIntent());
    }

    @Override
    protected void onDestroy() {
        FontManager.getInstance().removeListener(this);
        SoundManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Left empty, so this screen does nothing for this BaseActivity hook.
     */
    @Override
    protected void hideGiftIcon() {
    }

    private void openFontsList(final Intent intent) {
        // The extra is removed once handled, so calling this again with the same Intent does
        // nothing.
        if (intent.getBooleanExtra("extra_go_to_fonts", false)) {
            getSupportActionBar().setTitle(R.string.personalize_chip_fonts);
            if (mFragment == null) {
                // Passes 1 on the fonts path; openSoundsList passes 2.
                mFragment = (PersonalizeContentFragmentOnline) mActions.createAndPlaceOnlineFragment(1);
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, mFragment)
                    .commit();

            intent.removeExtra("extra_go_to_fonts");
        }
    }

    private void openSoundsList(final Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_sounds", false)) {
            getSupportActionBar().setTitle(R.string.personalize_chip_sounds);
            if (mFragment == null) {
                mFragment = (PersonalizeContentFragmentOnline) mActions.createAndPlaceOnlineFragment(2);
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, mFragment)
                    .commit();

            intent.removeExtra("extra_go_to_sounds");
        }
    }

    /**
     * The file name comes from FontManager's current font rather than from the arguments. Setting
     * the result before finish delivers it to the caller, and the screen closes right after a font
     * is applied.
     */
    @Override
    public void onKeyboardTypefaceChanged(boolean forceRefresh,
                                      int currentFontId, int prevFontId) {

        Intent data = new Intent();
        data.putExtra("extra_selected_font",
                FontManager.getInstance().getCurrentFontDescription(
                ).getFileName());

        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * No-op; only font and sound changes affect this screen.
     */
    @Override
    public void onCurrencyUpdated() {
    }

    /**
     * As with fonts, the result is read from SoundManager's current sound, and finish closes the
     * screen after one sound change.
     */
    @Override
    public void onSoundChanged(SoundDescription description, int prevSoundId) {
        Intent data = new Intent();
        data.putExtra("extra_selected_sound",
                SoundManager.getInstance().getCurrentSound().getFileFromPath());

        setResult(Activity.RESULT_OK, data);

        finish();
    }
}
