package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.configuration.common.types.log.WebmJournalLogging;

/**
 * Serializer for the journal file.
 * 
 */
public class CommonLogConfigurationSerializer extends XmlConfigurationSerializer {

	/**
	 * Binds journal logging settings to WebmJournalLogging.
	 */
	@Override
	public Class<?> getConfigurationObjectClass() {
		return WebmJournalLogging.class;
	}
	
	@Override
	protected String getValidatingSchemaName() {
		return "JournalLogger_nons_validating.xsd"; //$NON-NLS-1$
	}
}
