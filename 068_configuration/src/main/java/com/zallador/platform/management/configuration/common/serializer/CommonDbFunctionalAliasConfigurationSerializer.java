/*
 * Registers an XML serializer service for COMMON-DBFUNCTION on every runtime component. It hands
 * the base XmlConfigurationSerializer DBFunctionalAliasSettings as the object class and
 * DBFunctionalAliasSettings.xsd as the validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.dbfunctionsettings.DBFunctionalAliasSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-DBFUNCTION"})
public class CommonDbFunctionalAliasConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String DBALIAS_SETTINGS_XSD_NAME ="DBFunctionalAliasSettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return DBFunctionalAliasSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return DBALIAS_SETTINGS_XSD_NAME;
	}
}
