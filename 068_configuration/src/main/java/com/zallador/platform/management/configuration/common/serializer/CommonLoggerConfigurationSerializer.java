/*
 * Registers an XML serializer service for COMMON-LOGGERS on every runtime component. It binds
 * Loggers as the object class and CommonLoggers.xsd as the schema name for the base class.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.commonloggers.Loggers;

@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-LOGGERS"})
public class CommonLoggerConfigurationSerializer extends XmlConfigurationSerializer {
	
	@Override
	protected String getValidatingSchemaName() {
		return "CommonLoggers.xsd"; //$NON-NLS-1$
	}
	
	@Override
	public Class<?> getConfigurationObjectClass() {
		return Loggers.class;
	}
}
