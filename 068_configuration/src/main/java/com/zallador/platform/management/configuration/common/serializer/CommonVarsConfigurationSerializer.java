/*
 * Registers an XML serializer service for COMMON-VARS on every runtime component. It hands the
 * base XmlConfigurationSerializer VariableSettings as the object class and VariableSettings.xsd as
 * the validating schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.variables.VariableSettings;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-VARS"})
public class CommonVarsConfigurationSerializer extends XmlConfigurationSerializer {
	private static final String VARIABLE_SETTINGS_XSD_NAME = "VariableSettings.xsd"; //$NON-NLS-1$

	@Override
	public Class<?> getConfigurationObjectClass() {
		return VariableSettings.class;
	}

	@Override
	protected String getValidatingSchemaName() {
		return VARIABLE_SETTINGS_XSD_NAME;
	}
}
