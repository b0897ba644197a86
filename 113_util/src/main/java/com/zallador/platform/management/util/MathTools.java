/*
 * Absolute-value helpers that throw instead of returning a negative result for MIN_VALUE.
 */
package com.zallador.platform.management.util;

public final class MathTools {

    private MathTools() {
        // do not instantiate, utility class
    }

    public static int safeAbs(final int value) {
        // Math.abs(Integer.MIN_VALUE) overflows back to MIN_VALUE.
        if (Integer.MIN_VALUE == value) {
            throw new IllegalArgumentException();
        }
        return Math.abs(value);
    }

    public static long safeAbs(final long value) {
        if (Long.MIN_VALUE == value) {
            throw new IllegalArgumentException();
        }
        return Math.abs(value);
    }

}
