/*
 * Builds a display name by placing the parent path in front of the product name, with '/'
 * separators replaced by " | ". For language packs it appends "LP" and the English display name of
 * the locale.
 */
package com.zallador.platform.management.util;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;

public class DisplayNameBuilder {

    public static final String DISPLAY_NAME_DELIMITER = " | ";

    public static final String DELIMITER_INSTALLER = "/";

    public static final String LP_SUFFIX = "LP";

    public static final String LP_SEPARATOR = "_LP_";

    public static final String LANGUAGE_PACK_PREFIX = "LanguagePack_";

    public static final String LOCALE_PREFIX = "locale";

    public static String getDisplayName(String productDisplayName, String parentId, String productId) {
        // With no usable parent (null, empty or just "/") the product name is returned unchanged.
        if (parentId == null || parentId.isEmpty() || DELIMITER_INSTALLER.equals(parentId)) {
            return productDisplayName;
        }
        if (parentId.startsWith(DELIMITER_INSTALLER)) {
            parentId = parentId.replaceFirst(DELIMITER_INSTALLER, "");
        }
        // Example: parentId "/A/B" with product "P" first becomes "A/B", then "A | B", and the
        // result is "A | B | P".
        parentId = parentId.replace(DELIMITER_INSTALLER, DISPLAY_NAME_DELIMITER);
        // Example: productId "X_LP_de_DE" gives split[1] "de_DE", so "P" becomes "P | LP German
        // (Germany)". Only the text after the first "_LP_" is used, and LocaleUtils rejects text
        // that is not in locale form.
        if (productId.contains(LP_SEPARATOR)) {
            productDisplayName = String.format("%s%s%s", productDisplayName, DISPLAY_NAME_DELIMITER, LP_SUFFIX);
            String[] split = productId.split(LP_SEPARATOR);
            if (split.length > 1) {
                String langAndCountry = split[1];
                Locale locale = LocaleUtils.toLocale(langAndCountry);
                productDisplayName = String.format("%s %s", productDisplayName, locale.getDisplayName(Locale.US));
            }
        }
        return String.format("%s%s%s", parentId, DISPLAY_NAME_DELIMITER, productDisplayName);

    }

    public static String getLpDisplayName(String productDisplayName, String parentId, String langAndCountry) {
        if (parentId == null || parentId.isEmpty() || DELIMITER_INSTALLER.equals(parentId)) {
            return productDisplayName;
        }
        if (parentId.startsWith(DELIMITER_INSTALLER)) {
            parentId = parentId.replaceFirst(DELIMITER_INSTALLER, "");
        }
        parentId = parentId.replace(DELIMITER_INSTALLER, DISPLAY_NAME_DELIMITER);
        // "LP" is always appended here; the locale name follows only when langAndCountry is not
        // null.
        productDisplayName = String.format("%s%s%s", productDisplayName, DISPLAY_NAME_DELIMITER, LP_SUFFIX);
        if (langAndCountry != null) {
            Locale locale = LocaleUtils.toLocale(langAndCountry);
            productDisplayName = String.format("%s %s", productDisplayName, locale.getDisplayName(Locale.US));
        }
        return String.format("%s%s%s", parentId, DISPLAY_NAME_DELIMITER, productDisplayName);
    }

}
