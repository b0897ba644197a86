package com.zallador.platform.management.common.component;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Creates key for configuration services.
 *
 */
public class ConfigurationKeyProvider implements ServiceRegistryKeyProvider
{

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> createKeys(Map<String, String> properties)
    {
        // Always exactly one key; if either property is missing that key is null, which
        // MultiMap.put skips.
        return Collections.unmodifiableCollection(Arrays.asList(createUniqueId(properties)));
    }

    /**
     * Creates a unique identifier for a configuration.
     *
     * @param properties
     *            Map containing runtime component and configuration type information.
     * @return a unique identifier made from the runtime component id and configuration type
     *         information
     */
    private String createUniqueId(Map<String, String> properties)
    {

        String componentId = properties.get("runtimeComponentId");
        String configTypeId = properties.get("configurationTypeId");
        return createUniqueId(componentId, configTypeId);
    }

    /**
     * Creates a unique identifier for a configuration item from the passed in
     * component/instance/type information.
     *
     * @param componentId
     *            the runtime component id
     * @param configurationTypeId
     *            the configuration type id
     * @return the unique id given the component id and configuration type id, or null if either of
     *         them is null
     */
    public String createUniqueId(String componentId, String configurationTypeId)
    {
        // A missing component id or configuration type id yields null rather than a partial key.
        if (null != componentId && null != configurationTypeId)
        {
            StringBuilder confManagerUniqueId = new StringBuilder();
            // Parts are joined without a separator, so ("ab", "c") and ("a", "bc") both give
            // "abc".
            confManagerUniqueId.append(componentId);
            confManagerUniqueId.append(configurationTypeId);

            return confManagerUniqueId.toString();
        }

        return null;
    }
}
