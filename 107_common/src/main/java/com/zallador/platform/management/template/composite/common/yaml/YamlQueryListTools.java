/*
 * Rewrites the values of a YAML list in place into ${name} substitution placeholders and records
 * each original value under that name in environmentProps. replaceList builds each name from three
 * parts. The first is the part of defaultParameterName up to and including the query's leading
 * key. The second is the element index, plus the element's display key value when a key is
 * bracketed in the query. The third is the lowercased display value property. Map elements have
 * their display value property replaced directly, while string elements are collected and then
 * copied back over the list.
 */
package com.zallador.platform.management.template.composite.common.yaml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class YamlQueryListTools
{

	private YamlQueryListTools()
	{

	}

	/**
	 * Replaces the string elements of the list, or the display value property of its map elements, with
	 * substitution parameters and records the original values in environmentProps.
	 *
	 * @return the list itself, or null if defaultParameterName or environmentProps is null
     */
	static <T> T replaceList(List<?> yamlNode, String query, String displayValueProperty, String defaultParameterName,
		String delimiter, Map<String, Object> environmentProps)
	{
		// Without these there is nowhere to record the originals, so the list is left untouched.
		if(defaultParameterName == null || environmentProps == null)
		{
			return null;
		}
		String displayKeyProperty = getDisplayKeyProperty(query);

		String queryBeginning = getQueryBeginning(query, delimiter);
		// Example: defaultParameterName "app.hosts.list" with query "hosts[name]" gives first part
		// "app.hosts"; a next query part "Port" then gives third part ".port".
		String defaultParamNameFirstPart = getParamNameFirstPart(defaultParameterName, queryBeginning);
		String defaultParamNameThirdPart = "";
		if(!displayValueProperty.isEmpty())
		{
			defaultParamNameThirdPart = String.format("%s%s", ".", displayValueProperty.toLowerCase(
				Locale.ROOT));
		}

		Iterator<?> iterator = yamlNode.iterator();
		List<String> elementsToAdd = new ArrayList<>();
		int arrayIndex = 0;
		while(iterator.hasNext())
		{
			Object arrayElem = iterator.next();
			String unformattedNewValue = assembleNewValue(arrayElem, displayKeyProperty, defaultParamNameFirstPart,
				defaultParamNameThirdPart, arrayIndex);
			// Element 0 whose name value is esh gives key "app.hosts[0.esh].port" and placeholder
			// "${app.hosts[0.esh].port}"; without a display key value the key is
			// "app.hosts[0].port".
			final String formattedNewValue = String.format("${%s}", unformattedNewValue);
			// A key already present means the element is not replaced again, so the recorded
			// original is never overwritten.
			if(!environmentProps.containsKey(unformattedNewValue))
			{
				if(arrayElem instanceof Map && !displayValueProperty.isEmpty() && ((Map<?,?>) arrayElem).get(displayValueProperty) instanceof String)
				{
					// Map.replace returns the old string, which is stored as the original while
					// the map now holds the placeholder.
					String replacedValue = (String) ((Map<String, Object>) arrayElem).replace(displayValueProperty, formattedNewValue);
					environmentProps.put(unformattedNewValue, toInteger(replacedValue));
				}
				else if(arrayElem instanceof String)
				{
					elementsToAdd.add(formattedNewValue);
					//this approach requires that the key 'unformattedNewValue' be unique
					environmentProps.put(unformattedNewValue, toInteger((String) arrayElem));
				}
			}
			else if(arrayElem instanceof String)
			{
				// Already registered strings are carried over unchanged so the rebuilt list keeps
				// them in order.
				elementsToAdd.add((String) arrayElem);
			}
			arrayIndex++;
		}
		// Only lists whose first element is a string are rebuilt; map elements were changed in
		// place above. The list must support clear and add.
		if(!yamlNode.isEmpty() && yamlNode.get(0) instanceof String)
		{
			transferReplacedElements((List<String>) yamlNode, elementsToAdd);
		}
		return (T) yamlNode;
	}

	/**
	 * Numeric text such as "8080" is stored as Integer 8080; any other text stays a string.
	 */
	private static Object toInteger(String replacedValue)
	{
		try
		{
			return Integer.valueOf(replacedValue);
		}
		catch(NumberFormatException nfe)
		{
			return replacedValue;
		}
	}

	private static void transferReplacedElements(List<String> yamlNode, List<String> elementsToAdd)
	{
		// An empty collection leaves the list as it was rather than clearing it.
		if(!elementsToAdd.isEmpty())
		{
			yamlNode.clear();
			for(String element : elementsToAdd)
			{
				yamlNode.add(element);
			}
		}
	}

	private static String getDisplayKeyProperty(String query)
	{
		String displayKeyProperty = "";
		int leftBracket = query.indexOf('[');
		int rightBracket = query.indexOf(']');
		if(leftBracket != -1 && rightBracket != -1)
		{
			displayKeyProperty = query.substring(leftBracket + 1, rightBracket);
		}
		return displayKeyProperty;
	}

	private static String getQueryBeginning(String query, String delimiter)
	{
		String queryBeginning = "";
		if(query.contains("[") && query.contains("]"))
		{
			// Takes the text before the first '[', e.g. "hosts" from "hosts[name]"; otherwise the
			// text before the first delimiter.
			queryBeginning = query.split("\\[")[0];
		}
		else
		{
			queryBeginning = query.split(delimiter)[0];
		}
		return queryBeginning;
	}

	private static String getParamNameFirstPart(String defaultParameterName, String queryBeginning)
	{
		if(defaultParameterName == null)
		{
			return null;
		}
		String defaultParamNameFirstPart = "";
		if(defaultParameterName.toLowerCase(Locale.ROOT).contains(queryBeginning.toLowerCase(Locale.ROOT)))
		{
			// Keeps the lowercased text before the first match and appends the lowercased
			// queryBeginning, so "App.Hosts.List" with "hosts" gives "app.hosts".
			defaultParamNameFirstPart = defaultParameterName.toLowerCase(Locale.ROOT).split(queryBeginning.toLowerCase(Locale.ROOT), -1)[0];
			defaultParamNameFirstPart = String.format("%s%s", defaultParamNameFirstPart, queryBeginning.toLowerCase(Locale.ROOT));
		}

		//If parameter name does not contain the queryBeginning then the defaultParamNameFirstPart stays empty
		return defaultParamNameFirstPart;
	}

	private static String assembleNewValue(Object arrayElem, String displayKeyProperty, String defaultParamNameFirstPart, String defaultParamNameThirdPart, int arrayIndex)
	{
		String unformattedNewValue;
		// Falls back to the index alone when no display key was bracketed, the element is not a
		// map, or it lacks that key.
		if(displayKeyProperty == null || displayKeyProperty.isEmpty() || !(arrayElem instanceof Map) || ((Map<?, ?>)arrayElem).get(displayKeyProperty) == null)
		{
			unformattedNewValue = String.format("%s[%s]%s",defaultParamNameFirstPart, String.valueOf(arrayIndex), defaultParamNameThirdPart);
		}
		else
		{
			unformattedNewValue = String.format("%s[%s.%s]%s",defaultParamNameFirstPart, String.valueOf(arrayIndex), ((Map<String, Object>)arrayElem).get(displayKeyProperty), defaultParamNameThirdPart);
		}
		return unformattedNewValue;
	}
}
