/*
 * Keeps ConfigurationSerializer services indexed by string keys so callers can find the serializer
 * for a runtime component id and configuration type id. OSGi binds and unbinds serializers through
 * addConfigurationSerializer and removeConfigurationSerializer, and ConfigurationKeyProvider
 * derives the keys from each service's properties. Lookups build a unique id from the two ids and
 * ask ServiceComponentsUtil.findService to resolve it against the map. Every read and write of the
 * map holds the map's own lock, because dynamic binding can run while lookups are in progress.
 */
package com.zallador.platform.management.configuration.impl;

import com.zallador.platform.management.common.component.ConfigurationKeyProvider;
import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.component.ServiceComponentsUtil;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationSerializersRegistry;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = ConfigurationSerializersRegistry.class)
public class ConfigurationSerializersRegistryImpl implements ConfigurationSerializersRegistry
{
    private ConfigurationKeyProvider keyProvider;

    /**
     * One serializer may sit under several keys. A later registration that produces an existing
     * key replaces the earlier entry.
     */
    private Map<String, ServiceComponent<ConfigurationSerializer>> configurationSerializerComponents;

    public ConfigurationSerializersRegistryImpl()
    {
        this.keyProvider = new ConfigurationKeyProvider();
        this.configurationSerializerComponents =
            new HashMap<String, ServiceComponent<ConfigurationSerializer>>();
    }

    @Override
    public ConfigurationSerializer getConfigurationSerializer(String runtimeComponentId,
        String configurationTypeId) throws PlatformManagerException
    {
        // Null ids are rejected here with IllegalArgumentException, whereas
        // containsConfigurationSerializer answers false for them.
        assertArguments(runtimeComponentId, configurationTypeId);

        ConfigurationSerializer configurationSerializer =
            _getConfigurationSerializer(runtimeComponentId, configurationTypeId);
        // For this method a missing serializer is an error, and the message carries both ids.
        if (configurationSerializer == null)
        {
            final String[] msgSubstitutions =
                new String[] {runtimeComponentId, configurationTypeId};
            throw new PlatformManagerException("SPMCFGE0215", msgSubstitutions, this);
        }

        return configurationSerializer;
    }

    public boolean containsConfigurationSerializer(String runtimeComponentId,
        String configurationTypeId)
    {
        if (runtimeComponentId != null && configurationTypeId != null)
        {
            return (_getConfigurationSerializer(runtimeComponentId, configurationTypeId) != null);
        }

        return false;
    }

    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeConfigurationSerializer")
    public void addConfigurationSerializer(ConfigurationSerializer configurationSerializer,
        Map<String, String> properties)
    {
        synchronized (configurationSerializerComponents)
        {
            // Each key gets its own ServiceComponent wrapper holding the serializer and its
            // properties.
            Collection<String> keys = keyProvider.createKeys(properties);
            for (String key : keys)
            {
                configurationSerializerComponents.put(key, new ServiceComponent<ConfigurationSerializer>(
                    configurationSerializer, properties));
            }
        }
    }

    public void removeConfigurationSerializer(ConfigurationSerializer configurationSerializer,
        Map<String, String> properties)
    {
        synchronized (configurationSerializerComponents)
        {
            // Removes by key only, without checking which serializer is stored there. The keys
            // must therefore come from the same properties that were given at bind time.
            Collection<String> keys = keyProvider.createKeys(properties);
            for (String key : keys)
            {
                configurationSerializerComponents.remove(key);
            }
        }
    }

    private void assertArguments(String runtimeComponentId, String configurationTypeId)
    {
        if (runtimeComponentId == null || configurationTypeId == null)
        {
            String exceptionMsg =
                Resources.getMessage("SPMCFCE0049", ConfigurationSerializersRegistryImpl.class);
            throw new IllegalArgumentException(exceptionMsg);
        }
    }

    private ConfigurationSerializer _getConfigurationSerializer(String runtimeComponentId,
        String configurationTypeId)
    {
        synchronized (configurationSerializerComponents)
        {
            return ServiceComponentsUtil.findService(
                keyProvider.createUniqueId(runtimeComponentId, configurationTypeId),
                configurationSerializerComponents);
        }
    }
}
