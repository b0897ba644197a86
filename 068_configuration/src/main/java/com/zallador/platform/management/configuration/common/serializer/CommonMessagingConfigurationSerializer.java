/*
 * Registers an XML serializer service for COMMON-WMMESSAGING on every runtime component. It binds
 * MessagingSettings as the object class and MessagingSettings.xsd as the schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.messagingsettings.MessagingSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-WMMESSAGING"})
public class CommonMessagingConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	protected String getValidatingSchemaName() {
		return "MessagingSettings.xsd"; //$NON-NLS-1$
	}
	
	@Override
	public Class<?> getConfigurationObjectClass() {
		return MessagingSettings.class;
	}

}
