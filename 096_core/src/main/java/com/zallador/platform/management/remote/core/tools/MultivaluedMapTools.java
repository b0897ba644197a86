package com.zallador.platform.management.remote.core.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Tools for handling JAXRS data structures as MultivaluedMap.
 * 
 */
public final class MultivaluedMapTools {
	private MultivaluedMapTools() {
	}

	/**
	 * Convert given MultivaluedMap to Map, where just a first entry of value is used from the original MultivaluedMap. This methods does not consistent with
	 * MultivaluedMap definition; it just follows a quite often JAXRS framework implementation used for representing HTTP parameter map.
	 * 
	 * @param parameters
	 *          parameters to be shrinked
	 * @return a Map containing just one entry from each entry in the original map.
	 */
	public static Map<String, String> toSingleValueMap(MultivaluedMap<String, String> parameters) {
		final Map<String, String> result = new HashMap<>();

		for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
			final String key = parameter.getKey();
			final List<String> value = parameter.getValue();
			// Entries with a null key, a null or empty list, or a null first value are dropped,
			// and values after the first are ignored. For example, {a=[1,2], b=[]} gives {a=1}.
			if (null != key && null != value && !value.isEmpty() && null != value.get(0)) {
				result.put(key, value.get(0));
			}
		}
		return result;
	}

	/**
	 * Convert given MultivaluedMap into Properties, where first value in a map entry is used as a value in Properties. This methods is an utility closely
	 * relates to {@link #toSingleValueMap(MultivaluedMap)}
	 * 
	 * @param parameters
	 *          map to be converted to Properties.
	 * @return properties a mutable Map-Based view of given MultivaluedMap.
	 */
	public static Properties toProperties(MultivaluedMap<String, String> parameters) {
		final Properties result = new Properties();
		// Properties rejects null keys and values, so the filtering above keeps putAll from
		// throwing. The entries are copied once.
		result.putAll(toSingleValueMap(parameters));
		return result;
	}


	/**
	 * Convert given Map in a MultivaluedMap, where the map values are put to mapped map as single entry. This methods does not consistent with MultivaluedMap
	 * definition; it just follows a quite often JAXRS framework implementation used for representing HTTP parameter map.
	 * 
	 * @param originalMap
	 *          parameters to be extended
	 * @return a MultivaluedMap containing one entry for each entry in the original map.
	 */
	public static MultivaluedMap<String, String> toMultiValuedMap(Map<String, String> originalMap) {
		MultivaluedMap<String, String> mvMap = new MultivaluedHashMap<>();
		// Each value becomes a one-element list.
		originalMap.forEach((k, v) -> mvMap.putSingle(k, v));
		return mvMap;
	}
}
