/*
 * Registers an XML serializer service for COMMON-LOG on every runtime component. It binds
 * WebmJournalLogging as the object class and JournalLogger_nons_validating.xsd as the validating
 * schema name.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;

/**
 * Serializer for the journal file.
 * 
 */
@Component(service = ConfigurationSerializer.class, property = {"runtimeComponentId=*", "configurationTypeId=COMMON-LOG"})
public class CommonLogConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	public Class<?> getConfigurationObjectClass() {
		return WebmJournalLogging.class;
	}
	
	@Override
	protected String getValidatingSchemaName() {
		return "JournalLogger_nons_validating.xsd"; //$NON-NLS-1$
	}
}
