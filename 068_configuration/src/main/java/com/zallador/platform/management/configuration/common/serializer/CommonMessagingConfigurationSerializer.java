package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.configuration.common.types.messagingsettings.MessagingSettings;

/**
 * Serializes MessagingSettings, validated against MessagingSettings.xsd.
 */
public class CommonMessagingConfigurationSerializer extends XmlConfigurationSerializer {

	@Override
	protected String getValidatingSchemaName() {
		return "MessagingSettings.xsd"; //$NON-NLS-1$
	}
	
	@Override
	public Class<?> getConfigurationObjectClass() {
		return MessagingSettings.class;
	}

}
