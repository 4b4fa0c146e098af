/*
 * Static helpers for an Android UI: long snackbars on the activity's content view, circular reveal
 * animations that show or hide a view, vertical translate animations, a set of Material dialogs,
 * and small display helpers. The reveal path uses the framework ViewAnimationUtils on Lollipop and
 * newer. Below that it uses the io.codetail support animator and adapts the caller's
 * AnimatorListenerAdapter to the support listener interface. Nothing is stored between calls; the
 * only shared values are the two transition durations used by the show and hide shortcuts. Dialog
 * helpers either build and show a MaterialDialog at once, or show fragment dialogs through the
 * activity's fragment manager.
 */
package com.dramerio.redrawkeyboard.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.dialogs.NoVideoAvailableDialog;
import com.dramerio.redrawkeyboard.app.dialogs.NotEnoughCoinsDialog;

import io.codetail.animation.SupportAnimator;

public class VisualUtils {

    //region ENTER/EXIT ANIMATION DURATIONS
    public static final int TRANSITION_ANIMATION_TIME_ENTER = 270; //ms
    /**
     * Hide reveals run shorter than show reveals: 195 ms against 270 ms.
     */
    public static final int TRANSITION_ANIMATION_TIME_EXIT = 195; //ms

    //endregion


    //region SNACKBAR

    public static void makeTextSnackbar(Activity activity, CharSequence message) {
        // With a null listener no action button is added, so this shows a plain message.
        makeTextSnackbar(activity, message, null, null);
    }

    /**
     * Adds an action only when a listener is given, and a null action text becomes an empty label.
     * Does nothing at all when newTextSnackbar returns null.
     */
    public static void makeTextSnackbar(Activity activity, CharSequence message, String action, View.OnClickListener listener) {
        Snackbar snackbar = newTextSnackbar(activity, message);
        if(snackbar == null) return;

        if(listener != null) {
            snackbar.setAction(action != null ? action : "", listener);
        }

        snackbar.show();
    }

