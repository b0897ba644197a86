/*
 * Registers an XML serializer service for COMMON-COMPONENT-ENDPOINTS on every runtime component.
 * It binds the object class to Endpoint and the validating schema name to
 * ComponentEndpointsSettings.xsd for the base XmlConfigurationSerializer.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.componentendpointsettings.Endpoint;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-COMPONENT-ENDPOINTS"})
public class CommonComponentEndpointsConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String COMPONENT_ENDPOINTS_SETTINGS_XSD_NAME = "ComponentEndpointsSettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return Endpoint.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return COMPONENT_ENDPOINTS_SETTINGS_XSD_NAME;
	}
}
