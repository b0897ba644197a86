package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.net.URL;
import java.util.Map;

/**
 * A stored configuration that belongs to one runtime component and is of one configuration type.
 */
public interface ConfigurationInstance {
    /**
     * Returns the identifier of the configuration type of this configuration instance.
     * 
     * @return identifier of the configuration type
     */
    public String getConfigurationTypeId();

    /**
     * Returns the identifier of this configuration instance.
     * 
     * @return configuration instance identifier
     */
    public String getId();

    public String getRuntimeComponentId();

    public String getDisplayName();

    public String getDescription();

    /**
     * Unlike the other getters, resolving the URL can fail, so this one throws.
     */
    public URL getURL() throws PlatformManagerException;

    public String getEncoding();

    public Map<String, String> getAttributes();

    public String getAttribute(String attributeName);
}
