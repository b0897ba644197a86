/*
 * Stand-in for com.webmethods.sc.LocalizedMessage, which is not served anywhere: the same localized
 * message as com.webmethods.sc.l10n.LocalizedMessage (the key's text in the resource bundle of the
 * given base name and class loader, formatted with java.text.MessageFormat), under the name the
 * management layer's l10n.Resources uses.
 */
package com.webmethods.sc;

public class LocalizedMessage extends com.webmethods.sc.l10n.LocalizedMessage {

    public LocalizedMessage(String key, Object[] args, String baseName, ClassLoader loader) {
        super(key, args, baseName, loader);
    }
}
