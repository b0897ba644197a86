package com.zallador.platform.util.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility that builds a {@link Map} from key-value entries.
 *
 * @param <K>
 *            the map key type
 * @param <V>
 *            the map value type
 * @param <R>
 *            the build result
 */
public abstract class EntryBuilder<K, V, R> {
	public static <K, V> EntryBuilder<K, V, Map<K, V>> map() {
		return map(new HashMap<K, V>());
	}

	/**
	 * The builder writes into the given map itself, so build() returns that same instance, and
	 * later put calls still change it.
	 */
	public static <K, V> EntryBuilder<K, V, Map<K, V>> map(final Map<K, V> store) {
		return new EntryBuilder<K, V, Map<K, V>>(store) {
			@Override
			protected Map<K, V> toResult(Map<K, V> store) {
				return store;
			}
		};
	}

	private final Map<K, V> store;

	protected EntryBuilder(Map<K, V> store) {
		this.store = store;
	}

	public EntryBuilder<K, V, R> put(K key, V val) {
		store.put(key, val);
		return this;
	}

	public R build() {
		return toResult(store);
	}

	/**
	 * Turns the filled store into the result; called on every build().
	 */
	protected abstract R toResult(Map<K, V> store);
}
