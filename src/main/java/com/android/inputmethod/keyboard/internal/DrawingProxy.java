/*
 * Callbacks a keyboard view implements so pointer trackers can ask it to show pressed keys, key
 * previews, more keys panels, sliding previews and gesture trails without holding the view itself.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MoreKeysPanel;
import com.android.inputmethod.keyboard.PointerTracker;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * What a keyboard view draws for its pointer trackers.
 */
public interface DrawingProxy {
    /**
     * @param withPreview true to show the key preview as well
     */
    void onKeyPressed(@Nonnull Key key, boolean withPreview);

    /**
     * @param withAnimation true to dismiss the key preview with its animation
     */
    void onKeyReleased(@Nonnull Key key, boolean withAnimation);

    /**
     * Opens the more keys panel of the key; null if the key has none.
     */
    @Nullable
    MoreKeysPanel showMoreKeysKeyboard(@Nonnull Key key, @Nonnull PointerTracker tracker);

    void startWhileTypingAnimation(int fadeInOrOut);

    /**
     * Unlike the other tracker callbacks, the tracker here is annotated as nullable.
     */
    void showSlidingKeyInputPreview(@Nullable PointerTracker tracker);

    /**
     * Draws the tracker's gesture trail, or clears it once the tracker left its gesture.
     */
    void showGestureTrail(@Nonnull PointerTracker tracker, boolean showsFloatingPreviewText);

    void dismissGestureFloatingPreviewTextWithoutDelay();
}
