/*
 * Looks up a serializer by content type and configuration type id, or reports whether one exists;
 * the two methods take these arguments in opposite order.
 */
package com.zallador.platform.management.common.configuration;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

public interface ConfigurationSerializersRegistry
{
    public ConfigurationSerializer getConfigurationSerializer( String contentType, String configurationTypeId )
            throws PlatformManagerException;

    public boolean containsConfigurationSerializer( String configurationTypeId, String contentType );
}
