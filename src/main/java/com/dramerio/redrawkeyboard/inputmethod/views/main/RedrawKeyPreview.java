/*
 * Renders one key's preview popup, a framed label, and shows or hides it either through animators
 * loaded from resources or at once. show() and hide() drive the inner PreviewAnimators, which
 * builds a fresh animator per call. ShowAnimatorListener and HideAnimatorListener forward animator
 * start and end events to the single PreviewAnimationListener. The immediate paths call that
 * listener's start and finish methods back to back, so the listener sees the same event pairs
 * either way. A view inflated from a layout must contain a TextView with id label.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

/**
 * A view that renders the preview of a {@link Key}. It handles rendering of the key preview
 * and shows and hides it with animations.
 */
public class RedrawKeyPreview extends FrameLayout {
    /**
     * Static, so the animators of every preview share these two instances: show eases out and hide
     * eases in.
     */
    private static final Interpolator SHOW_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator HIDE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Each show or hide produces a start call followed by a finish call, whether animated or
     * immediate.
     */
    public interface PreviewAnimationListener {

        void onStartedShowAnimation(RedrawKeyPreview previewView);

        void onFinishedShowAnimation(RedrawKeyPreview previewView);

        void onStartedHideAnimation(RedrawKeyPreview previewView);

        void onFinishedHideAnimation(RedrawKeyPreview previewView);
    }

    private final PreviewAnimators mAnimators = new PreviewAnimators();
    private TextView mLabel;
    private PreviewAnimationListener mAnimationListener;

    /**
     * Set by setKey and read back by the listener, which uses it to track which key this view is
     * showing.
     */
    private Key mKey;

    public RedrawKeyPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * attachToRoot is false, so the parent only supplies layout parameters and the caller must add
     * the view itself.
     */
    public static RedrawKeyPreview inflate(final Context context, final ViewGroup previews) {
        return (RedrawKeyPreview) LayoutInflater.from(context).inflate(
                R.layout.kbd_key_preview, previews, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fails fast here so that the label setters below can use mLabel without null checks.
        mLabel = (TextView) findViewById(R.id.label);
        if (mLabel == null)
            throw new RuntimeException();
    }

    public void setAnimationListener(final PreviewAnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setKeyboardTheme(final KeyboardThemeResources theme) {
        // A theme without a preview background leaves both the background and the label color
        // unchanged; theme itself must be non-null.
        final Drawable keyLabelBackgroundDrawable = theme.keyPreview.background;
        if (keyLabelBackgroundDrawable != null) {
            // newDrawable gives this view its own drawable instance, so its bounds do not clash
            // with other views using the same theme drawable.
            Compat.setViewBackgroundDrawable(this, theme.keyPreview.background.getConstantState().newDrawable());
            mLabel.setTextColor(theme.keyPreview.labelColor);
        }
        invalidate();
    }

    public void setLabelTextSize(float textSize) {
        // The size is in raw pixels, not scaled units.
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTypeface(Typeface typeface) {
        mLabel.setTypeface(typeface);
    }

    public Key getKey() {
        return mKey;
    }

    public void setKey(final Key key) {
        mKey = key;
        mLabel.setText(key.getLabel());
    }

    /**
     * Any running animator is replaced. With no listener set, the immediate branch does nothing at
     * all.
     */
    public void show(final boolean withAnimation) {
        if (withAnimation) {
            mAnimators.show();
        } else if (mAnimationListener != null) {
            mAnimators.stop();
            mAnimationListener.onStartedShowAnimation(this);
            mAnimationListener.onFinishedShowAnimation(this);
        }
    }

    public void hide(final boolean withAnimation) {
        if (withAnimation) {
            mAnimators.hide();
        } else if (mAnimationListener != null) {
            mAnimators.stop();
            mAnimationListener.onStartedHideAnimation(this);
            mAnimationListener.onFinishedHideAnimation(this);
        }
    }

    /**
     * Owns the current show and hide animators. It is also an animator listener itself, registered
     * only on the show animator, so that a hide can be chained after a show.
     */
    private class PreviewAnimators extends AnimatorListenerAdapter {
        private Animator mShowAnimator;
        private Animator mHideAnimator;

        private final Animator.AnimatorListener mShowAnimatorListener = new ShowAnimatorListener();
        private final Animator.AnimatorListener mHideAnimatorListener = new HideAnimatorListener();

        public void show() {
            // Stopping first keeps at most one animator from this pair driving the view.
            stop();
            mShowAnimator = createShowAnimator();
            mShowAnimator.start();
        }

        public void hide() {
            stop();
            mHideAnimator = createHideAnimator();
            // Let a running show animation finish before the hide animation starts
            if (mShowAnimator != null && mShowAnimator.isRunning())
                mShowAnimator.addListener(this);
            else
                mHideAnimator.start();
        }

        /**
         * Listeners are removed before cancel, so the end callback that cancel fires reaches
         * neither mAnimationListener nor the hide chain. Clearing the target also drops the
         * animator's reference to this view.
         */
        public void stop() {
            if (mShowAnimator != null) {
                mShowAnimator.removeAllListeners();
                mShowAnimator.setTarget(null);
                mShowAnimator.cancel();
            }
            if (mHideAnimator != null) {
                mHideAnimator.removeAllListeners();
                mHideAnimator.setTarget(null);
                mHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(final Animator animator) {
            // Only the show animator ever gets this adapter as a listener, so any other animator
            // arriving here is treated as a state error.
            if (animator == mShowAnimator)
                mHideAnimator.start();
            else
                throw new IllegalStateException();
        }

        private Animator createShowAnimator() {
            // Each call loads a new animator from the resource, so no animator is reused after
            // stop() has cleared its target.
            final Animator showAnimator = AnimatorInflater.loadAnimator(
                    getContext(), R.animator.kbd_key_preview_show);
            showAnimator.setTarget(RedrawKeyPreview.this);
            showAnimator.setInterpolator(SHOW_INTERPOLATOR);
            showAnimator.addListener(mShowAnimatorListener);
            return showAnimator;
        }

        private Animator createHideAnimator() {
            final Animator hideAnimator = AnimatorInflater.loadAnimator(
                    getContext(), R.animator.kbd_key_preview_hide);
            hideAnimator.setTarget(RedrawKeyPreview.this);
            hideAnimator.setInterpolator(HIDE_INTERPOLATOR);
            hideAnimator.addListener(mHideAnimatorListener);
            return hideAnimator;
        }
    }

    private class ShowAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(final Animator animation) {
            // The listener is read when the callback fires, so a listener set during an animation
            // still receives its end event.
            if (mAnimationListener != null)
                mAnimationListener.onStartedShowAnimation(RedrawKeyPreview.this);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (mAnimationListener != null)
                mAnimationListener.onFinishedShowAnimation(RedrawKeyPreview.this);
        }
    }

    private class HideAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(final Animator animation) {
            if (mAnimationListener != null)
                mAnimationListener.onStartedHideAnimation(RedrawKeyPreview.this);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            if (mAnimationListener != null)
                mAnimationListener.onFinishedHideAnimation(RedrawKeyPreview.this);
        }
    }
}
