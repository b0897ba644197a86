package com.zallador.platform.management.util.converters;

/**
 * Holds some predefined converters
 */
public final class Converters {

    private static final char COMMA = ',';

    private static final char TAB = '\t';

    /**
     * Comma separated values converter.
     * Headers and attributes will be separated by comma
     */
    public static final DelimiterConverter CSV_CONVERTER = new BaseDelimiterConverter(COMMA, new DelimiterCharacterEncoder() {
		private static final char QUOTE = '"';
		private static final String ESCAPED_QUOTE = "\"";
		private static final String DOUBLE_ESCAPED_QUOTE = ESCAPED_QUOTE + ESCAPED_QUOTE;

        @Override
        public String encode(String value) {

			// Embedded quotes are doubled first, e.g. a"b becomes a""b, so the wrapping quotes
			// added below are not doubled.
			if (containsChar(value, QUOTE)) {
				//double escape
				value = value.replace(ESCAPED_QUOTE, DOUBLE_ESCAPED_QUOTE);
			}
			// Values containing a comma, quote or line break are wrapped in quotes, e.g. a,b becomes "a,b".
			if (containsChar(value, COMMA) || containsChar(value, QUOTE)
					|| containsChar(value, '\n') || containsChar(value, '\r')) {
				//escape the entire value
				StringBuilder escapedString = new StringBuilder(String.valueOf(QUOTE));
				escapedString.append(value);
				escapedString.append(QUOTE);
				value = escapedString.toString();
			}
            return value;
        }
    });

    /**
     * Tab separated values converter.
     */
	public static final DelimiterConverter TSV_CONVERTER = new BaseDelimiterConverter(TAB, new DelimiterCharacterEncoder() {
        @Override
        public String encode(String value) {
            // Simple implementation. It just replaces the tabs with spaces.
            if (containsChar(value, TAB)) {
                // Tabs turn into spaces, so the original tabs cannot be recovered from the output.
                return value.replace(TAB, ' ');
            } else {
                return value;
            }
        }
    });

	private static boolean containsChar(String value, char ch) {
		return value.indexOf(ch) > -1;
	}
}
