/*
 * Turns a text description of typed event properties into an nEventProperties object, converting
 * each value to the named Java primitive, String or array type. A caller builds a subclass with
 * the raw string, calls parse, then reads the result with getEventProperties; before parse runs,
 * that getter returns null. parse creates a fresh properties object and, for non-empty input,
 * hands the string to the subclass's doParse, which splits it into name, type and value pieces and
 * calls addSimpleProperty or addArrayProperty. Through shouldUnescapeStringsAndChars the subclass
 * also decides whether backslash-escaped colons and commas in string and char values are
 * unescaped.
 */
package com.zallador.platform.management.nirvana.administration.publish;

import com.pcbsys.nirvana.client.nEventProperties;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;

public abstract class AbstractPropertiesParser {

	/**
	 * Each constant pairs the lower-case type name used in the input with whether it holds a
	 * single value. The array types take a list of values instead. toString returns that name, and
	 * subclasses match it against the input.
	 */
	protected enum PropertyType {
		INT("int", true), BYTE("byte", true), LONG("long", true), SHORT("short", true), FLOAT("float", true), DOUBLE("double", true), BOOLEAN("boolean", true), CHAR("char", true), STRING("string", true), INT_ARRAY("int[]", false), BYTE_ARRAY("byte[]", false), LONG_ARRAY("long[]", false), SHORT_ARRAY("short[]", false), FLOAT_ARRAY("float[]", false), DOUBLE_ARRAY("double[]", false), BOOLEAN_ARRAY("boolean[]", false), CHAR_ARRAY("char[]", false), STRING_ARRAY("string[]", false);

		private String typeName;
		private boolean simpleType;

		PropertyType(final String typeName, final boolean simpleType) {
			this.typeName = typeName;
			this.simpleType = simpleType;
		}

		public boolean isSimpleType() {
			return simpleType;
		}

		@Override
		public String toString() {
			return typeName;
		}
	}

	/**
	 * Set only by parse, and each call replaces it, so properties from an earlier parse are not
	 * carried over.
	 */
	private nEventProperties properties;
	private String propertiesString;

	public AbstractPropertiesParser(final String propertiesString) {
		this.propertiesString = propertiesString;
	}

	/**
	 * An empty input string yields an empty properties object rather than an error. The
	 * constructor's string must not be null, since isEmpty is called on it here.
	 */
	public void parse() throws NirvanaSPMException {
		properties = new nEventProperties();
		if (!propertiesString.isEmpty()) {
			doParse(propertiesString);
		}
	}

	public nEventProperties getEventProperties() {
		return properties;
	}

	protected abstract void doParse(String propertiesString) throws NirvanaSPMException;

	protected abstract boolean shouldUnescapeStringsAndChars();

	/**
	 * Subclasses return null from their type lookup when the name matches no constant. This check
	 * turns that into a NirvanaSPMException, so later code can use the type without a null check.
	 */
	protected void validatePropertyType(final PropertyType propertyType) throws NirvanaSPMException {
		if (propertyType == null) {
			throw new NirvanaSPMException("NUMSPME0342", this);
		}
	}

	/**
	 * Dispatches on the type to the matching parser and stores the result under the given name.
	 * Array types match no branch and add nothing, so callers use isSimpleType to send them to
	 * addArrayProperty instead.
	 */
	protected void addSimpleProperty(final String name, final PropertyType type, final String value) throws NirvanaSPMException {
		if (type == PropertyType.INT) {
			properties.put(name, parseInt(name, value));
		} else if (type == PropertyType.BYTE) {
			properties.put(name, parseByte(name, value));
		} else if (type == PropertyType.LONG) {
			properties.put(name, parseLong(name, value));
		} else if (type == PropertyType.SHORT) {
			properties.put(name, parseShort(name, value));
		} else if (type == PropertyType.FLOAT) {
			properties.put(name, parseFloat(name, value));
		} else if (type == PropertyType.DOUBLE) {
			properties.put(name, parseDouble(name, value));
		} else if (type == PropertyType.CHAR) {
			properties.put(name, parseChar(name, value, false));
		} else if (type == PropertyType.BOOLEAN) {
			// Never fails: after trimming, only "true" in any letter case gives true, so "yes" or
			// "1" gives false.
			properties.put(name, Boolean.parseBoolean(value.trim()));
		} else if (type == PropertyType.STRING) {
			properties.put(name, parseString(value, false));
		}
	}

	protected void addArrayProperty(final String name, final PropertyType type, final String[] values) throws NirvanaSPMException {
		if (type == PropertyType.INT_ARRAY) {
			properties.put(name, parseIntArray(name, values));
		} else if (type == PropertyType.BYTE_ARRAY) {
			properties.put(name, parseByteArray(name, values));
		} else if (type == PropertyType.LONG_ARRAY) {
			properties.put(name, parseLongArray(name, values));
		} else if (type == PropertyType.SHORT_ARRAY) {
			properties.put(name, parseShortArray(name, values));
		} else if (type == PropertyType.FLOAT_ARRAY) {
			properties.put(name, parseFloatArray(name, values));
		} else if (type == PropertyType.DOUBLE_ARRAY) {
			properties.put(name, parseDoubleArray(name, values));
		} else if (type == PropertyType.CHAR_ARRAY) {
			properties.put(name, parseCharArray(name, values));
		} else if (type == PropertyType.BOOLEAN_ARRAY) {
			properties.put(name, parseBooleanArray(values));
		} else if (type == PropertyType.STRING_ARRAY) {
			properties.put(name, parseStringArray(values));
		}
	}

