/*
 * Hosts one CustomKeyboardFragment under a toolbar with a back arrow and a tinted status bar, and
 * puts an exit confirmation dialog in front of leaving. The toolbar arrow and the system back
 * action both go through onBackPressed, which only shows the dialog. The callback passed to the
 * dialog calls the fragment's onCancel. The currency and gift-icon hooks inherited from the base
 * activity do nothing here.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.api.components.BaseActivity;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.CompatMaterial;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

public class CustomActivity extends BaseActivity {

    public final static int REQUEST_CODE = 91;
    public final static int RESULT_CODE = 16;

    private Toolbar mToolbar;
    private CustomKeyboardFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The arrow calls onBackPressed instead of finishing, so it gets the same confirmation
        // dialog as the system back action.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(R.string.custom_activity_action_bar_title);
        getSupportActionBar().setHomeAsUpIndicator(Compat.getDrawable(this, R.drawable.ic_arrow_back));
        CompatMaterial.setStatusBarColor(getWindow(), Compat.getColor(this, R.color.colorPrimaryDark));

        // The field is reset when the activity is recreated, so the fragment restored by the
        // manager is looked up before a new instance is created.
        if (savedInstanceState != null) {
            mFragment = (CustomKeyboardFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_placeholder);
        }
        // The field is null on a first launch and also when nothing was restored into the
        // placeholder; in both cases a new fragment is created and added.
        if (mFragment == null) {
            mFragment = new CustomKeyboardFragment();

            // Using replace rather than add removes anything already in the placeholder, so two
            // fragments never stack there.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, mFragment)
                    .commit();
        }
    }

    /**
     * Left empty: this screen does not react to currency changes.
     */
    @Override
    public void onCurrencyUpdated() {

    }

    @Override
    protected void hideGiftIcon() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone does not close this screen. It only
        // shows the dialog, whose second callback is null.
        VisualUtils.showDialogConfirmExit(this,
                getString(R.string.custom_activity_exit_confirmation_title),
                getString(R.string.custom_activity_exit_confirmation_text),
                new Runnable() {
                    @Override
                    public void run() {
                        // Guards the callback in case the field is not yet set when the dialog
                        // action runs.
                        if (mFragment != null) {
                            mFragment.onCancel();
                        }
                    }
                },
                null);
    }
}
