/*
 * Registers an XML serializer service for COMMON-PORTS on every runtime component. It binds
 * PortSettings as the object class and PortSettings.xsd as the schema name for the base class.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-PORTS"})
public class CommonPortsConfigurationSerializer extends XmlConfigurationSerializer {
	
	@Override
	protected String getValidatingSchemaName() {
		return "PortSettings.xsd"; //$NON-NLS-1$
	}
	
	@Override
	public Class<?> getConfigurationObjectClass() {
		return PortSettings.class;
	}
}
