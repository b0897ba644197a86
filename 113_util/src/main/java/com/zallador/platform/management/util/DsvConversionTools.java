/*
 * Helpers for building delimiter-separated text: appendValue adds a value and its separator, and
 * removeTrailingDelimiter drops the last one.
 */
package com.zallador.platform.management.util;

public class DsvConversionTools {

    public static void appendValue(StringBuilder values, Object value, char separator) {
        if (values != null) {
            // A null builder is ignored, and a null value is written as an empty string.
            values.append(getObjectValue(value));
            values.append(separator);
        }
    }

    public static String getObjectValue(Object o) {
        String result = "";
        if (null != o) {
            result = String.valueOf(o);
        }
        return result;
    }

    public static void removeTrailingDelimiter(StringBuilder stringBuilder) {
        // An empty builder is left as it is. Exactly one character is removed, which matches the
        // single-char separator.
        if (0 < stringBuilder.length()) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
    }

}
