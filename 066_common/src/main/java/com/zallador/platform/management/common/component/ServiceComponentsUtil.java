package com.zallador.platform.management.common.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for handling service components.
 */
public class ServiceComponentsUtil
{

    /**
     * Separators are "=>", commas and whitespace, with surrounding blanks: "a => b, c d" gives [a,
     * b, c, d].
     */
    private static final String CSV_PROPERTY_REGEX_SPLIT = "\\s*(=>|,|\\s)\\s*";

    /**
     * Find the correct service for a given key from a specified map of {@link ServiceComponent}
     * objects.
     *
     * This method will take a key such as "my.key" and will look for an exact match in the
     * specified service components. However if no exact match is found the method will then
     * considers any wildcards within the service components keys. So in the case above if a service
     * component was registered under the key "my.*" it would be found.
     *
     * @param componentId
     *            The key to match against property components of the map
     * @param serviceSpis
     *            the service components to match against
     * @param <T>
     *            type of service stored in service components
     * @return service matching the specified key or null if no match can be made
     */
    public static <T> T findService(String componentId, Map<String, ServiceComponent<T>> serviceSpis)
    {
        // try to find a service for the specified componentId property.
        ServiceComponent<T> sc = serviceSpis.get(componentId);
        // if we could not find an exact match for key, check wildcards
        if (null == sc)
        {
            // Wildcard keys are consulted only when no exact key exists.
            sc = considerWildcards(componentId, serviceSpis);
        }

        // if we have found something, return it
        if (null != sc)
        {
            return sc.getService();
        }
        return null;
    }

    /**
     * Find the correct service for a given key from a specified collection of {@link ServiceComponent} objects.
     *
     * This method will take a property key (e.g. my.key) and will look for an exact match in the
     * specified service components. It also considers any wildcards within the service components
     * keys. So in the case above if a service component was registered under the key "my.*" it
     * would be found.
     * 
     * Furthermore, in contrast to the findService method listed above, all matching wildcard
     * ServiceComponents will be returned along with the exact match if any.
     *
     * @param componentId
     *            The key to match against property components of the map
     * @param serviceSpis
     *            the service components to match against
     * @param <T>
     *            type of service stored in service components
     * @return services matching the specified key, empty if no match can be made
     */
    public static <T> Collection<ServiceComponent<T>> findService(String componentId, MultiMap<String, ServiceComponent<T>> serviceSpis)
    {
        Collection<ServiceComponent<T>> result = new ArrayList<>();
        // With the default MultiMap a null componentId throws NullPointerException here.
        Collection<ServiceComponent<T>> concreteMatch = serviceSpis.get(componentId);
        // Holds only keys containing "*", so the exact key's entries are not added twice. A
        // service registered under several matching keys still appears once per key.
        Collection<ServiceComponent<T>> wildCardSC = considerWildcards(componentId, serviceSpis.getEntries());
        if (concreteMatch != null)
        {
            // Exact matches come first, ahead of wildcard matches.
            result.addAll(concreteMatch);
        }
        if (wildCardSC != null)
        {
            result.addAll(wildCardSC);
        }
        return result;
    }

    /**
     * Scan through spis checking the property key of each and if it contains a wildcard check if matched against the componentId property.
     * All service components that were found via a wildcard matched will be returned.
     *
     * @param componentId
     *            The key to match against
     * @param entries
     *            entry set of entries to search though
     * @param <T>
     *            type of service stored in service component
     * @return all service components that were found to match the specified property.
     */
    private static <T> Collection<ServiceComponent<T>> considerWildcards(String componentId,
                                                                         Set<Map.Entry<String, Collection<ServiceComponent<T>>>> entries)
    {
        Collection<ServiceComponent<T>> serviceComponents = new ArrayList<>();
        // Iterates the live entry set; callers in ServiceRegistryImpl hold the map's lock.
        for (Map.Entry<String, Collection<ServiceComponent<T>>> entry : entries)
        {
            String key = entry.getKey();
            if (checkKey(key, componentId))
            {
                serviceComponents.addAll(entry.getValue());
            }
        }
        return serviceComponents;
    }

    /**
     * Scan through spis checking the property key of each and if any contains a wildcard check if matched against
     * the componentId property.
     *
     * @param componentId
     *            The key to match against
     * @param serviceSpis
     *            map of service components to search though
     * @param <T>
     *            type of service stored in service components
     * @return the first service component that was found to match the specified property.
     */
    private static <T> ServiceComponent<T> considerWildcards(String componentId, Map<String, ServiceComponent<T>> serviceSpis)
    {
        // if no exact match, start looking at wildcards
        for (Map.Entry<String, ServiceComponent<T>> entry : serviceSpis.entrySet())
        {
            String key = entry.getKey();
            if (checkKey(key, componentId))
            {
                // First match in the map's iteration order wins; which of several matching
                // wildcard keys that is depends on the map.
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Keys without "*" never match here; they are left to the exact lookup.
     */
    private static boolean checkKey(String key, String componentId)
    {
        // only attempt to match if wildcard is present
        if (key.contains("*") && matchKey(key, componentId))
        {
            return true;
        }
        return false;
    }

    /**
     * Carry out the actual match of the key to the property
     * taking account of wildcards.
     *
     * @param key
     *            The key to match against
     * @param componentId
     *            to search though
     * @return true if the key matches the property
     */
    public static boolean matchKey(String key, String componentId)
    {
        // Each fragment need only be a prefix or suffix of componentId, in any order: "a*b"
        // matches "ab" and also "ba". "my.*" splits to ["my."]; a bare "*" splits to no fragments
        // and matches everything.
        boolean match = true;
        // carry out the match, a key such as my.* would be
        // split into "my.".
        String[] words = key.split("\\*");
        for (String word : words)
        {
            // Empty fragments, as from a leading "*", match every id.
            if (!componentId.endsWith(word) && !componentId.startsWith(word))
            {
                match = false;
                break;
            }
        }
        return match;
    }

    /**
     * Parse a CSV property by splitting (by whitespace, commas and "=&gt;"). The CSV property is actually made up of
     * multiple properties.
     * @param csvPropertyValue the property.
     * @return list of property names
     */
    public static List<String> parseCsvPropery(String csvPropertyValue)
    {
        // Fixed-size list: add and remove throw UnsupportedOperationException. Leading blanks give
        // an empty first element; trailing ones are dropped by split.
        return Arrays.asList(csvPropertyValue.split(CSV_PROPERTY_REGEX_SPLIT));
    }
}
