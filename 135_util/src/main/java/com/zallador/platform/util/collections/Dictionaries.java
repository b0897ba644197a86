package com.zallador.platform.util.collections;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Dictionaries {
	private Dictionaries() {
		// Nothing to do
	}

	/**
	 * Creates a shallow copy of the given dictionary.
	 *
	 * @param src
	 *            the source
	 * @return the created copy
	 */
	public static <K, V> Dictionary<K, V> copy(Dictionary<K, V> src) {
		// The copy is always a Hashtable, whatever the source's type; keys and values are shared
		// with the source, not cloned.
		Dictionary<K, V> dest = new Hashtable<K, V>();
		Enumeration<K> keys = src.keys();
		while (keys.hasMoreElements()) {
			K key = keys.nextElement();
			V val = src.get(key);
			dest.put(key, val);
		}
		return dest;
	}
}
