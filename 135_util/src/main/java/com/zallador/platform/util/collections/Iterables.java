package com.zallador.platform.util.collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A library of utility functions on {@link Iterable}s.
 *
 */
public class Iterables {

	/**
	 * Converts an array of <code>long</code> to a list of their <code>Long</code> counterparts.
	 */
	public static List<Long> list(long... array) {
		// A null array gives an immutable empty list; otherwise the list has a fixed size and is
		// backed by the boxed copy.
		return array != null ? Arrays.asList(boxArray(array)) : Collections.<Long> emptyList();
	}

	/**
	 * Converts an array of <code>long</code> to an array of their <code>Long</code> counterparts.
	 */
	public static Long[] boxArray(long[] ids) {
		// A null input yields an empty array, so the loop never reads ids.
		Long[] res = new Long[ids != null ? ids.length : 0];
		for (int i = 0; i < res.length; i++) {
			res[i] = ids[i];
		}
		return res;
	}

	/**
	 * Converts an array of <code>Long</code> to an array of their <code>long</code> counterparts.
	 */
	public static long[] unboxArray(Long[] ids) {
		// A null input yields an empty array; a null element inside ids throws
		// NullPointerException when unboxed.
		long[] res = new long[ids != null ? ids.length : 0];
		for (int i = 0; i < res.length; i++) {
			res[i] = ids[i];
		}
		return res;
	}

	/**
	 * Converts an array of <code>int</code> to a list of their <code>Integer</code> counterparts.
	 */
	public static List<Integer> list(int... array) {
		return array != null ? Arrays.asList(boxArray(array)) : Collections.<Integer> emptyList();
	}

	/**
	 * Converts an array of <code>int</code> to an array of their <code>Integer</code> counterparts.
	 */
	public static Integer[] boxArray(int[] ids) {
		Integer[] res = new Integer[ids != null ? ids.length : 0];
		for (int i = 0; i < res.length; i++) {
			res[i] = ids[i];
		}
		return res;
	}

	/**
	 * Converts an array of <code>Integer</code> to an array of their <code>int</code> counterparts.
	 */
	public static int[] unboxArray(Integer[] ids) {
		// A null input yields an empty array; a null element throws NullPointerException when
		// unboxed.
		int[] res = new int[ids != null ? ids.length : 0];
		for (int i = 0; i < res.length; i++) {
			res[i] = ids[i];
		}
		return res;
	}

	/**
	 * Converts the given array to a {@link List}.
	 */
	public static <T> List<T> list(T... array) {
		// The list is backed by the given array, so set() writes through to it and the size is
		// fixed.
		return array != null ? Arrays.asList(array) : Collections.<T> emptyList();
	}
}
