/*
 * Registers an XML serializer service for COMMON-LOCAL-USERS on every runtime component. It binds
 * the object class to User and the validating schema name to LocalUsers.xsd for the base
 * XmlConfigurationSerializer.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.localusers.User;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-LOCAL-USERS"})
public class CommonLocalUsersConfigurationSerializer extends XmlConfigurationSerializer {
	
	private static final String LOCAL_USERS_XSD_NAME = "LocalUsers.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return User.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return LOCAL_USERS_XSD_NAME;
	}
}
