package com.zallador.platform.management.configuration.common.serializer;

/**
 * A serializer for repository configurations, using the properties format.
 */
public class RepositoryConfigurationSerializer extends PropertiesConfigurationSerializer {

   
}
