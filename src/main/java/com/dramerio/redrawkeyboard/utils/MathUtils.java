/*
 * Stateless numeric helpers for clamping, linear interpolation, range mapping and bounded random
 * integers.
 */
package com.dramerio.redrawkeyboard.utils;

import java.util.Random;

public class MathUtils {

    public static int clamp(int value, int min, int max) {
        // When min exceeds max, min wins: clamp(5, 10, 0) takes min(0, 5) = 0, then max(10, 0) =
        // 10.
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float lerp(float start, float stop, float amount) {
        // amount is not clamped, so lerp(0, 10, 1.5f) gives 15.
        return start + (stop - start) * amount;
    }

    /**
     * The result is truncated to a whole number, e.g. lerp(10, 20, 0.25f) gives 12.
     */
    public static int lerp(int start, int stop, float amount) {
        return (int) (start + (stop - start) * amount);
    }

    /**
     * Maps value from the range inFrom..inTo onto outFrom..outTo, e.g. 50 in 0..100 onto 0..1
     * gives 0.5.
     */
    public static float normalizeValue(float value, float outFrom, float outTo, float inFrom, float inTo) {
        // Equal inFrom and inTo divide by zero, giving infinity or NaN as float division does.
        return outFrom + (value - inFrom) * (outTo - outFrom) / (inTo - inFrom);
    }

    /**
     * Both bounds are included, e.g. min 3 and max 15 can return 3 and 15.
     */
    public static int getRandomInt(Random random, int min, int maxInclusive) {
        // For 3..15 the bound is nextInt(13), giving 0..12 before min is added; a bound of zero or
        // below makes nextInt throw.
        return min + random.nextInt(maxInclusive - min + 1);
    }
}
