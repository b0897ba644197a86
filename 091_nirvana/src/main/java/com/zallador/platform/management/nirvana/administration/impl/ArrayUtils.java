package com.zallador.platform.management.nirvana.administration.impl;

import java.util.Arrays;

/**
 * Text of the array values of event properties, as shown with snooped events: the elements in
 * order, comma separated, in brackets.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static String booleanArrayAsString(boolean[] array) { return Arrays.toString(array); }

    public static String byteArrayAsString(byte[] array) { return Arrays.toString(array); }

    public static String charArrayAsString(char[] array) { return Arrays.toString(array); }

    public static String doubleArrayAsString(double[] array) { return Arrays.toString(array); }

    public static String floatArrayAsString(float[] array) { return Arrays.toString(array); }

    public static String intArrayAsString(int[] array) { return Arrays.toString(array); }

    public static String longArrayAsString(long[] array) { return Arrays.toString(array); }

    public static String shortArrayAsString(short[] array) { return Arrays.toString(array); }

    public static String stringArrayAsString(String[] array) { return Arrays.toString(array); }
}
