package com.zallador.platform.management.util;

import java.util.Arrays;

/**
 * Comparison helpers that take null arguments without throwing.
 */
public class EqualityTools {

  /**
   * Checks identity. Unlike nullAgnosticEquals, two nulls give false.
   */
  public static <T> boolean isSameObject(T o1, T o2) {
    if ((null == o1) || (null == o2)) {
      return false;
    }
    return (o1 == o2);
  }

  /**
   * Needs the exact same runtime class, so a subclass instance and a superclass instance give
   * false. Any null gives false.
   */
  public static <T> boolean isSameClass(T o1, T o2) {
    if ((null == o1) || (null == o2)) {
      return false;
    }
    return (o1.getClass() == o2.getClass());
  }

  /**
   * Tests 2 objects for equality in a null agnostic manner.
   * <p>
   * Typically : o1.equals(o2) does not work if o1 is null but o2 not. This is overcome.
   * 
   * @param o1
   *          First object, (can be null).
   * @param o2
   *          Second object, (can be null).
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static <T> boolean nullAgnosticEquals(T o1, T o2) {
    // Null o1 with non-null o2 gives false without calling equals. Non-null o1 with null o2 relies
    // on o1.equals(null), which is false under the equals contract.
    return ((null == o1) && (null == o2)) || ((null != o1) && o1.equals(o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(Object[] o1, Object[] o2) {
    // deepEquals compares nested arrays by content, so {{1}} equals {{1}}.
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.deepEquals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(boolean[] o1, boolean[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(byte[] o1, byte[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(short[] o1, short[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(char[] o1, char[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(int[] o1, int[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(long[] o1, long[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(float[] o1, float[] o2) {
    // Arrays.equals compares floats by bit pattern: NaN equals NaN, and 0.0f differs from -0.0f.
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }

  /**
   * @see #nullAgnosticEquals(Object, Object)
   * @param o1
   * @param o2
   * @return true : o1 equals o2, false : o1 does not equal o2
   */
  public static boolean nullAgnosticEquals(double[] o1, double[] o2) {
    return ((null == o1) && (null == o2)) || ((null != o1) && Arrays.equals(o1, o2));
  }
}
