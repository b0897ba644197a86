/*
 * Wraps an slf4j Logger so that a message consisting only of a key such as "[ABC0001]" is logged
 * with the bundle text for that key appended. Each logging method checks the level (and marker)
 * first, passes the format through resolveMsg, then hands the resolved format plus the original
 * arguments to the wrapped logger, which still performs its own {} substitution. resolveMsg asks
 * findResourceLoader which class loader holds the bundle, preferring a Class among the last two
 * arguments over the loader given at construction, and looks the text up through
 * Resources.getMessage. Formats that do not fully match the pattern pass through unchanged.
 */
package com.zallador.platform.slf4j.internal;

import com.zallador.platform.g11n.Resources;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Logger extension to enrich simple logging methods by resolving identifiers and appending the according messages.
 * It handles simple resolution only, positional substitution occurs in slf4j.
 */
public final class ExtLogger implements Logger {

	/**
	 * Receives every call after resolution; all level checks are delegated to it, so this wrapper
	 * adds no filtering of its own.
	 */
	private final Logger logger;
	/**
	 * Fallback loader for bundle lookups when no Class sits among the last two arguments.
	 */
	private final ClassLoader resourceLoader;
	/**
	 * Must match the whole format and expose the key in group 1, which resolveMsg reads; with the
	 * default pattern "[ABC0001]" yields "ABC0001".
	 */
	private final Pattern keyPattern;

	/**
	 * All three arguments are required; a null logger, pattern or loader throws
	 * NullPointerException here rather than on the first log call.
	 */
	public ExtLogger(Logger logger, Pattern keyPattern, ClassLoader resoruceLoader) {
		this.logger = Objects.requireNonNull(logger);
		this.keyPattern = Objects.requireNonNull(keyPattern);
		this.resourceLoader = Objects.requireNonNull(resoruceLoader);
	}

	@Override
	public String getName() {
		return logger.getName();
	}

	/* =========================================
	 * delegates
	 * ========================================= */

	@Override
	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	@Override
	public boolean isErrorEnabled(Marker marker) {
		return logger.isErrorEnabled(marker);
	}

