/*
 * Applies the current keyboard typeface from FontManager to the input view on every input start
 * and whenever the typeface change is applied. If no input view exists yet when a forced refresh
 * arrives, a pending flag makes the next call apply it.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;

public class CustomizaionComponent extends RedrawKeyboardComponent
        implements FontManager.Listener {
    /**
     * Marks a pending refresh; it starts true so the first available view gets the typeface.
     */
    private boolean mShouldRefreshTypeface = true;

    public CustomizaionComponent(final RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onCreate() {
        FontManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        FontManager.getInstance().removeListener(this);
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        refreshTypeface(true);
    }

    @Override
    public void onKeyboardTypefaceChanged(final boolean applied, final int typeface, final int prevTypeface) {
        // An unapplied change passes force false, so only a refresh that is already pending goes
        // through.
        refreshTypeface(applied);
    }

    private RedrawInputView getInputView() {
        return getService().getKeyboardSwitcher().getInputView();
    }

    private void refreshTypeface(final boolean force) {
        boolean refreshed = false;
        final RedrawInputView inputView = getInputView();
        // Without force, only a pending refresh is applied; with force, the typeface is applied
        // whenever the view exists.
        if (inputView != null && (mShouldRefreshTypeface || force)) {
            inputView.setTypeface(FontManager.getInstance().getCurrentTypeface());
            mShouldRefreshTypeface = false;
            refreshed = true;
        }

        // Example: a forced refresh with no input view sets the flag, so the next call that finds
        // a view applies the typeface even without force.
        if (!refreshed && force) {
            mShouldRefreshTypeface = true;
        }
    }
}
