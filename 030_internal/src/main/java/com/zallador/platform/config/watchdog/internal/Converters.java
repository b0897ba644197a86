/*
 * Static helpers that coerce loosely typed configuration values to long and boolean, format a
 * configuration's name for logs, and adapt between arrays, lists, maps and dictionaries for
 * ConfigurationAdmin calls.
 */
package com.zallador.platform.config.watchdog.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;

import org.osgi.service.cm.Configuration;

public class Converters {
	private Converters() {
	}

	public static long toLong(Object object) {
		if (!(object instanceof Number) && !(object instanceof String)) {
			throw new IllegalArgumentException("Invalid long value " + object);
		}
		// Parses the printed form, so Integer 5 and "5" both give 5, while Double 1.5 prints as
		// "1.5" and throws NumberFormatException.
		return Long.valueOf(object.toString());
	}

	public static boolean toBoolean(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof Boolean) {
			return ((Boolean) object).booleanValue();
		}

		// We accept booleans in a simplified way
		String str = object.toString();
		// Case-insensitive after trimming: " TRUE " gives true, and any other text such as "yes"
		// gives false.
		return str != null && Boolean.valueOf(str.trim());
	}

	public static String configName(Configuration conf) {
		String pid = conf.getPid();
		String factoryPid = conf.getFactoryPid();
		return factoryPid != null ? factoryPid + " (" + pid + ")" : pid;
	}

	public static <T> List<T> list(T[] array) {
		return array != null ? Arrays.asList(array) : Collections.emptyList();
	}

	public static <K, V> Dictionary<K, V> copy(Map<K, V> from, Dictionary<K, V> to) {
		for (Map.Entry<K, V> e : from.entrySet()) {
			K key = e.getKey();
			V val = e.getValue();
			to.put(key, val);
		}
		return to;
	}
}
