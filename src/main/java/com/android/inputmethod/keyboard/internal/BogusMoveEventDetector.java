/*
 * Holds one static threshold derived from the display size and compares squared move distances
 * against it, so no square root is taken per event. init must run before isSuddenMove; until then
 * the threshold is 0.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Some touch panels report a phantom jump of a finger as one move event. A move longer than a
 * quarter of the screen diagonal between two events is taken for such a jump.
 */
public final class BogusMoveEventDetector {
    private static final float SUDDEN_MOVE_RATIO = 0.25f;
    private static int sSuddenMoveDistanceSquared;

    private BogusMoveEventDetector() {}

    public static void init(final Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();
        final float suddenMoveDistance =
                (float) Math.hypot(dm.widthPixels, dm.heightPixels) * SUDDEN_MOVE_RATIO;
        // Example: a 1080 x 1920 display has a diagonal of about 2203 px; a quarter of that is
        // about 551 px, stored squared as about 303300.
        sSuddenMoveDistanceSquared = (int) (suddenMoveDistance * suddenMoveDistance);
    }

    public static boolean isSuddenMove(final int dx, final int dy) {
        // With that threshold, a move of dx 400 and dy 400 gives 320000, so it counts as sudden.
        return dx * dx + dy * dy > sSuddenMoveDistanceSquared;
    }
}
