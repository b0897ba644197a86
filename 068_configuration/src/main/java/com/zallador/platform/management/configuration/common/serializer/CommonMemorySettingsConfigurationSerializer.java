/*
 * Registers an XML serializer service for COMMON-MEMORY on every runtime component. It hands the
 * base XmlConfigurationSerializer MemorySettings as the object class and MemorySettings.xsd as the
 * validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.memorysettings.MemorySettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-MEMORY"})
public class CommonMemorySettingsConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String MEMORY_SETTINGS_XSD_NAME = "MemorySettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return MemorySettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return MEMORY_SETTINGS_XSD_NAME;
	}
}
