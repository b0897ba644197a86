/*
 * Registers an XML serializer service for COMMON-JMS on every runtime component. It hands the base
 * XmlConfigurationSerializer JMSSettings as the object class and JMSSettings.xsd as the validating
 * schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.jmssettings.JMSSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-JMS"})
public class CommonJMSConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String JMS_SETTINGS_XSD_NAME = "JMSSettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return JMSSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return JMS_SETTINGS_XSD_NAME;
	}
}
