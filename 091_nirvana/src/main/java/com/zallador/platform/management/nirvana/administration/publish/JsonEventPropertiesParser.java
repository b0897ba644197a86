/*
 * Parses event properties given as a JSON array of objects, each with a name, a type and a value,
 * such as [{"name":"n","type":"int","value":"5"}]. doParse reads the array with Gson and passes
 * each object to parseJsonProperty. That method looks the type up by its full name and sends
 * simple values to addSimpleProperty and array values, converted to strings, to addArrayProperty.
 * Strings and chars are taken as given, because shouldUnescapeStringsAndChars returns false.
 */
package com.zallador.platform.management.nirvana.administration.publish;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;

public class JsonEventPropertiesParser extends AbstractPropertiesParser {
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String VALUE = "value";

	public JsonEventPropertiesParser(final String propertiesString) {
		super(propertiesString);
	}

	@Override
	protected void doParse(final String propertiesString) throws NirvanaSPMException {
		// Gson throws IllegalStateException when the root is not an array or an element is not an
		// object. Those errors and Gson parse errors are all wrapped in one NirvanaSPMException.
		try {
			final JsonParser parser = new JsonParser();
			final JsonElement rootElement = parser.parse(propertiesString);
			final JsonArray array = rootElement.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				parseJsonProperty(array.get(i).getAsJsonObject());
			}
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
			throw new NirvanaSPMException("NUMSPME0345", e, this);
		}
	}

	@Override
	protected boolean shouldUnescapeStringsAndChars() {
		return false;
	}

	/**
	 * A missing name is rejected directly. A missing type reaches getPropertyType as null, matches
	 * nothing, and is rejected by validatePropertyType. A missing simple value becomes the empty
	 * string, which every numeric type rejects, while char gives the zero char, boolean false and
	 * string an empty string. A missing array value gives an empty array.
	 */
	private void parseJsonProperty(final JsonObject propElement) throws NirvanaSPMException {
		final String propertyName = getJsonValueAsString(propElement, NAME);
		final String type = getJsonValueAsString(propElement, TYPE);

		if (propertyName == null) {
			throw new NirvanaSPMException("NUMSPME0344", new Object[] { propElement.toString() }, this);
		}
		final PropertyType propertyType = getPropertyType(type);
		validatePropertyType(propertyType);

		if (propertyType.isSimpleType()) {
			String propertyValue = getJsonValueAsString(propElement, VALUE);
			if (propertyValue == null) {
				propertyValue = "";
			}
			addSimpleProperty(propertyName, propertyType, propertyValue);
		} else {
			JsonArray valuesArray = getJsonValueAsArray(propElement, VALUE);
			if (valuesArray == null) {
				valuesArray = new JsonArray();
			}
			addArrayProperty(propertyName, propertyType, jsonArrayToStringArray(valuesArray));
		}
	}

	/**
	 * getAsString also reads JSON numbers and booleans as text, so a value of 5 arrives as "5".
	 */
	private String getJsonValueAsString(final JsonObject propElement, final String name) {
		final JsonElement element = propElement.get(name);
		if (element != null) {
			return element.getAsString();
		}
		return null;
	}

	private JsonArray getJsonValueAsArray(final JsonObject propElement, final String name) {
		final JsonElement element = propElement.get(name);
		if (element != null) {
			return element.getAsJsonArray();
		}
		return null;
	}

	/**
	 * Unlike the colon form, the whole type string must equal a type name, ignoring case, so
	 * "INT[]" gives INT_ARRAY. A null or unknown type gives null.
	 */
	private PropertyType getPropertyType(final String propertyTypeString) {
		for (final PropertyType supportedType : PropertyType.values()) {
			if (supportedType.toString().equalsIgnoreCase(propertyTypeString)) {
				return supportedType;
			}
		}
		return null;
	}

	/**
	 * Each element is read with getAsString, so [1,"2"] gives {"1","2"}, which the element parsers
	 * then convert.
	 */
	private String[] jsonArrayToStringArray(final JsonArray value) {
		final String[] result = new String[value.size()];
		int i = 0;
		for (final JsonElement jsonElement : value) {
			result[i++] = jsonElement.getAsString();
		}
		return result;
	}

}
