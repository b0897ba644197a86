/*
 * Registers an XML serializer service for COMMON-CREDENTIALS on every runtime component. It hands
 * the base XmlConfigurationSerializer CommonCredentials as the object class and
 * CommonCredentials.xsd as the validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.commoncredentials.CommonCredentials;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-CREDENTIALS"})
public class CommonCredentialsConfigurationSerializer extends XmlConfigurationSerializer{
	private static final String COMMON_CREDENTIALS_XSD_NAME = "CommonCredentials.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return CommonCredentials.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return COMMON_CREDENTIALS_XSD_NAME;
	}
}
