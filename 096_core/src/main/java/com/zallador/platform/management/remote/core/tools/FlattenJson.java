package com.zallador.platform.management.remote.core.tools;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.slf4j.Logger;

/**
 * A simple class to parse a multi-level JsonObject if needed into a flat list with keys (propertyName ; value) <br>
 *
 */

public class FlattenJson {

	private static Logger logger = LoggerFactory.getSlf4jLogger(FlattenJson.class);
	
  /**
   * Path element of a flattened key. The index is printed only when list is true.
   */
  public static class PropertyKey {
    private String key;
    private int index;
    private boolean list;
    
    public PropertyKey(final String key) {
      this.key = key;
    }

    /**
     * @return Returns true if the value of this property is an array
     */
    public boolean isList() {
      return list;
    }

    public void setList(final boolean list) {
      this.list = list;
    }

    /**
     * Index of the currently visited element when the value is an array
     */
    public int getIndex() {
      return index;
    }

    public void setIndex(final int index) {
      this.index = index;
    }

    public String getKey() {
      return key;
    }

    public void setKey(final String key) {
      this.key = key;
    }
    
    /** 
     * Returns a string with, only for lists, the &lt;
     * KEY {@code [x]} &gt; format where x is the index in the list 
     */
    public String valueOf() {
      if(isList()) {
        // For example, key items with index 2 gives "items[2]".
        return this.getKey() + '[' + getIndex() + ']';
      } else {
        return this.getKey();
      }
    }
    
    @Override
    public String toString() {
      return valueOf();
    }
    
  }
  

	/**
	 * Gets a map containing a flattened version of the inputed json String
	 *
	 * @param jsonStringToFlatten
	 *            : Json string to convert to flat
	 * @return Map containing a flat version of the property keys (flat map) built from jsonString
	 */
	public Map<String, String> flattenMap(final String jsonStringToFlatten) {
		// LinkedHashMap keeps keys in the order they are written during the walk.
		final Map<String, String> result = new LinkedHashMap<>();

		try {
			flattenMap(jsonStringToFlatten, new Stack<>(), result);
		} catch (final Exception ex) {
			logger.error("Error parsing json to Map", ex);
			// Any parse or flattening failure yields null rather than a partial or empty map.
			return null;
		}

		return result;
	}

	/**
	 * Recursively builds a flat Map containing a flattened version of the inputed json String
	 *
	 * @param jsonStringToFlatten : Json string to flatten 
	 * @param propertyCallStack : The stack of property keys to help recreate the json structure
	 * @param flattenResult : The resulting propKey ; value pairs
	 */
	public void flattenMap(final String jsonStringToFlatten, final Stack<PropertyKey> propertyCallStack, final Map<String, String> flattenResult)

			throws JsonParseException, JsonMappingException, IOException {

		// The top level is read into a HashMap, so top-level keys come out in hash order, not in
		// the order of the JSON text.
		final TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
		};
		final ObjectMapper objectMapper = new ObjectMapper();
		// Keeps JSON arrays as java.util.List, which the walk detects with instanceof List.
		objectMapper.configure(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, false);
		// The input must be a JSON object; a top-level array or scalar fails to bind.
		final Map<String, Object> jsonModel = objectMapper.readValue(jsonStringToFlatten, typeRef);