    /**
     * Returns an unshown LENGTH_LONG snackbar anchored to android.R.id.content, with orange action
     * text and the dark primary background. Returns null when the activity or its content view is
     * missing, so callers must check the result before calling show.
     */
    public static Snackbar newTextSnackbar(Activity activity, CharSequence message) {
        if(activity == null) return null;
        // Checked before Snackbar.make so the anchor view passed to it is never null.
        if(activity.findViewById(android.R.id.content) == null) return null;

        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.redraw_color_orange));
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(), R.color.colorPrimaryDark));

        return snackbar;
    }

    //endregion


    //region REVEAL ANIMATIONS

    public static boolean animateRevealShow(View viewRoot, AnimatorListenerAdapter listener) {
        // Uses TRANSITION_ANIMATION_TIME_ENTER; returns false without animating if the view is not
        // attached to a window.
        return animateReveal(viewRoot, listener, true, TRANSITION_ANIMATION_TIME_ENTER);
    }


    public static boolean animateRevealHide(View viewRoot, AnimatorListenerAdapter listener) {
        return animateReveal(viewRoot, listener, false, TRANSITION_ANIMATION_TIME_EXIT);
    }


    public static boolean animateReveal(View viewRoot, AnimatorListenerAdapter listener, boolean show, int duration) {
        // The origin 0,0 is not negative, so it is not replaced by the center; the reveal grows
        // from or shrinks toward the top-left corner.
        return animateReveal(viewRoot, listener, show, 0, 0, duration);
    }


    /**
     * Returns false, with no visibility change, when Compat reports the view detached. Otherwise
     * it returns true, both when the animation starts and when the fallback in the catch runs
     * instead.
     */
    public static boolean animateReveal(final View viewRoot, final AnimatorListenerAdapter listener, boolean show, int cx, int cy, long duration) {
        if(!Compat.isAttachedToWindow(viewRoot)) return false;

        int w = viewRoot.getWidth();
        int h =viewRoot.getHeight();
        int cx_ = (w / 2);
        int cy_ = (h / 2);
        // The radius is half the diagonal, and doubling it makes the circle reach every corner
        // from any origin inside the view. Example: a 300x400 view gives cx_=150, cy_=200 and
        // hypo=250, so the circle spans 0 to 500, the full diagonal.
        float hypo = (float)Math.hypot(cx_, cy_);
        // negative coordinates fall back to the view center
        cx = cx < 0 ? cx_ : cx;
        cy = cy < 0 ? cy_ : cy;


        // Lollipop and newer use the framework circular reveal; older versions use the io.codetail
        // support reveal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim;
            if(show) {
                anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, 0, hypo * 2);
                anim.setInterpolator(new AccelerateInterpolator());
            } else {
                anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, hypo * 2, 0);
                anim.setInterpolator(new DecelerateInterpolator());
                // For a hide, the view becomes INVISIBLE only when the shrink ends, so it stays
                // drawn while the circle closes.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        viewRoot.setVisibility(View.INVISIBLE);
                    }
                });
            }

            if(listener != null) {
                anim.addListener(listener);
            }
            // A duration of zero or less keeps the animator's default duration.
            if(duration > 0) {
                anim.setDuration(duration);
            }
            // Set before start so a show reveal is drawn from its first frame; for a hide the end
            // listener switches the view back to INVISIBLE.
            viewRoot.setVisibility(View.VISIBLE);
            anim.start();
        } else {

            // Any exception thrown while building or starting the support animator skips the
            // animation and goes to the catch below.
            try {

                SupportAnimator animator;
                if (show) {
                    animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, 0, hypo * 2);
                    animator.setInterpolator(new AccelerateInterpolator());
                } else {
                    animator = io.codetail.animation.ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, hypo * 2, 0);
                    animator.setInterpolator(new DecelerateInterpolator());

                    animator.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            viewRoot.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }
                    });

                }

                if(listener != null) {
                    // Bridges the support listener's no-argument callbacks to the caller's
                    // adapter, passing null as the Animator, so caller listeners must not rely on
                    // that argument.
                    animator.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {
                            listener.onAnimationStart(null);
                        }

                        @Override
                        public void onAnimationEnd() {
                            listener.onAnimationEnd(null);
                        }

                        @Override
                        public void onAnimationCancel() {
                            listener.onAnimationCancel(null);
                        }

                        @Override
                        public void onAnimationRepeat() {
                            listener.onAnimationRepeat(null);
                        }
                    });
                }

                if(duration > 0) {
                    // The support animator takes an int duration, so the long value is narrowed
                    // here.
                    animator.setDuration((int) duration);
                }
                viewRoot.setVisibility(View.VISIBLE);
                animator.start();
            } catch (Exception e) {
                if (!show) {
                    viewRoot.setVisibility(View.INVISIBLE);
                }
                viewRoot.setVisibility(View.VISIBLE);

                // The caller still gets onAnimationStart at once and onAnimationEnd 200 ms later,
                // posted through a Handler on the current thread's Looper, so its flow goes on as
                // if an animation had run.
                if(listener != null){
                    listener.onAnimationStart(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAnimationEnd(null);
                        }
                    }, 200);
                }
            }
        }

        return true;
    }

    //endregion


    //region TRANSLATE ANIMATIONS

    public static TranslateAnimation getNewTranslateYAnimation(float yStart, float yEnd, long startoffset, long duration, Animation.AnimationListener listener) {
        // Only the Y axis moves, and X stays 0 at both ends. A negative offset or duration leaves
        // the animation's default, so passing -1 skips that setting, while 0 is applied.
        TranslateAnimation animation = new TranslateAnimation(0, 0, yStart, yEnd);
        if(startoffset >= 0) {
            animation.setStartOffset(startoffset);
        }
        if(duration >= 0) {
            animation.setDuration(duration);
        }
        if(listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    //endregion


    //region DIALOGS

    public static void showDialogConfirmExit(final Activity activity, String title, String content) {
        showDialogConfirmExit(activity, title, content, null, null);
    }

    /**
     * Back press and outside touch are disabled, so the dialog closes only through a button.
     * Confirm dismisses, finishes the activity and then runs actionPositive. Cancel dismisses and
     * runs actionNegative. Either runnable may be null.
     */
    public static void showDialogConfirmExit(final Activity activity, String title, String content, final Runnable actionPositive, final Runnable actionNegative) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(activity.getString(R.string.generic_confirm))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        activity.finish();
                        if (actionPositive != null)
                            actionPositive.run();
                    }
                })
                .negativeText(activity.getString(R.string.generic_cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (actionNegative != null)
                            actionNegative.run();
                    }
                })
                .build()
                .show();
    }

    /**
     * Takes a plain Context and adds no callback beyond dismissing on OK.
     */
    public static void showDialogNetworkError(final Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.network_error_dialog_title)
                .content(context.getString(R.string.network_error_dialog_content))
                .positiveText(context.getString(R.string.generic_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    public static void showDialogNoVideoRewardAvailable(final Activity activity) {
        // Any exception thrown while showing the fragment dialog is swallowed here, unlike
        // showDialogNotEnoughCoins, which lets exceptions propagate.
        try {
            new NoVideoAvailableDialog().show(activity.getFragmentManager(), "no_video_available");
        } catch (Exception e) {
            // failures showing the dialog are ignored
        }
    }

    public static void showDialogNotEnoughCoins(final Activity activity) {
        new NotEnoughCoinsDialog().show(activity.getFragmentManager(), "not_enough_coins");
    }

    /**
     * When purchases is zero or negative no dialog appears and run executes at once. Otherwise the
     * custom layout must contain TextViews text_purchases_value and text_purchases_start, filled
     * with the count and purchaseText. Confirm calls run, and cancel dismisses.
     */
    public static void showDialogConfirmPurchase(Context context, int laoyoutResourceId, int purchases, String purchaseText, final Runnable run) {
        if (purchases > 0) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .customView(laoyoutResourceId, false)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText(context.getString(R.string.generic_confirm))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            run.run();
                        }
                    })
                    .negativeText(context.getString(R.string.generic_cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build()
                    ;

            ((TextView) dialog.findViewById(R.id.text_purchases_value)).setText(String.valueOf(purchases));
            ((TextView) dialog.findViewById(R.id.text_purchases_start)).setText(purchaseText);

            // The count and text are written into the built dialog's views before show, so they
            // are filled when it first appears.
            dialog.show();
        } else {
            run.run();
        }
    }

    /**
     * Non-cancelable dialog with a single confirm button and no callback.
     */
    public static void showDialogInform(Context context, int dialogLayoutId, String title) {
        new MaterialDialog.Builder(context)
                    .title(title)
                    .customView(dialogLayoutId, false)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText(context.getString(R.string.generic_confirm))
                    .show();
    }

    /**
     * run is invoked once from every dismissal: the positive button, back press and outside
     * touch.
     */
    public static void showDialogConfirmDisclaimer(Context context, int dialogLayoutId, String title, final Runnable run) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(dialogLayoutId, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .positiveText(context.getString(R.string.generic_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The positive callback does nothing itself; run is wired only to the dismiss
                    // listener.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        run.run();
                    }
                })
                .build()
                ;

        // If the layout has an ImageView with id enable_animation_view, its drawable must be an
        // AnimationDrawable. The drawable is started before the dialog shows.
        ImageView enableAnimationView = (ImageView) dialog.getCustomView().findViewById(R.id.enable_animation_view);
        if (enableAnimationView != null) {
            AnimationDrawable drawable = (AnimationDrawable) enableAnimationView.getDrawable();
            drawable.start();
        }

        dialog.show();
    }

    //endregion


    //region MISC

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setFloatingActionButtonColors(FloatingActionButton fab) {
        setFloatingActionButtonColors(fab, ContextCompat.getColor(fab.getContext(), R.color.fabAccent));
    }

    public static void setFloatingActionButtonColors(FloatingActionButton fab, int color) {
        // A single empty state set matches every state, so the button has the same tint whether
        // pressed, focused or disabled.
        int[][] states = new int[][] {
                new int[] {}
        };

        int[] colors = new int[] {
                color
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        fab.setBackgroundTintList(colorStateList);
    }

    public static boolean isLargeDevice(Context context) {
        // Reads the default display's metrics, so the result depends on orientation. A reported
        // 1080x1800 counts as large, but 1800x1080 does not because its height is below 1700.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // A missing window service reads as not large.
        if(wm == null) {
            return false;
        }

        Display display = wm.getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);
        int widthPixels = mDisplayMetrics.widthPixels;
        int heightPixels = mDisplayMetrics.heightPixels;

        if(widthPixels >= 1000 && heightPixels >= 1700) {
            return true;
        }

        return false;
    }

    //endregion


}
