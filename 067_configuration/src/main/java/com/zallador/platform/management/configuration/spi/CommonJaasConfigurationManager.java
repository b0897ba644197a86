package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;

/**
 * Supplies only the configuration type; all other behaviour comes from the base manager.
 */
public class CommonJaasConfigurationManager extends BaseCommonConfigurationManager {

	@Override
	public ConfigurationType getConfigurationType() {
		return ConfigurationTypesFactory.createCommonJAAS();
	}
}
