/*
 * Stores each service in a multimap under every key the key provider derives from its properties,
 * wrapping it with those properties as one component per key. Lookups run by key (the exact key
 * plus any wildcard keys that match it), by a Matcher over every stored component, or by a
 * property filter through NaiveServiceFilter, optionally ordered by a comparator. Writes and
 * snapshot reads lock the multimap, the same monitor its synchronized methods use, so a multi-key
 * add or remove happens as one step for other registry calls. Reads work on copies, so matchers
 * and sorts run outside the lock.
 */
package com.zallador.platform.management.common.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple implementation of a service registry based on the simple registry idea.
 * The registrations are stored in a {@link MultiMap}.
 *
 * @param <T> Service Type
 */
public class ServiceRegistryImpl<T> implements ServiceRegistry<T>
{
    /**
     * Holds one component per key a service was added under, so a service added under keys "a" and
     * "b" is stored twice.
     */
    private final MultiMap<String, ServiceComponent<T>> services = new MultiMap<>();
    private final ServiceRegistryKeyProvider keyProvider;

    /**
     * Create a new {@link ServiceRegistryImpl} instance based on the given key provider.
     * @param keyProvider the key provider.
     */
    public ServiceRegistryImpl(ServiceRegistryKeyProvider keyProvider)
    {
        this.keyProvider = keyProvider;
    }

    /** {@inheritDoc} */
    @Override
    public void add(T service, Map<String, String> properties)
    {
        // A null service is silently ignored instead of being stored.
        if (service != null)
        {
            synchronized (services)
            {
                Collection<String> keys = keyProvider.createKeys(properties);
                for (String key : keys)
                {
                    services.put(key, new ServiceComponent<>(service, properties));
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void remove(T service, Map<String, String> properties)
    {
        synchronized (services)
        {
            Collection<String> keys = keyProvider.createKeys(properties);
            for (String key : keys)
            {
                // The entry is found through equals on a freshly built component, so it must equal
                // the stored one; each call drops at most one equal entry per key.
                services.remove(key, new ServiceComponent<>(service, properties));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeAll(Map<String, String> properties)
    {
        synchronized (services)
        {
            Collection<String> keys = keyProvider.createKeys(properties);
            for (String key : keys)
            {
                // Drops every service under each derived key, whichever service it was.
                services.remove(key);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Collection<T> findServices(String key)
    {
        // Exact-key components come before wildcard ones: with keys "a.b" and "a.*",
        // findServices("a.b") returns the "a.b" services first, then "a.*", because "a.b" starts
        // with "a.".
        return extractServices(findServicesInternal(key));
    }

    /** {@inheritDoc} */
    @Override
    public Collection<T> findServices(Matcher<T> matcher)
    {
        // A set, so a service stored under several keys is reported once; order is not kept.
        Set<T> foundServices = new HashSet<>();
        for (ServiceComponent<T> entry : getAllServices())
        {
            if (matcher.matches(entry))
            {
                foundServices.add(entry.getService());
            }
        }
        return foundServices;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<ServiceComponent<T>> findServiceComponents(Matcher<T> matcher)
    {
        // Duplicate removal here depends on how ServiceComponent implements equals and hashCode.
        Set<ServiceComponent<T>> foundServices = new HashSet<>();
        for (ServiceComponent<T> entry : getAllServices())
        {
            if (matcher.matches(entry))
            {
                foundServices.add(entry);
            }
        }
        return foundServices;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<T> findServices(String key, Comparator<ServiceComponent<T>> comparator)
    {
        if (comparator == null)
        {
            return findServices(key);
        }
        else
        {
            // Copied because the looked-up collection is sorted in place.
            List<ServiceComponent<T>> serviceComponents = new ArrayList<>(findServicesInternal(key));
            Collections.sort(serviceComponents, comparator);
            return extractServices(serviceComponents);
        }
    }

    private Collection<T> extractServices(Collection<ServiceComponent<T>> serviceComponents)
    {
        if (serviceComponents != null)
        {
            Collection<T> foundServices = new ArrayList<>(serviceComponents.size());
            for (ServiceComponent<T> serviceComponent : serviceComponents)
            {
                foundServices.add(serviceComponent.getService());
            }
            return foundServices;
        }
        return Collections.emptyList();
    }

    /** {@inheritDoc} */
    @Override
    public Collection<String> getKeys()
    {
        synchronized (services)
        {
            // Returns a read-only view of the live key set; the lock covers only creating the
            // view, not later iteration.
            return services.keys();
        }
    }

    @Override
    public Collection<T> findServices(Matcher<T> matcher, Comparator<ServiceComponent<T>> comparator)
    {
        if (comparator == null)
        {
            return findServices(matcher);
        }
        else
        {
            // Sorted as a list; the sort is stable, so components the comparator rates equal
            // are all kept in the order they were found.
            List<ServiceComponent<T>> foundComponents = new ArrayList<>();
            for (ServiceComponent<T> entry : getAllServices())
            {
                if (matcher.matches(entry))
                {
                    foundComponents.add(entry);
                }
            }
            Collections.sort(foundComponents, comparator);
            // A LinkedHashSet keeps the sorted order while dropping repeats; a service stored
            // under several keys keeps the position of its first component.
            HashSet<T> foundServices = new LinkedHashSet<>();
            for (ServiceComponent<T> entry : foundComponents)
            {
                foundServices.add(entry.getService());
            }
            return foundServices;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Collection<T> findServices(Map<String, String> filter)
    {
        NaiveServiceFilter<T> serviceFilter = new NaiveServiceFilter<>(getAllServices());
        // Unlike the Matcher lookups, a service stored under several keys can appear more than
        // once here. Invalid property values raise IllegalStateException.
        return serviceFilter.filter(filter);
    }
    
    /** {@inheritDoc} **/
    @Override
    public Collection<ServiceComponent<T>> findServiceComponents(Map<String, String> filter)
    {
        NaiveServiceFilter<T> serviceFilter = new NaiveServiceFilter<>(getAllServices());
        return serviceFilter.filterComponents(filter);
    }
    
    private Collection<ServiceComponent<T>> findServicesInternal(String key)
    {
        synchronized (services)
        {
            return ServiceComponentsUtil.findService(key, services);
        }
    }

    private Collection<ServiceComponent<T>> getAllServices()
    {
        synchronized (services)
        {
            // values() copies every collection into a new list under the lock, so callers iterate
            // a snapshot that later adds and removes do not change.
            return services.values();
        }
    }

    @Override
    public Collection<ServiceComponent<T>> findServiceComponents(String key, Comparator<ServiceComponent<T>> serviceComponentComparator)
    {
        if (serviceComponentComparator == null)
        {
            // Returned unsorted as built by ServiceComponentsUtil, exact matches before wildcard
            // matches.
            return findServicesInternal(key);
        }
        else
        {
            List<ServiceComponent<T>> serviceComponents = new ArrayList<>(findServicesInternal(key));
            Collections.sort(serviceComponents, serviceComponentComparator);
            return serviceComponents;
        }
    }

}
