package com.zallador.platform.migration;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The migration messages (ids in NLSConstants), from com/zallador/platform/migration/l10n/messages.properties.
 */
public class Messages {

	public static final String BUNDLE_NAME = "com.zallador.platform.migration.l10n.messages";

	public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static boolean isMessageResolvable(String key) {
		return key != null && RESOURCE_BUNDLE.containsKey(key);
	}

	/** The text of the message, "!key!" when there is none. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/** The text of the message with its {n} placeholders filled. */
	public static String getMessage(String key, Object... params) {
		String text = getString(key);
		return params == null || params.length == 0 ? text : MessageFormat.format(text, params);
	}
}
