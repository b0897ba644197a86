/*
 * Registers an XML serializer service for COMMON-CONFIGURATION-TYPE-METADATA on every runtime
 * component, with ConfigurationTypeMetadata as the object class. Unlike most sibling serializers
 * it does not override getValidatingSchemaName, so schema handling is left to the inherited
 * implementation.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.configurationtypemetadata.ConfigurationTypeMetadata;

/**
 * Common configuration type metadata configuration serializer.
 * 
 */
@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-CONFIGURATION-TYPE-METADATA"})
public class CommonConfigurationTypeMetadataSerializer extends XmlConfigurationSerializer { 
	
	@Override
	public Class<?> getConfigurationObjectClass() {
		return ConfigurationTypeMetadata.class;
	}
}
