/*
 * Turns a floating button into a show/hide toggle for the keyboard service, using a hidden edit
 * text that slides into view and takes focus so the soft input can open. The activity registers
 * itself with RedrawInputMethodService, and that service's start/finish input callbacks show or
 * hide an overlay and lift the button above the keyboard or return it. Whether the button should
 * be visible is kept in fabShouldBeShown, which a visibility listener enforces after each show or
 * hide animation. A scroll-aware behavior is attached only while the button is enabled. onStart
 * finds the views that initializeOverlay and the keyboard methods rely on, so it must run first.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.CustomEditText;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.dialogs.WatchVideoRewardDialog;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.RedrawKeyboardSwitcher;
import com.dramerio.redrawkeyboard.utils.Compat;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.VisualUtils;

/**
 * A class where we can turn the Fab into a keyboard toggle button.
 * <p/>
 * extend this class instead of base activity.
 */
public abstract class KeyboardToggleActivity
        extends BaseActivity
implements RedrawInputMethodService.KeyboardListener {

    /**
     * The blur view.
     */
    private View                    mOverlay;

    /**
     * Is the overlay shown?
     */
    private boolean                 mOverlayIsShown;

    /**
     * The floating button to toggle the keyboard.
     */
    private FloatingActionButton    mToggleKeyboardButton;

    /**
     * The invisible edittext, used for auto-opening
     * the keyboard
     */
    private CustomEditText          mEditText;


    /**
     * Distance the edit text slides on show or hide, recomputed from the edit text's height on
     * each call.
     */
    private float transitionYDistance;
    /**
     * Desired fab visibility, set before every show or hide call so fabListener can undo an
     * animation that ends in the wrong state.
     */
    boolean fabShouldBeShown;


    /**
     * Runs when a show or hide animation ends: it reverses the result if it disagrees with
     * fabShouldBeShown, then syncs the icon and position with the keyboard state.
     */
    FloatingActionButton.OnVisibilityChangedListener fabListener =
            new FloatingActionButton.OnVisibilityChangedListener() {

                @Override
                public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);
                    if (!fabShouldBeShown) {
                        fab.hide();

                    }
                    checkIcon(fab);
                }

                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    if (fabShouldBeShown) {
                        fab.show();
                    }
                    checkIcon(fab);
                }

                // When the keyboard is down, the fab is returned to its recorded resting y. That y
                // stays NaN until createAnimation first records it, so nothing moves before the
                // first lift.
                void checkIcon(FloatingActionButton fab) {
                    if (isKeyboardVisible()) {
                        mToggleKeyboardIconHide = true;
                        fab.setImageResource(R.drawable.ic_keyboard_hide);
                    } else {
                        if (!Float.isNaN(mFabStartLocation)) {
                            fab.setY(mFabStartLocation);
                        }
                        mToggleKeyboardIconHide = false;
                        fab.setImageResource(R.drawable.ic_keyboard);
                    }
                }
            };

    /**
     * True while the fab shows the hide icon; protected so subclasses can read the toggle state.
     */
    protected boolean mToggleKeyboardIconHide = false;
    /**
     * NaN marks "not yet recorded"; createAnimation sets it from the fab's y on the first upward
     * move.
     */
    private float mFabStartLocation = Float.NaN;
    /**
     * Milliseconds, shared by every slide animation here. The hide runnable waits startDelay +
     * duration = 500 ms, which is when the slide-out ends.
     */
    private int startDelay = 50;
    private int duration = 450;

    private final Handler mEditTextHandler = new Handler();
    /**
     * Sets the edit text to GONE once its slide-out ends. showKeyboard removes any pending run so
     * a newly shown editor is not hidden by an old hide.
     */
    private final Runnable mHideEditTextRunnable = new Runnable() {
        @Override
        public void run() {
            mEditText.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // find the toggle button from the view
        mToggleKeyboardButton = (FloatingActionButton) this.findViewById(getToggleButtonId());

        // Layouts without the toggle button are tolerated, and every later use checks for null.
        if (mToggleKeyboardButton != null) {
            //add listener to show and hide the keyboard

            mToggleKeyboardButton.setOnClickListener(mListenerToggleButton);
            // The touch listener forwards each event and clears the pressed state after a long
            // press.
            mToggleKeyboardButton.setOnTouchListener(mListenerToggleButtonTouch);
            mToggleKeyboardButton.setOnLongClickListener(mListenerToggleButtonLongClick);
            Compat.setFabRippleColor(mToggleKeyboardButton);
            VisualUtils.setFloatingActionButtonColors(mToggleKeyboardButton);
            // Tints the icon with the fab primary color through SRC_IN.
            mToggleKeyboardButton.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.fabPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            Log.d("TAG", "toggle is null");
        }

        // the invisible edittext
        mEditText = (CustomEditText) this.findViewById(R.id.edit_text);

        // bring it to the front
        if (mEditText != null) {
            // Draws the edit text above its siblings. The next line puts a demo-mode boolean into
            // the editor's input extras, which Android passes to the input method in the editor
            // info.
            mEditText.bringToFront();
            // mark the editor as demo mode for the keyboard
            mEditText.getInputExtras(true).putBoolean("com.redrawkeyboard.DEMO_MODE", true);

        }

        // May be null. onStartInputView and onFinishInputView do nothing to the overlay or the fab
        // when it is missing.
        mOverlay = this.findViewById(R.id.overlay);
    }

    /**
     * Starts with the overlay and the edit text GONE and makes overlay clicks dismiss the
     * keyboard. It reads views found in onStart.
     */
    public void initializeOverlay() {
        mOverlayIsShown = false;
        if (mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
            mOverlay.setOnClickListener(mListenerOverlay);
            mEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the keyboard from staying open over another activity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // hide the keyboard
        hideKeyboard();
    }

    /**
     * Shows the keyboard by focusing the invisible edit text,
     * sliding it into view and requesting the soft input.
     */
    public void    showKeyboard ( )
    {
        //if it is already visible don't trigger again
        if ( this.isKeyboardVisible ( ) )
            return;

        // Clears two static flags on the keyboard switcher before each fresh show.
        RedrawKeyboardSwitcher.sIsFromKeyboardMenu = false;
        RedrawKeyboardSwitcher.sIsFromStickers = false;
        // On tablets the slide is twice the height. On phones it is height + height/5 using int
        // division: a height of 102 gives 102 + 20 = 122.
        if (this.getResources().getBoolean(R.bool.is_tablet_device)) {
            transitionYDistance = mEditText.getHeight() * 2;
        } else {
            transitionYDistance = mEditText.getHeight() + mEditText.getHeight() / 5;
        }
        // register our keyboard listener
        RedrawInputMethodService.addListener(this);

        // input and edittext check
        final InputMethodManager inputMgr = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEditText != null) {
            // make it visible to the user
            mEditTextHandler.removeCallbacks(mHideEditTextRunnable);
            // The editor starts one height above its laid-out spot and then slides down by
            // transitionYDistance. On a phone with height 100 it goes from -100 to +20.
            mEditText.setTranslationY(-mEditText.getHeight());
            mEditText.setVisibility(View.VISIBLE);
            // clear the editor
            mEditText.getText().clear();

            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            // Focus must be on the editor before showSoftInput, since the soft input opens for the
            // focused view.
            mEditText.requestFocus();
            mEditText.animate()
                    .setStartDelay(startDelay)
                    .setDuration(duration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .translationYBy(transitionYDistance);
            // finally
            inputMgr.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * Performs pretty much the reverse of
     * {@link #showKeyboard()}
     */
    public void hideKeyboard() {
        //only hide if keyboard is visible
        if (!this.isKeyboardVisible())
            return;

        // Runs only while the service reports the keyboard visible, so repeat calls do nothing.
        final InputMethodManager inputMgr = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEditText != null) {

            // Slides the editor out and schedules it to go GONE before focus and the soft input
            // are dropped.
            hideAnimationEditTextPreview();
            mEditText.clearFocus();
            // Uses the root view's window token, so the keyboard closes whichever view holds
            // focus.
            inputMgr.hideSoftInputFromWindow(this.getWindow().getDecorView()
                    .getRootView().getWindowToken(), 0);

        }
    }

    /**
     * Slides the editor up by the phone distance plus one height. With height 100 that is -(120 +
     * 100) = -220, taking a shown editor from +20 to -200. Any earlier pending GONE is then
     * replaced by a new one.
     */
    private void hideAnimationEditTextPreview() {
        transitionYDistance = mEditText.getHeight() + mEditText.getHeight() / 5;
        mEditText.animate()
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .translationYBy(-(transitionYDistance + mEditText.getHeight()));
        mEditTextHandler.removeCallbacks(mHideEditTextRunnable);
        mEditTextHandler.postDelayed(mHideEditTextRunnable, startDelay + duration);
    }

    /**
     * @return true if the keyboard is visible. False if otherwise.
     */
    public boolean isKeyboardVisible() {
        // Reads the service's static flag, not this activity's own state.
        return RedrawInputMethodService.isVisible();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus, for example to a dialog, closes the keyboard.
        if (!hasFocus)
            hideKeyboard();
    }

    /**
     * @return The overlay or the blur view.
     */
    public View getOverlay() {
        return mOverlay;
    }

    /**
     * Shows the overlay and moves the fab up when the keyboard
     * is up.
     */
    @Override
    public boolean onStartInputView() {


        // mOverlayIsShown makes repeated start callbacks lift the fab only once.
        if (mOverlay != null && !mOverlayIsShown) {
            mOverlayIsShown = true;
            if (mToggleKeyboardButton != null) {
                createAnimation(mToggleKeyboardButton, true);
            }

            mOverlay.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Removes the overlay once the input is complete
     */
    @Override
    public boolean onFinishInputView() {


        // Undoes onStartInputView only if that ran. It also slides the editor out, because the
        // keyboard can close without hideKeyboard being called.
        if (mOverlay != null && mOverlayIsShown) {
            mOverlayIsShown = false;
            if (mToggleKeyboardButton != null) {
                createAnimation(mToggleKeyboardButton, false);
                mToggleKeyboardButton.setImageResource(R.drawable.ic_keyboard);
            }
            mOverlay.setVisibility(View.GONE);
            hideAnimationEditTextPreview();
            mToggleKeyboardIconHide = false;
        }
        return true;
    }

    public void enableKeyboardFab() {
        showFab();
    }

    /**
     * Exceptions from hiding are printed and swallowed, so disabling never throws.
     */
    public void disableKeyboardFab() {
        try {
            hideFab();
            this.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set before show so fabListener's check sees the new intent.
     */
    private void showFab() {
        if (mToggleKeyboardButton != null) {
            fabShouldBeShown = true;
            mToggleKeyboardButton.show(fabListener);
            enableFabBehaviour();
        }
    }

    private void hideFab() {
        if (mToggleKeyboardButton != null) {
            fabShouldBeShown = false;
            mToggleKeyboardButton.hide(fabListener);
            disableFabBehaviour();
        }
    }

    /**
     * Without a behavior, scrolling no longer shows or hides the fab while it is disabled.
     */
    public void disableFabBehaviour() {
        if (mToggleKeyboardButton != null) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mToggleKeyboardButton.getLayoutParams();
            p.setBehavior(null);
            mToggleKeyboardButton.setLayoutParams(p);
        }
    }

    /**
     * Set while the fab button is long pressed, cleared on release.
     */
    private boolean isFabButtonLongPressed = false;

    private View.OnClickListener mListenerToggleButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks on a GONE fab are ignored.
            if (mToggleKeyboardButton.getVisibility() == View.GONE) return;
            if (KeyboardToggleActivity.this.isKeyboardVisible())
                KeyboardToggleActivity.this.hideKeyboard();
            else KeyboardToggleActivity.this.showKeyboard();
        }
    };

    private View.OnLongClickListener mListenerToggleButtonLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click toggles the keyboard.
            isFabButtonLongPressed = true;
            return true;
        }
    };

    private View.OnTouchListener mListenerToggleButtonTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Passes the event to the view itself for ripple and click handling. Returning false
            // lets normal dispatch continue.
            v.onTouchEvent(event);
            // Releasing after a long press clears the pressed look and resets the flag for the
            // next press.
            if (event.getAction() == MotionEvent.ACTION_UP && isFabButtonLongPressed) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mToggleKeyboardButton.setPressed(false);
                }
                isFabButtonLongPressed = false;
            }
            return false;
        }
    };
    /**
     * Tapping the overlay closes the keyboard. On the themes details screen, for the first
     * downloaded theme and with ads not disabled, it clears that flag and shows the reward dialog.
     */
    private View.OnClickListener mListenerOverlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardToggleActivity.this.hideKeyboard();
            if (RedrawPreferences.getInstance().isFirstDownloadedTheme()) {
               if (!RedrawPreferences.getInstance().areAdsDisabled()
                       && KeyboardToggleActivity.this instanceof DetailsActivityThemes) {
                // The 450 ms delay equals the slide duration used above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RedrawPreferences.getInstance().setFirstDownloadedTheme(false);
                        new WatchVideoRewardDialog().show(getFragmentManager(), "not_enough_coins");

                    }
                }, 450L);
               }

            }

        }
    };


    public void enableFabBehaviour() {
        // enable the behaviour
        if (mToggleKeyboardButton != null) {
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) mToggleKeyboardButton.getLayoutParams();
            // Restores scroll-driven show and hide while the fab is enabled.
            p.setBehavior(new ScrollAwareFABBehavior(this, null));
            mToggleKeyboardButton.setLayoutParams(p);
        }
    }

    /**
     * The fab's resting y is recorded on the first upward move, or again if the stored value is
     * below 1. The lift is the keyboard container height plus the fab height, or half the height
     * when the smallest width is 320 or less. For example, container 600, fab 56 and width 360
     * target start - 656.
     */
    private void createAnimation(View fab, boolean up) {
        if (fab.getVisibility() != View.VISIBLE) return;

        if (up && (Float.isNaN(mFabStartLocation) || mFabStartLocation < 1)) {
            mFabStartLocation = fab.getY();
        }
        // distance the fab moves to sit above the keyboard
        float keyBoardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight()
                + (ContextUtils.getSmallestWidth(this) <= (float) 320 ? (float) (fab.getHeight() / 2) : fab.getHeight());
        if (up)
             fab.animate()
                    .setStartDelay(startDelay)
                    .setDuration(duration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .y(mFabStartLocation - keyBoardHeight);
        else fab.animate()
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .y(mFabStartLocation);
    }


    /**
     * Reads the display size, then uses it to build the vertical translate animation that plays as
     * the fab is shown.
     */
    public void showFabDetailsTheme() {

        Point screenSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(screenSize);

        mToggleKeyboardButton.setAnimation(getDetailsShowAnimation(screenSize));
        mToggleKeyboardButton.show();
    }


    private Animation getDetailsShowAnimation(Point screenSize) {
        Animation animation =
                VisualUtils.getNewTranslateYAnimation(screenSize.y, 0, 200, 700, null);
        animation.setInterpolator(new DecelerateInterpolator(2.5f));
        return animation;
    }

    /**
     * Return the required Id for the fab button.
     *
     * @return the fab button id.
     */
    private int getToggleButtonId() {
        return R.id.button_toggle_keyboard;

    }

    /*Behavior for the fab: hides it on scroll down, shows it on scroll up*/
    public static class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

        /**
         * Constructor with context and attributes whose arguments are ignored.
         */
        public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        }

        @Override
        public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, final View directTargetChild, final View target, final int nestedScrollAxes, int type) {
            // Accepts any vertical nested scroll, so this behavior gets scroll callbacks.
            return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        }

        @Override
        public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, int type) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
            // A positive dyConsumed hides a visible fab and a negative one shows a hidden fab.
            // Zero leaves it unchanged.
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide();
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }
}
