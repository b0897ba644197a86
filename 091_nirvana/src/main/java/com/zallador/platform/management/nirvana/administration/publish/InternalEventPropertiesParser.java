/*
 * Parses the colon-separated text form of event properties, where each entry reads name=type
 * value, as in "count=int 5:tags=string[] [a,b]". doParse splits on unescaped colons. Each entry
 * is cut at its first equals sign, its type is found by prefix, and the rest goes to the parent's
 * add methods, with array values given as bracketed, comma-separated lists. Escaped colons and
 * commas survive the splits and are unescaped later, because shouldUnescapeStringsAndChars returns
 * true.
 */
package com.zallador.platform.management.nirvana.administration.publish;

import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;

public class InternalEventPropertiesParser extends AbstractPropertiesParser {

	public InternalEventPropertiesParser(final String propertiesString) {
		super(propertiesString);
	}

	@Override
	protected void doParse(final String propertiesString) throws NirvanaSPMException {
		// split on colons that are not escaped with a backslash
		final String[] propertyLines = propertiesString.split("(?<!\\\\)\\:");
		for (final String property : propertyLines) {
			parseProperty(property);
		}
	}

	@Override
	protected boolean shouldUnescapeStringsAndChars() {
		return true;
	}

	/**
	 * Cutting at the first '=' lets values contain '=' but not names. An entry without one is
	 * rejected, including the empty entry produced by a leading or doubled colon.
	 */
	private void parseProperty(final String property) throws NirvanaSPMException {
		final int equalsSignPos = property.indexOf('=');
		if (equalsSignPos == -1) {
			throw new NirvanaSPMException("NUMSPME0343", new Object[] { property }, this);
		}
		final String propertyName = property.substring(0, equalsSignPos);
		final String propertyTypeAndValue = property.substring(equalsSignPos + 1);

		final PropertyType propertyType = getPropertyType(propertyTypeAndValue);
		validatePropertyType(propertyType);

		// Skips the type name and the single space that getPropertyType required after it. Any
		// further spaces are trimmed by the value parsers.
		final String propertyValue = propertyTypeAndValue.substring(propertyType.toString().length() + 1);

		if (propertyType.isSimpleType()) {
			addSimpleProperty(propertyName, propertyType, propertyValue);
		} else {
			addArrayProperty(propertyName, propertyType, parseArray(propertyValue));
		}
	}

	/**
	 * A match needs the type name followed by a space, ignoring case, so "INT 5" matches INT.
	 * "int[] 1" does not match INT and instead matches INT_ARRAY.
	 */
	private PropertyType getPropertyType(final String propertyTypeAndValue) {
		for (final PropertyType supportedType : PropertyType.values()) {
			if (startsWith(propertyTypeAndValue, supportedType.toString() + " ", true)) {
				return supportedType;
			}
		}
		return null;
	}

	/**
	 * Brackets are optional, and "[]" or a blank value gives an empty array. Elements are not
	 * trimmed here; the element parsers do that.
	 */
	private String[] parseArray(final String value) {
		final String trimmedValue = removeArrayStringBrackets(value);
		if (trimmedValue.isEmpty()) {
			return new String[0];
		}
		// split on commas that are not escaped with a backslash
		return trimmedValue.split("(?<!\\\\)\\,");
	}

	private String removeArrayStringBrackets(final String value) {
		String newValue = value.trim();
		if (newValue.startsWith("[") && newValue.endsWith("]")) {
			newValue = newValue.substring(1, newValue.length() - 1).trim();
		}
		return newValue;
	}

	/**
	 * A prefix test that tolerates nulls: two nulls count as a match and one null as a mismatch.
	 * Otherwise it compares the first prefix.length() characters, optionally ignoring case.
	 */
	private static boolean startsWith(final String str, final String prefix, final boolean ignoreCase) {
		if (str == null || prefix == null) {
			return str == null && prefix == null;
		}
		if (prefix.length() > str.length()) {
			return false;
		}
		return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

}
