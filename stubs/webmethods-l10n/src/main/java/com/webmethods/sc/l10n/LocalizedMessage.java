/*
 * Stand-in for com.webmethods.sc.l10n.LocalizedMessage, which is not served anywhere: finds the
 * message of a key in the resource bundle of the given base name and class loader and formats it
 * with java.text.MessageFormat.
 */
package com.webmethods.sc.l10n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedMessage {

    private final String key;
    private final Object[] args;
    private final String baseName;
    private final ClassLoader loader;

    public LocalizedMessage(String key, Object[] args, String baseName, ClassLoader loader) {
        this.key = key;
        this.args = args;
        this.baseName = baseName;
        this.loader = loader;
    }

    /**
     * @throws MissingResourceException when the bundle or the key is missing
     */
    public String getMessage(Locale locale) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        ClassLoader cl = loader == null ? LocalizedMessage.class.getClassLoader() : loader;
        String pattern = ResourceBundle.getBundle(baseName, l, cl).getString(key);
        return args == null || args.length == 0 ? pattern : new MessageFormat(pattern, l).format(args);
    }
}