	/**
	 * Each numeric parser trims surrounding spaces first, so " 42 " gives 42. Each turns a
	 * NumberFormatException into a NirvanaSPMException with its own message code, carrying the
	 * property name and the raw, untrimmed value.
	 */
	private int parseInt(final String name, final String value) throws NirvanaSPMException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new NirvanaSPMException("NUMSPME0314", new Object[] { name, value }, this);
		}
	}

	/**
	 * Values outside -128 to 127, such as "200", fail here as well as non-numeric text.
	 */
	private byte parseByte(final String name, final String value) throws NirvanaSPMException {
		try {
			return Byte.parseByte(value.trim());
		} catch (NumberFormatException e) {
			throw new NirvanaSPMException("NUMSPME0334", new Object[] { name, value }, this);
		}
	}

	private long parseLong(final String name, final String value) throws NirvanaSPMException {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new NirvanaSPMException("NUMSPME0336", new Object[] { name, value }, this);
		}
	}

	private short parseShort(final String name, final String value) throws NirvanaSPMException {
		try {
			return Short.parseShort(value.trim());
		} catch (NumberFormatException e) {
			throw new NirvanaSPMException("NUMSPME0338", new Object[] { name, value }, this);
		}
	}

	/**
	 * Float and double also accept forms Java's parsers allow, such as "1e3" or "NaN".
	 */
	private float parseFloat(final String name, final String value) throws NirvanaSPMException {
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new NirvanaSPMException("NUMSPME0339", new Object[] { name, value }, this);
		}
	}

	private double parseDouble(final String name, final String value) throws NirvanaSPMException {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new NirvanaSPMException("NUMSPME0340", new Object[] { name, value }, this);
		}
	}

	/**
	 * The order of checks matters. An empty value gives the zero char, whitespace only gives a
	 * single space, and one character after trimming gives that character. A longer value is
	 * accepted only as an escape when the subclass unescapes: "\:" gives ':' and, only when
	 * unescapeCommas is set (char array elements), "\," gives ','. Anything else, such as "ab",
	 * throws.
	 */
	private char parseChar(final String name, final String value, final boolean unescapeCommas) throws NirvanaSPMException {
		if (value.isEmpty()) {
			return (char) 0;
		}
		final String trimmedValue = value.trim();
		if (trimmedValue.isEmpty()) {
			return ' ';
		}

		if (trimmedValue.length() != 1) {
			if (shouldUnescapeStringsAndChars()) {
				if ("\\:".equals(trimmedValue)) {
					return ':';
				}
				if (unescapeCommas && "\\,".equals(trimmedValue)) {
					return ',';
				}
			}
			throw new NirvanaSPMException("NUMSPME0341", new Object[] { name, value }, this);
		}
		return trimmedValue.charAt(0);
	}

	/**
	 * Without unescaping, the value is kept exactly, spaces included. With it, the value is
	 * trimmed, except that non-empty all-whitespace input becomes one space, matching parseChar.
	 * Then every backslash-colon becomes a colon and, for array elements, every backslash-comma
	 * becomes a comma, so " a\:b " gives "a:b".
	 */
	private String parseString(final String value, final boolean unescapeCommas) {
		if (shouldUnescapeStringsAndChars()) {
			String trimmedValue = value.trim();
			if (!value.isEmpty() && trimmedValue.isEmpty()) {
				return " ";
			}
			trimmedValue = trimmedValue.replaceAll("\\\\:", ":");
			if (unescapeCommas) {
				trimmedValue = trimmedValue.replaceAll("\\\\,", ",");
			}
			return trimmedValue;
		} else {
			return value;
		}
	}

	/**
	 * The array parsers convert elements in order with the single-value rules, passing the
	 * property name so a failure reports which property held the bad element. An empty values
	 * array gives an empty result, and the first bad element aborts the whole property.
	 */
	private int[] parseIntArray(final String name, final String[] values) throws NirvanaSPMException {
		final int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseInt(name, values[i]);
		}
		return result;
	}

	private byte[] parseByteArray(final String name, final String[] values) throws NirvanaSPMException {
		final byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseByte(name, values[i]);
		}
		return result;
	}

	private long[] parseLongArray(final String name, final String[] values) throws NirvanaSPMException {
		final long[] result = new long[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseLong(name, values[i]);
		}
		return result;
	}

	private short[] parseShortArray(final String name, final String[] values) throws NirvanaSPMException {
		final short[] result = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseShort(name, values[i]);
		}
		return result;
	}

	private float[] parseFloatArray(final String name, final String[] values) throws NirvanaSPMException {
		final float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseFloat(name, values[i]);
		}
		return result;
	}

	private double[] parseDoubleArray(final String name, final String[] values) throws NirvanaSPMException {
		final double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseDouble(name, values[i]);
		}
		return result;
	}

	/**
	 * Like the simple boolean case, this never throws; any element that is not "true" becomes
	 * false.
	 */
	private boolean[] parseBooleanArray(final String[] values) {
		final boolean[] result = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Boolean.parseBoolean(values[i].trim());
		}
		return result;
	}

	/**
	 * Passes true for unescapeCommas because inside an array a literal comma must be escaped to
	 * stay within one element.
	 */
	private char[] parseCharArray(final String name, final String[] values) throws NirvanaSPMException {
		final char[] result = new char[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseChar(name, values[i], true);
		}
		return result;
	}

	/**
	 * Strings in arrays likewise get their escaped commas turned back into plain commas.
	 */
	private String[] parseStringArray(final String[] values) {
		final String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = parseString(values[i], true);
		}
		return result;
	}

}
