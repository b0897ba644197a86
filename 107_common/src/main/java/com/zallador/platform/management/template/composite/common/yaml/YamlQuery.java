package com.zallador.platform.management.template.composite.common.yaml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Query a YAML effectively represented as a tree of maps. Traverse this tree by means of a pathexpression.
 * A pathexpression is made of parts separated by the path delimiter, the default path delimiter is /.
 * <ul>
 *     <li>By default a node returned is a map of itself containing strings. If the node to retrieve is made of a leaf
 *     then the leafValue is returned.</li>
 *     <li> The caller of {@link #get(String)} must cast the return of type <T> to the type of the return.</li>
 *     <li>There is special processing for elements that are lists. The lists can be either a list of maps, or a simple
 *     list of strings.</li>
 *     <li>Wildcards working only on multiple levels</li>
 *     <li>YamlQuery does not support multiple lists for pattern matching</li>
 * </ul>
 */
public class YamlQuery
{
	/**
	 * A limit of 2 splits off only the first part, leaving the rest for the recursive call:
	 * "a/b/c" becomes ["a", "b/c"].
	 */
	private static final int QUERY_DELIMITER_LIMIT = 2;
	private static final String QUERY_DELIMITER = "/";
	private static final String WILDCARD = "*";
	public static final String JSON_PROPERTIES_QUERY = "query";
	public static final String JSON_PROPERTIES_QUERY_BEGINNING = "queryBeginning";
	public static final String JSON_PROPERTIES_INDEX = "index";
	public static final String JSON_PROPERTIES_DISPLAY_KEY_PROPERTY = "displayKeyProperty";
	public static final String JSON_PROPERTIES_DISPLAY_VALUE_PROPERTY = "displayValueProperty";

	/**
	 * Passed to String.split, so it is read as a regular expression; a delimiter such as "." or
	 * "|" matches differently than a literal.
	 */
	private final String delimiter;

	// The YAML itself as Map<String, Object> instance, representing the root (top)node of the YAML.
	private Map<String, ?> yaml = null;

	public YamlQuery(Map<String, ?> yaml, String delimiter)
	{
		this.yaml = yaml;
		this.delimiter = delimiter;
	}

	public YamlQuery(Map<String, ?> yaml)
	{
		this.yaml = yaml;
		this.delimiter = QUERY_DELIMITER;
	}

	public Map<String, ?> getAsMap(String query)
	{
		return (Map<String, ?>) get(query, null);
	}

	public Map<String, ?> getAsMap(String[] queries)
	{
		return (Map<String, ?>) get(queries);
	}

	public <T> T get(String query)
	{
		if(!isEmpty(query))
		{
			return traverse(yaml, query);
		}
		return null;
	}

	public <T> T process(String query, String defaultParameterName, Map<String, Object> environmentProps)
	{
		return traverseProperties(yaml, query, defaultParameterName, environmentProps);
	}

	/**
	 * Queries are tried in order and the first non-null result wins, so earlier queries take
	 * priority.
	 */
	public <T> T get(String... queries)
	{
		for(String query : queries)
		{
			T o = get(query);
			if(null != o)
			{
				return o;
			}
		}
		return null;
	}

	/**
	 * Is query null or blank?
	 *
	 * @param query The query, a string hopefully
	 * @return true if and only if the query is null or blank.
	 */
	private boolean isEmpty(String query)
	{
		return null == query || query.trim().isEmpty();
	}

	/**
	 * Traverses the YAML tree along the query.
	 *
	 * @param yamlNode The current YAML node to process
	 * @param query    Query that designates the YAML node to retrieve.
	 * @param <T>      Return a YAML node or a string.
	 * @return Retrieved string or YAML node.
	 */
	private <T> T traverse(Map<String, ?> yamlNode, String query)
	{
		if(null == yamlNode)
		{
			return null;
		}
		// Split the query string in an array
		String querySplit[] = query.split(delimiter, QUERY_DELIMITER_LIMIT);

		// Extract the next node from this node based on the query part
		T next = getChildNode(yamlNode, querySplit[0]);

		// Was this the last query part?
		if(1 == querySplit.length)
		{
			// Terminus; return the node
			return next;
		}
		// Is the child node a YAML node?
		else if(next instanceof Map)
		{
			// Keep traversing the YAML with the children YAML node
			return traverse((Map<String, ?>) next, querySplit[1]);
		}

		// The path has parts left but the child is a leaf or a list, so the query fails with null.
		return null;
	}

	/**
	 * Works in place: replaces the designated string leaf, or the elements of the list, with
	 * ${name} placeholders and records the replaced values in environmentProps. It stops at the
	 * first list or string it meets.
	 */
	private <T> T traverseProperties(Map<String, ?> yamlNode, String query, String defaultParameterName, Map<String, Object> environmentProps)
	{
		if(yamlNode == null || query == null || query.isEmpty())
		{
			return null;
		}
		Object currentYamlNode = yamlNode;
		Object previousYamlNode = yamlNode;
		String currentQueryPart = null;
		// Split the query string in an array
		List<String> queryParts = new ArrayList<>(Arrays.asList(query.split(delimiter)));
		Iterator<String> iter = queryParts.iterator();
		while(iter.hasNext())
		{
			currentQueryPart = iter.next();

			// Extract the next node from this node based on the query part
			if(currentYamlNode instanceof Map)
			{
				previousYamlNode = currentYamlNode;
				currentYamlNode = getChildNode((Map<String, ?>) currentYamlNode, currentQueryPart);
			}
			// A list takes the following query part as its display value property, and any parts
			// after that are ignored. For "hosts[name]/port", "hosts[name]" selects the whole list
			// and "port" names the property to replace.
			if(currentYamlNode instanceof List)
			{
				if(iter.hasNext())
				{
					return (T) YamlQueryListTools.replaceList((List<?>) currentYamlNode, currentQueryPart, iter.next(), defaultParameterName, delimiter, environmentProps);
				}
				else
				{
					return (T) YamlQueryListTools.replaceList((List<?>) currentYamlNode, currentQueryPart, "", defaultParameterName, delimiter, environmentProps);
				}
			}
			else if(currentYamlNode instanceof String)
			{
				// Query parts remain after a string leaf, so the path runs past it.
				if(iter.hasNext())
				{
					return null;
				}
				else
				{
					// Parts that resolve to null, or to non-string leaves such as numbers, never
					// reach a replacement and end in null.
					return (T) replaceNodeProperty((Map<String, String>) previousYamlNode, currentQueryPart, defaultParameterName, environmentProps);
				}
			}
		}

		return null;
	}

	private String replaceNodeProperty(Map<String, String> yamlNode, String queryPart, String defaultParameterName, Map<String, Object> environmentProps)
	{
		if(yamlNode == null || defaultParameterName == null || environmentProps == null)
		{
			return null;
		}
		String formattedParamName = String.format("${%s}", defaultParameterName);

		// Map.replace only acts if the key is present and returns the old value, so a missing key
		// leaves the map unchanged.
		Object replacedValue = yamlNode.replace(queryPart, formattedParamName);

		if(replacedValue != null)
		{
			if(replacedValue instanceof String)
			{
				try
				{
					// Numeric strings are stored as Integer, so "08080" is recorded as 8080 and
					// returned as "8080".
					replacedValue = Integer.valueOf((String) replacedValue);
				}
				catch(NumberFormatException nfe)
				{
					// not a number, keep the string value
				}
			}
			environmentProps.put(defaultParameterName, replacedValue);
			return replacedValue.toString();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Only the part before '[' is looked up. The filter applies only when the value is a non-empty
	 * list whose first element is a map; otherwise the raw value is returned.
	 */
	private <T> T getChildNode(Map<String, ?> parentNode, String childNodeKey)
	{
		if(parentNode == null)
		{
			return null;
		}

		// If the child node key contains a filter expression (e.g. host[name=esh]) such as the list filter output
		// then filter list by filter expression.
		int filterExpressionBeginIndex = childNodeKey.indexOf('[');
		int filterExpressionEndIndex = childNodeKey.indexOf(']');

		if(filterExpressionBeginIndex != -1 && filterExpressionEndIndex != -1)
		{
			String listPropertyKey = childNodeKey.substring(0, filterExpressionBeginIndex);

			Object listPropertyValue = parentNode.get(listPropertyKey);

			if(listPropertyValue instanceof List && !((List<?>) listPropertyValue).isEmpty()
				&& (((List<?>) listPropertyValue).get(0) instanceof Map))
			{
				return filterList((List<Map<String, ?>>) listPropertyValue, filterExpressionBeginIndex, filterExpressionEndIndex, childNodeKey);
			}

			return (T) listPropertyValue;
		}

		return (T) parentNode.get(childNodeKey);
	}

	private <T> T filterList(List<Map<String, ?>> listValue, int filterExpressionBeginIndex, int filterExpressionEndIndex, String childNodeKey)
	{
		// "name=esh" gives ["name", "esh"]. "name=" gives ["name"] because trailing empties are
		// dropped, so it selects the whole list.
		String[] listFilter = childNodeKey.substring(filterExpressionBeginIndex + 1, filterExpressionEndIndex).split("=");
		// "[]" and a non-numeric filter return the whole list; "[1]" returns the second element.
		if(listFilter.length == 1)
		{
			if(listFilter[0].isEmpty())
			{
				return (T) listValue;
			}
			try
			{
				int index = Integer.parseInt(listFilter[0]);
				return filterListByIndex(index, listValue);
			}
			catch(NumberFormatException nfe)
			{
				// An index that is not a number returns the entire list.
				return (T) listValue;
			}
		}

		return filterListByExpression(listFilter, listValue);
	}

	private <T> T filterListByIndex(int index, List<Map<String, ?>> listValue)
	{
		// A negative or out-of-range index yields null instead of throwing.
		if(index >= 0 && index < listValue.size())
		{
			return (T) listValue.get(index);
		}

		return null;
	}

	private <T> T filterListByExpression(String[] listFilter, List<Map<String, ?>> listValue)
	{
		String key = listFilter[0];
		String value = listFilter[1];

		// Compared with String equals, so a non-string value such as Integer 8080 never matches
		// "8080". Only the first match is returned.
		Optional<Map<String, ?>> listNode = listValue.stream()
			.filter(m -> m.get(key) != null)
			.filter(m -> m.get(key).equals(value))
			.findFirst();

		return (T) listNode.orElse(null);
	}

	public Collection<Map<String, ?>> search(String query)
	{
		Collection<Map<String, ?>> result = new ArrayList<>();
		wildcardSearch(yaml, query, result);
		return result;
	}

	/**
	 * Each "*" expands exactly one level. The last part is always looked up literally, and only
	 * map values are collected.
	 */
	private void wildcardSearch(Map<String, ?> currentYamlNode, String query, Collection<Map<String, ?>> yamlNodes)
	{
		// Split the query string in an array
		String querySplit[] = query.split(delimiter, QUERY_DELIMITER_LIMIT);
		String queryNode = querySplit[0];

		if(currentYamlNode == null)
		{
			return;
		}

		// Is this the last query part?
		if(1 == querySplit.length)
		{
			// Terminus; collect the node
			Object currentYamlNodeValue = currentYamlNode.get(queryNode);
			if(currentYamlNodeValue instanceof Map)
			{
				yamlNodes.add((Map<String, ?>) currentYamlNodeValue);
			}

			return;
		}

		if(WILDCARD.equals(queryNode))
		{
			for(Map.Entry<String, ?> entry : currentYamlNode.entrySet())
			{
				if(entry.getValue() instanceof Map)
				{
					wildcardSearch((Map<String, ?>) entry.getValue(), querySplit[1], yamlNodes);
				}
			}
		}
		else if(currentYamlNode.get(queryNode) instanceof Map)
		{
			wildcardSearch((Map<String, ?>) currentYamlNode.get(queryNode), querySplit[1], yamlNodes);
		}
	}
}