	@Override
	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	@Override
	public boolean isWarnEnabled(Marker marker) {
		return logger.isWarnEnabled(marker);
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	@Override
	public boolean isInfoEnabled(Marker marker) {
		return logger.isInfoEnabled(marker);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public boolean isDebugEnabled(Marker marker) {
		return logger.isDebugEnabled(marker);
	}

	@Override
	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	@Override
	public boolean isTraceEnabled(Marker marker) {
		return logger.isTraceEnabled(marker);
	}

	/* =========================================
	 * error logging
	 * ========================================= */

	@Override
	public void error(String msg) {
		// Checking the level first skips the bundle lookup in resolveMsg when the message would be
		// discarded anyway.
		if (isErrorEnabled()) {
			logger.error(resolveMsg(msg));
		}
	}

	@Override
	public void error(String msg, Object arg) {
		if (isErrorEnabled()) {
			// The argument goes both to resolveMsg, for bundle-text parameters and the loader
			// choice, and to slf4j, which fills any {} placeholders in the resolved string.
			logger.error(resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void error(String msg, Object... args) {
		if (isErrorEnabled()) {
			// The array is passed as is, so findResourceLoader sees the caller's real last
			// elements rather than a one-element wrapper.
			logger.error(resolveMsg(msg, args), args);
		}
	}

	@Override
	public void error(String msg, Throwable trace) {
		if (isErrorEnabled()) {
			// No arguments reach resolveMsg here, so the key text is looked up with the
			// construction-time loader and the Throwable is never inspected as a Class source.
			logger.error(resolveMsg(msg), trace);
		}
	}

	@Override
	public void error(String msg, Object arg1, Object arg2) {
		if (isErrorEnabled()) {
			logger.error(resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void error(Marker marker, String msg) {
		if (isErrorEnabled(marker)) {
			// Marker variants test the level with the marker, so a marker-specific filter in the
			// wrapped logger also prevents the lookup.
			logger.error(marker, resolveMsg(msg));
		}
	}

	@Override
	public void error(Marker marker, String msg, Object arg) {
		if (isErrorEnabled(marker)) {
			logger.error(marker, resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void error(Marker marker, String msg, Object arg1, Object arg2) {
		if (isErrorEnabled(marker)) {
			logger.error(marker, resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void error(Marker marker, String msg, Object... args) {
		if (isErrorEnabled(marker)) {
			logger.error(marker, resolveMsg(msg, args), args);
		}
	}

	@Override
	public void error(Marker marker, String msg, Throwable trace) {
		if (isErrorEnabled(marker)) {
			logger.error(marker, resolveMsg(msg), trace);
		}
	}

	/* =========================================
	 * warn logging
	 * ========================================= */

	@Override
	public void warn(String msg) {
		if (isWarnEnabled()) {
			logger.warn(resolveMsg(msg));
		}
	}

	@Override
	public void warn(String msg, Object arg) {
		if (isWarnEnabled()) {
			logger.warn(resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void warn(String msg, Object arg1, Object arg2) {
		if (isWarnEnabled()) {
			// The two values become a two-element array in resolveMsg, so either of them may be
			// the Class that selects the loader.
			logger.warn(resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void warn(String msg, Object... args) {
		if (isWarnEnabled()) {
			logger.warn(resolveMsg(msg, args), args);
		}
	}

	@Override
	public void warn(String msg, Throwable trace) {
		if (isWarnEnabled()) {
			logger.warn(resolveMsg(msg), trace);
		}
	}

	@Override
	public void warn(Marker marker, String msg) {
		if (isWarnEnabled(marker)) {
			logger.warn(marker, resolveMsg(msg));
		}
	}

	@Override
	public void warn(Marker marker, String msg, Object arg) {
		if (isWarnEnabled(marker)) {
			logger.warn(marker, resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void warn(Marker marker, String msg, Object arg1, Object arg2) {
		if (isWarnEnabled(marker)) {
			logger.warn(marker, resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void warn(Marker marker, String msg, Object... args) {
		if (isWarnEnabled(marker)) {
			logger.warn(marker, resolveMsg(msg, args), args);
		}
	}

	@Override
	public void warn(Marker marker, String msg, Throwable trace) {
		if (isWarnEnabled(marker)) {
			logger.warn(marker, resolveMsg(msg), trace);
		}
	}

	/* =========================================
	 * info logging
	 * ========================================= */

	@Override
	public void info(String msg) {
		if (isInfoEnabled()) {
			logger.info(resolveMsg(msg));
		}
	}

	@Override
	public void info(String msg, Object arg) {
		if (isInfoEnabled()) {
			logger.info(resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void info(String msg, Object... args) {
		if (isInfoEnabled()) {
			logger.info(resolveMsg(msg, args), args);
		}
	}

	@Override
	public void info(String msg, Object arg1, Object arg2) {
		if (isInfoEnabled()) {
			logger.info(resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void info(String msg, Throwable trace) {
		if (isInfoEnabled()) {
			logger.info(resolveMsg(msg), trace);
		}
	}

	@Override
	public void info(Marker marker, String msg) {
		if (isInfoEnabled(marker)) {
			logger.info(marker, resolveMsg(msg));
		}
	}

	@Override
	public void info(Marker marker, String msg, Object arg) {
		if (isInfoEnabled(marker)) {
			logger.info(marker, resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void info(Marker marker, String msg, Object... args) {
		if (isInfoEnabled(marker)) {
			logger.info(marker, resolveMsg(msg, args), args);
		}
	}

	@Override
	public void info(Marker marker, String msg, Object arg1, Object arg2) {
		if (isInfoEnabled(marker)) {
			logger.info(marker, resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void info(Marker marker, String msg, Throwable trace) {
		if (isInfoEnabled(marker)) {
			logger.info(marker, resolveMsg(msg), trace);
		}
	}

	/* =========================================
	 * debug logging
	 * ========================================= */

	@Override
	public void debug(String msg) {
		if (isDebugEnabled()) {
			// With the default pattern, debug("[ABC0001]") logs "[ABC0001] " followed by the
			// bundle text, or "[ABC0001] !ABC0001!" when the bundle has no such entry.
			logger.debug(resolveMsg(msg));
		}
	}

	@Override
	public void debug(String msg, Object arg) {
		if (isDebugEnabled()) {
			logger.debug(resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void debug(String msg, Object... args) {
		if (isDebugEnabled()) {
			logger.debug(resolveMsg(msg, args), args);
		}
	}

	@Override
	public void debug(String msg, Object arg1, Object arg2) {
		if (isDebugEnabled()) {
			logger.debug(resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void debug(String msg, Throwable trace) {
		if (isDebugEnabled()) {
			logger.debug(resolveMsg(msg), trace);
		}
	}

	@Override
	public void debug(Marker marker, String msg) {
		if (isDebugEnabled(marker)) {
			logger.debug(marker, resolveMsg(msg));
		}
	}

	@Override
	public void debug(Marker marker, String msg, Object arg) {
		if (isDebugEnabled(marker)) {
			logger.debug(marker, resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void debug(Marker marker, String msg, Object... args) {
		if (isDebugEnabled(marker)) {
			logger.debug(marker, resolveMsg(msg, args), args);
		}
	}

	@Override
	public void debug(Marker marker, String msg, Throwable trace) {
		if (isDebugEnabled(marker)) {
			logger.debug(marker, resolveMsg(msg), trace);
		}
	}

	@Override
	public void debug(Marker marker, String msg, Object arg1, Object arg2) {
		if (isDebugEnabled(marker)) {
			logger.debug(marker, resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	/* =========================================
	 * trace logging
	 * ========================================= */

	@Override
	public void trace(String msg) {
		if (isTraceEnabled()) {
			logger.trace(resolveMsg(msg));
		}
	}

	@Override
	public void trace(String msg, Object arg) {
		if (isTraceEnabled()) {
			logger.trace(resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void trace(String msg, Object... args) {
		if (isTraceEnabled()) {
			logger.trace(resolveMsg(msg, args), args);
		}
	}

	@Override
	public void trace(String msg, Throwable trace) {
		if (isTraceEnabled()) {
			logger.trace(resolveMsg(msg), trace);
		}
	}

	@Override
	public void trace(Marker marker, String msg) {
		if (isTraceEnabled(marker)) {
			logger.trace(marker, resolveMsg(msg));
		}
	}

	@Override
	public void trace(String msg, Object arg1, Object arg2) {
		if (isTraceEnabled()) {
			logger.trace(resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void trace(Marker marker, String msg, Object arg) {
		if (isTraceEnabled(marker)) {
			logger.trace(marker, resolveMsg(msg, arg), arg);
		}
	}

	@Override
	public void trace(Marker marker, String msg, Object... args) {
		if (isTraceEnabled(marker)) {
			logger.trace(marker, resolveMsg(msg, args), args);
		}
	}

	@Override
	public void trace(Marker marker, String msg, Object arg1, Object arg2) {
		if (isTraceEnabled(marker)) {
			logger.trace(marker, resolveMsg(msg, arg1, arg2), arg1, arg2);
		}
	}

	@Override
	public void trace(Marker marker, String msg, Throwable trace) {
		if (isTraceEnabled(marker)) {
			logger.trace(marker, resolveMsg(msg), trace);
		}
	}

	/* =========================================
	 * helper
	 * ========================================= */
	
	private String resolveMsg(String format, Object... args) {
		// matches() requires the whole format to fit, so "see [ABC0001]" or a key followed by {}
		// placeholders is logged unchanged.
		Matcher keyMatch = keyPattern.matcher(format);
		if (!keyMatch.matches()) {
			return format;
		}
		// With the default pattern the group holds the key without brackets, so it no longer
		// matches that pattern and Resources.getMessage strips nothing further.
		String key = keyMatch.group(1);
		
		// The loader is chosen per call, so one logger can resolve keys from the bundles of
		// different modules.
		ClassLoader loader = findResourceLoader(args);
		// Resources.getMessage returns "!key!" when the entry is missing, so an unresolved key
		// still shows up in the log as "!ABC0001!".
		String msg = Resources.getMessage(loader, key, args);
		// The original key stays at the front of the line, separated by one space from the
		// resolved text.
		return format + ' ' + msg;
	}

	private ClassLoader findResourceLoader(Object[] args) {
		// An empty array, as from the single-string and Throwable overloads, falls through both
		// checks to the default loader.
		int argsLen = args.length;
		// class expected as last arg
		if (argsLen >= 1 && args[argsLen - 1] instanceof Class) {
			// A trailing Class is also passed on to slf4j as an ordinary argument; with no
			// matching {} placeholder it is ignored there.
			return ((Class<?>)args[argsLen - 1]).getClassLoader();
		}
		// it can be before the exceptions aka. two last args
		if (argsLen >= 2) { 
			// slf4j treats a Throwable in the last argument position as the exception, so callers
			// put the Class just before it; {value, Foo.class, ex} selects Foo's loader.
			if (args[argsLen - 2] instanceof Class) {
				return ((Class<?>)args[argsLen - 2]).getClassLoader();
			}
		}
		// Used when neither of the last two arguments is a Class; a Class further forward in the
		// array is not searched.
		return resourceLoader;
	}	
	
}
