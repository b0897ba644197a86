/*
 * Publishes a configuration manager for the common JAAS configuration type, taking all behavior
 * from BaseCommonConfigurationManager and supplying only the type.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * REQUIRE keeps this component inactive until a configuration exists for it in Configuration
 * Admin.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonJaasConfigurationManager extends BaseCommonConfigurationManager {

	@Override
	public ConfigurationType getConfigurationType() {
		return ConfigurationTypesFactory.createCommonJAAS();
	}
}
