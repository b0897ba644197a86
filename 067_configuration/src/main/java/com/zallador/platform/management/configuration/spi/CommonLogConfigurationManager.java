/*
 * Declares the ConfigurationManager for the COMMON-LOG type. All behaviour except the type comes
 * from BaseCommonConfigurationManager. Because of ConfigurationPolicy.REQUIRE, the component
 * activates only when a configuration for it exists.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * The <code>CommonLogConfigurationManager</code> type is an <code>ConfigurationManager</code> implementation for the
 * configuration of common-Log
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonLogConfigurationManager extends BaseCommonConfigurationManager {

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zallador.platform.management.configuration.spi.BaseCommonConfigurationManager#getConfigurationType()
	 */
	@Override
	public ConfigurationType getConfigurationType() {
		// A new type descriptor is requested from the factory on every call.
		return ConfigurationTypesFactory.createCommonLog();
	}

}
