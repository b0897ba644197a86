package com.zallador.platform.management.common;

import java.util.regex.Pattern;

/**
 * A collection of General Utility String methods for general global usage in the Platform Manager feature
 */
public final class StringTools {

    private StringTools() {
        // this is an utility class with a set of String utility methods. It should not be instantiated
    }

    /**
     * A null key throws NullPointerException.
     */
    public static boolean isWildcard(final String key) {
        return key.contains(Constants.ASTERISK);
    }

    /**
     * Matches the query value against the given value, where each asterisk stands for any run of lookup characters.
     */
    public static boolean matches(final String value, final String queryValue) {
        // Only asterisks are translated, so other regex metacharacters in value still act as
        // regex. The whole query value must match.
        final Pattern pattern = Pattern.compile(value.replace(Constants.ASTERISK, Constants.SPI_LOOKUP_REGEX), Pattern.DOTALL);
        return pattern.matcher(queryValue).matches();
    }
}
