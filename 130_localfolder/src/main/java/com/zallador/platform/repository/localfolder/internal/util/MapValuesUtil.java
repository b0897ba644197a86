/*
 * Static helpers that look up a key in a map, transform the value with a mapper, and return null
 * or throw when no value results.
 */
package com.zallador.platform.repository.localfolder.internal.util;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public final class MapValuesUtil {
    private MapValuesUtil() {
        throw new AssertionError();
    }

    public static <K, V, T> T applyOnOptionalValue(Map<? extends K, ? extends V> map, K key, Function<? super V, ? extends T> mapperFunction) {
        // Null comes back when the key is missing, its value is null, or the mapper returns null.
        return Optional.ofNullable(map.get(key)).map(mapperFunction).orElse(null);
    }

    public static <K, V, T> T applyOnRequiredValue(Map<? extends K, ? extends V> map, K key, Function<? super V, ? extends T> mapperFunction) {
        // Throws NullPointerException with a message naming the key in each of those null cases.
        return Objects.requireNonNull(applyOnOptionalValue(map, key, mapperFunction), String.format("Configuration property '%s' is required", key));
    }
}
