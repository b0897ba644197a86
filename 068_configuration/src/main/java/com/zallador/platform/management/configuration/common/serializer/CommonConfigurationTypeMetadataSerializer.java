package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.configuration.common.types.configurationtypemetadata.ConfigurationTypeMetadata;

/**
 * Common configuration type metadata configuration serializer.
 * 
 */
public class CommonConfigurationTypeMetadataSerializer extends XmlConfigurationSerializer { 
	
	/**
	 * Only the object class is overridden; the schema name comes from XmlConfigurationSerializer.
	 */
	@Override
	public Class<?> getConfigurationObjectClass() {
		return ConfigurationTypeMetadata.class;
	}
}
