/*
 * Converts raw property values into typed ones: a key is looked up, a present value goes through a
 * mapper, and the required variant rejects a missing result.
 */
package com.zallador.platform.executor.cron.internal;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Generic converters for properties.
 */
public class Converters {
	public static final Function<Object, String> TO_STRING = Objects::toString;
	/**
	 * Parses the toString form, so both Integer 500 and the text "500" give 500L; other text
	 * throws NumberFormatException.
	 */
	public static final Function<Object, Long> TO_LONG = TO_STRING.andThen(Long::parseLong);

	public static <K, V, T> T computeOptional(Map<? extends K, ? extends V> props, K key, Function<? super V, ? extends T> mapper) {
		V val = props.get(key);
		return val != null ? mapper.apply(val) : null;
	}

	public static <K, V, T> T computeRequired(Map<? extends K, ? extends V> props, K key, Function<? super V, ? extends T> mapper) {
		// Throws NullPointerException naming the key when the value is absent or maps to null.
		return Objects.requireNonNull(computeOptional(props, key, mapper), String.format("Property '%s' is required", key));
	}
}
