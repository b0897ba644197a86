/*
 * Registers an XML serializer service for COMMON-LDAP on every runtime component. It hands the
 * base XmlConfigurationSerializer LDAPSettings as the object class and LDAPSettings.xsd as the
 * validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.ldapsettings.LDAPSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-LDAP"})
public class CommonLDAPConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String LDAP_SETTINGS_XSD_NAME = "LDAPSettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return LDAPSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return LDAP_SETTINGS_XSD_NAME;
	}
}
