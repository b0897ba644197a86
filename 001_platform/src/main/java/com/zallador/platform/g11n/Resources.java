package com.zallador.platform.g11n;

import com.zallador.platform.slf4j.LoggerFactory;
import com.webmethods.sc.l10n.LocalizedMessage;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Matcher;

public class Resources {

	public static final String MESSAGE_BUNDLE_BASE_NAME = "OSGI-INF/l10n/messages";

	private static final String EXPLANATION_SUFFIX = "_EXPL";
	private static final String ACTION_SUFFIX = "_ACTION";

	/**
	 * Retrieve language dependent message with substituted parameters.
	 * 
	 * @param key
	 *            the key to retrieve the language dependent message.
	 * @param args
	 *            the message arguments for positional substitution according
	 *            {@link java.text.MessageFormat}.
	 * @param locale
	 *            the Locale in which to message should be rendered.
	 * @param resourceLoader
	 *            the resource loader to access a bundle with given locale.
	 * @return the language dependent message or for a missing resource bundle entry
	 *         the key in the format '!key!'.
	 */
	public static String getMessage(String key, Object args[], Locale locale, ClassLoader resourceLoader) {
		// Brackets are stripped only when the whole key matches, so "[ABC0001]" becomes "ABC0001";
		// any other key is looked up as given.
		Matcher messageKeyMatcher = LoggerFactory.DEFAULT_KEY_PATTERN.matcher(key);
		if (messageKeyMatcher.matches()) {
			key = key.replaceAll("[\\[\\]]", "");
		}
		try {
			LocalizedMessage localizedMessage = new LocalizedMessage(key, args, MESSAGE_BUNDLE_BASE_NAME, resourceLoader);
			return localizedMessage.getMessage(locale);
		} catch (MissingResourceException e) {
			// A missing bundle or entry yields the key wrapped in exclamation marks, after
			// stripping, instead of an exception.
			return '!' + key + '!';
		}
	}

	public static String getMessage(ClassLoader resourceLoader, String key, Object... args) {
		return getMessage(key, args, null, resourceLoader);
	}

	public static String getExplanation(ClassLoader classLoader, String key, Object... args) {
		// Brackets are stripped before the suffix is added, so "[ABC0001]" becomes "ABC0001_EXPL".
		String explanationkey = (LoggerFactory.DEFAULT_KEY_PATTERN.matcher(key).matches() ? key.replaceAll("[\\[\\]]", "") : key) + EXPLANATION_SUFFIX;
		return getMessage(explanationkey, args, null, classLoader);
	}

	public static String getAction(ClassLoader classLoader, String key, Object... args) {
		String actionKey = (LoggerFactory.DEFAULT_KEY_PATTERN.matcher(key).matches() ? key.replaceAll("[\\[\\]]", "") : key) + ACTION_SUFFIX;
		return getMessage(actionKey, args, null, classLoader);
	}

}
