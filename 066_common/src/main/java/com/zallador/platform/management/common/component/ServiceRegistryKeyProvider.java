package com.zallador.platform.management.common.component;

import java.util.Collection;
import java.util.Map;

/**
 * Provides the keys under which a service is stored in a {@link ServiceRegistry}.
 */
public interface ServiceRegistryKeyProvider
{

    /**
     * Provides unique keys for the given service properties.
     * @param properties the service discovery properties.
     * @return a collection of keys under which a naming service can store the specified service.
     */
    Collection<String> createKeys(Map<String, String> properties);

}
