/*
 * Creates slf4j loggers wrapped in ExtLogger so that key-only messages such as "[ABC0001]" get
 * their bundle text appended.
 */
package com.zallador.platform.slf4j;

import com.zallador.platform.slf4j.internal.ExtLogger;

import java.util.regex.Pattern;

import org.slf4j.Logger;

public class LoggerFactory {

	public static final Pattern DEFAULT_KEY_PATTERN = Pattern.compile("^\\[([A-Z]{3}[A-Z]{0,4}[0-9]{4})\\]$");

	public static Logger getLogger(Class<?> clazz) {
		Logger logger = org.slf4j.LoggerFactory.getLogger(clazz);
		ClassLoader resouceLoader = clazz.getClassLoader();
		return new ExtLogger(logger, DEFAULT_KEY_PATTERN, resouceLoader);
	}

	public static Logger getLogger(String name, String keyPattern, ClassLoader resourceLoader) {
		Logger logger = org.slf4j.LoggerFactory.getLogger(name);
		// A null or empty pattern falls back to the default; a custom one needs capturing group 1,
		// which ExtLogger reads as the key.
		Pattern keys = keyPattern == null || keyPattern.isEmpty() ? DEFAULT_KEY_PATTERN : Pattern.compile(keyPattern);
		return new ExtLogger(logger, keys, resourceLoader);
	}

}
