package com.zallador.platform.management.common.component;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

/**
 * A service registry provides the ability to register services with arbitrary properties, keys and look them
 * up via arbitrary attributes. Services can be sorted using a provided comparator, wildcards are allowed in the keys
 * and the attributes of the services matched against a given {@link Matcher}.
 *
 * @param <T> Service Type
 */
public interface ServiceRegistry<T>
{
    /**
     * Register the given service on the registry. The keys are resolved by invocation of the {@link ServiceRegistryKeyProvider#createKeys(Map)} method.
     * @param service the service.
     * @param properties the properties.
     */
    void add(T service, Map<String,String> properties);
    /**
     * Removes the service from the registry. The attributes of the removed service are identified via the corresponding service properties.
     * @param service the service.
     * @param properties the properties.
     */
    void remove(T service, Map<String, String> properties);

    /**
     * Removes all services registered under the keys resolved from the given service properties.
     * @param properties the properties.
     */
    void removeAll(Map<String, String> properties);

    /**
     * Returns all services that match the key.
     * @param key the key to search for.
     * @return all services that match the key.
     */
    Collection<T> findServices(String key);

    /**
     * Returns all services (and their properties) that match the key.
     * @param key the key to search for.
     * @param serviceComponentComparator the comparator that orders the result, or null for no ordering.
     * @return all service components that match the key.
     */
    Collection<ServiceComponent<T>> findServiceComponents(String key, Comparator<ServiceComponent<T>> serviceComponentComparator);

    /**
     * Returns all services that match the given criterion.
     * @param matcher the matching criterion.
     * @return all services that match the given criterion.
     */
    Collection<T> findServices(Matcher<T> matcher);

    /**
     * Returns all service components that match the given criterion.
     * @param matcher the matching criterion.
     * @return all service components that match the given criterion.
     */
    Collection<ServiceComponent<T>> findServiceComponents(Matcher<T> matcher);

    /**
     * Returns all services that match the key. Services will be ordered according to the given {@link ServiceComponentComparator}
     * @param key the key to search for.
     * @param sc the service component comparator that performs the sort operation. 
     * @return all services that match the key.
     */
    Collection<T> findServices(String key, Comparator<ServiceComponent<T>> sc);
    /**
     * Returns all service keys of the registered services.
     * @return all service keys of the registered services.
     */
    Collection<String> getKeys();
    
    /**
     * Returns all services that match the given criterion. Services will be ordered according to the given {@link ServiceComponentComparator}.
     * @param matcher the criterion.
     * @param sc the service component comparator that performs the sort operation. 
     * @return all services that match the given criterion.
     */
    Collection<T> findServices(Matcher<T> matcher, Comparator<ServiceComponent<T>> sc);
    
    /**
     * Finds services based on a collection of properties that are used to match. The property values of the registered services
     * may contain wildcards (<code>*</code>) which are matched against the filter values.
     * 
     * Filtered results are ordered from lowest match rating to highest, so exact matches come first.<br />
     * 
     * Property values of the registered services may only contain word characters, <code>-</code>, <code>.</code>,
     * <code>_</code>, blanks and wildcards.
     * 
     * @param filter
     *            properties defining the search criteria.
     * @return a collection of matching services.
     */
    public Collection<T> findServices(Map<String, String> filter);
    
    /**
     * Finds service components based on a collection of properties that are used to match. The property values of the registered
     * services may contain wildcards (<code>*</code>) which are matched against the filter values.
     * 
     * Filtered results are ordered from lowest match rating to highest, so exact matches come first.<br/>
     * 
     * Property values of the registered services may only contain word characters, <code>-</code>, <code>.</code>,
     * <code>_</code>, blanks and wildcards.
     * 
     * @param filter
     *            properties defining the search criteria.
     * @return a collection of matching service components.
     */
    public Collection<ServiceComponent<T>> findServiceComponents(Map<String, String> filter);
}
