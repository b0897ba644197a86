/*
 * Registers an XML serializer service for COMMON-JNDI on every runtime component. It hands the
 * base XmlConfigurationSerializer JNDISettings as the object class and JNDISettings.xsd as the
 * validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.jndisettings.JNDISettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-JNDI"})
public class CommonJNDIConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String JNDI_SETTINGS_XSD_NAME = "JNDISettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return JNDISettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return JNDI_SETTINGS_XSD_NAME;
	}
	
}
