package com.zallador.platform.management.remote.core.monitoring.converters;

import com.zallador.platform.management.util.converters.DelimiterCharacterEncoder;
import com.zallador.platform.management.util.converters.DelimiterConverter;

/**
 * Static class that holds known CSV or TSV converters for LastMonitoringState.
 *
 */
public final class BasicMonitoringStateConverters {
    /**
     * The constructor is private because only the shared converter constants are meant to exist.
     */
    private BasicMonitoringStateConverters() {
    }

    private static final char COMMA = ',';
    private static final char TAB = '\t';

    /**
     * CSV Converter for LastMonitoringState. Escape double quotes by doubling
     * them. Quote entire text if it contains a comma: COMMA, a double quote or a line break
     */
    public static final DelimiterConverter CSV_CONVERTER = new BasicMonitoringStateDelimiterConverter(
            COMMA, new DelimiterCharacterEncoder() {
                private static final char QUOTE = '"';
                // This is a one-character string holding a double quote. It is the search text
                // that gets replaced by DOUBLE_ESC_QUOTE.
                private static final String ESCAPED_QUOTE = "\"";
                // replacement string which shall escape double quotes
                private static final String DOUBLE_ESC_QUOTE = "\"\"";

                @Override
                public String encode(String value) {
                    // The value must not be null; containsChar calls indexOf on it.
                    String result = value;
                    // Quotes are doubled before the value is wrapped, so the enclosing quotes are
                    // not doubled. For example, a"b,c becomes "a""b,c".
                    if (containsChar(result, QUOTE)) {
                        result = result.replace(ESCAPED_QUOTE, DOUBLE_ESC_QUOTE);
                    }
                    // A comma, a double quote or a line break triggers enclosing quotes, so doubled
                    // quotes are always inside a quoted field.
                    if (containsChar(result, COMMA) || containsChar(value, QUOTE)
                            || containsChar(value, '\n') || containsChar(value, '\r')) {
                        StringBuilder escapedString = new StringBuilder(String.valueOf(QUOTE));
                        escapedString.append(result);
                        escapedString.append(QUOTE);
                        result = escapedString.toString();
                    }
                    return result;
                }
            });

    /**
     * A TSV Converter for LastMonitoringState. It replaces a TAB character
     * present in the text with a space.
     */
    public static final DelimiterConverter TSV_CONVERTER = new BasicMonitoringStateDelimiterConverter(
            TAB, new DelimiterCharacterEncoder() {
                @Override
                public String encode(String value) {
                    String result = value;
                    // TSV has no quoting, so tabs are replaced by spaces. For example, "a\tb"
                    // becomes "a b". A null value throws NullPointerException.
                    if (containsChar(result, TAB)) {
                        result = result.replace(TAB, ' ');
                    }
                    return result;
                }
            });

    private static boolean containsChar(String value, char character) {
        return value.indexOf(character) > -1;
    }
}