		flattenMap(jsonModel, propertyCallStack, flattenResult);
	}

	/** 
	 * Main flattening method calling itself
	 * @param jsonMapModelToFlatten Json model received to flatten
	 * @param propertyCallStack Currently visited property stack to represent the complex path
	 * @param flattenResult Container storing the flatten values of the input jsonMap
	 */
	public void flattenMap(final Map<String, Object> jsonMapModelToFlatten, final Stack<PropertyKey> propertyCallStack, final Map<String, String> flattenResult) {

		final Set<Map.Entry<String, Object>> entrySet = jsonMapModelToFlatten.entrySet();

		for (final Map.Entry<String, Object> entry : entrySet) {

			final String entryKey = entry.getKey();
			final Object entryValue = entry.getValue();
			final PropertyKey propertyKey = new PropertyKey(entryKey);
			
			if (entryValue instanceof Map) {

				// Map branch cases
				
				@SuppressWarnings("unchecked")
				final Map<String, Object> mapValue = (Map<String, Object>) entryValue;
				// Every push is matched by a pop after its branch, so the stack always holds the
				// path of the current entry. For example, {"a":{"b":"1"}} yields "a.b" = "1".
				propertyCallStack.push(propertyKey);
				// Check for special case
				if (isSpecialCaseMap(mapValue)) {
					writeMapLeafProperty(mapValue, propertyCallStack, flattenResult);
				} else {
					flattenMap(mapValue, propertyCallStack, flattenResult);
				}

				propertyCallStack.pop();

			} else {

				if (entryValue instanceof List) {
					// Mark the key as a list so that flattenList can track the element index
					propertyKey.setList(true);
					propertyCallStack.push(propertyKey);
					@SuppressWarnings("unchecked")
					final List<Object> listValue = (List<Object>) entryValue;
					// For example, {"a":["x","y"]} yields "a[0]" = "x" and "a[1]" = "y". An empty
					// list writes nothing.
					flattenList(listValue, propertyCallStack, flattenResult);
					propertyCallStack.pop();

				} else {
					// Handle classical String ; value key pair
					writeKeyValueLeafProperty(propertyCallStack, flattenResult, entryKey, entryValue);
				}
			}

		}
	}

	/**
	 * Handles flattening of lists and maps inside lists -> same as entry process in flattenMap(Map) but take into account the index of the element <br>
	 * 
	 * Note: elements other than maps and strings, e.g. nested lists, are rejected
	 * 
	 * @param jsonListModelToFlatten
	 *            : List to flatten
	 * @param propertyCallStack
	 *            : The stack of propertyKeys to help recreate the Mapped structure (nested maps system)
	 * @param flattenResult
	 *            : The resulting property Map to populate all key ; values
	 */
	private void flattenList(final List<Object> jsonListModelToFlatten, final Stack<PropertyKey> propertyCallStack, final Map<String, String> flattenResult) {

		final Object[] array = jsonListModelToFlatten.toArray();

		for (int i = 0; i < array.length; i++) {

			// Only maps and strings are accepted. Numbers, booleans, null and nested lists throw
			// IllegalArgumentException, which flattenMap(String) turns into a null result.
			final Object entry = array[i];
			// existing key from upper/enveloping map or list structure
			final PropertyKey currentPropertyKey = propertyCallStack.peek();
			
			// The top of the stack is this list's key. Its index is updated before each element,
			// so the printed path carries the current position. Map elements push their own keys
			// above it; for example, {"a":[{"b":"1"}]} yields "a[0].b" = "1".
			if(currentPropertyKey.isList())
			  currentPropertyKey.setIndex(i);
			
			if (entry instanceof Map) {
				
				@SuppressWarnings("unchecked")
				final Map<String, Object> map = (Map<String, Object>) entry;
				if (isSpecialCaseMap(map)) {
					writeMapLeafProperty(map, propertyCallStack, flattenResult);
				} else {
					// continue flattening the list in case the value is a map having nested key ; value structs
					flattenMap(map, propertyCallStack, flattenResult);
				}
			} else if (entry instanceof String) {

				// perform a similar action as entry processing in flattenMap but building the behind key at this level
				writeKeyValueLeafProperty(propertyCallStack, flattenResult, null, entry);
			} else {
			  // just to be sure there are no List located inside a List...
			  throw new IllegalArgumentException(String.format("A List containing unrecognized element: %s at index %d. Property stack: %s", entry, i, printCallStack(propertyCallStack)));
			}
		}
	}

	

	/**
	 * The map singular case when the Map was converted from a simple Json array. <br>
	 * Typical description is Map(2) : (($=ArrayElem), (Key=TotalProcessors)) for the array entry "TotalProcessors"
	 *
	 * @param jsonMapModelToFlatten
	 *            : The currently being flattened Map object structure
	 * @param propertyCallStack
	 *            : The propertyKeys stack
	 * @param flattenResult
	 *            : The resulting Map containing all flattened property values
	 */
	private void writeMapLeafProperty(final Map<String, Object> jsonMapModelToFlatten, final List<PropertyKey> propertyCallStack, final Map<String, String> flattenResult) {
		// The first key other than "$" in iteration order supplies the property name, and its value
		// must be a String. The value itself comes from "$". For example, entries Key=TotalProcessors and
		// $=4 under path cpu write "cpu.TotalProcessors" = "4".
		if (isSpecialCaseMap(jsonMapModelToFlatten)) {
			// extract property key from the value of the first key slot in Map other than "$"
			final Iterator<String> iterator = jsonMapModelToFlatten.keySet().iterator();
			String nameSlot = iterator.next();
			while ("$".equals(nameSlot) && iterator.hasNext()) {
				nameSlot = iterator.next();
			}
			final String jsonArrayElementPropertyKey = "$".equals(nameSlot) ? null : (String) jsonMapModelToFlatten.get(nameSlot);

			// Odd case: the entry is an array element in a Json object as converted from Json to Map object
			final Object propertyValue = jsonMapModelToFlatten.get("$");

			writeKeyValueLeafProperty(propertyCallStack, flattenResult, jsonArrayElementPropertyKey, propertyValue);
		}
	}


	private String writeKeyValueLeafProperty(final List<PropertyKey> propertyCallStack, final Map<String, String> flattenResult, final String entryKey, final Object entryValue) {

		final String createLeafPropertyKey = createLeafPropertyKey(propertyCallStack, entryKey);

		// String.valueOf turns null into "null" and numbers into their text. A repeated path
		// overwrites the earlier value, and the old value is returned.
		return flattenResult.put(createLeafPropertyKey, String.valueOf(entryValue));
	}


	/** Typical description is Map(2) : (($=ArrayElem), (Key=TotalProcessors)) for the array entry "TotalProcessors" */
	private boolean isSpecialCaseMap(final Map<String, Object> jsonMapModelToFlatten) {
		// Any map holding a "$" key is treated as an array element, whatever its other keys.
		return jsonMapModelToFlatten.containsKey("$");
		
	}




	/** Joins the call stack path and the key, without a leading '.' when the path is empty */
	private String createLeafPropertyKey(final List<PropertyKey> depth, final String key) {
		
		final String printCallStack = printCallStack(depth);

		if (key != null) {
			// printCallStack never returns null. With an empty stack the key stands alone, and a
			// null key leaves just the path, as for string list elements.
			return printCallStack + ((printCallStack == null || printCallStack.isEmpty()) ? key : '.' + key);
		}

		return printCallStack;
	}

  private String printCallStack(final List<PropertyKey> stack) {
    final StringBuilder sb = new StringBuilder();
    final Iterator<PropertyKey> iterator = stack.iterator();
    // Stack iterates from bottom to top, so the outermost key comes first, joined by dots.
    while (iterator.hasNext()) {
      final PropertyKey next = iterator.next();
    sb.append(next.valueOf());
    if(iterator.hasNext()) {
      sb.append('.');
    }
    }
    
    return sb.toString();
  }

}
