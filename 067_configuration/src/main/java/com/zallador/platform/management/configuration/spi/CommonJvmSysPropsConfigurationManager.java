/*
 * Registers the common system properties configuration type on top of
 * CommonJavaJvmSysPropsConfigurationManager, whose behaviour it reuses except for
 * getConfigurationType; the constructor taking a WrapperPropertyFactory passes it straight to the
 * superclass.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * With ConfigurationPolicy.REQUIRE the component is activated only when a configuration for it
 * exists.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonJvmSysPropsConfigurationManager extends CommonJavaJvmSysPropsConfigurationManager {

	public CommonJvmSysPropsConfigurationManager() {
		super();
	}

	public CommonJvmSysPropsConfigurationManager(final WrapperPropertyFactory wrapperPropertyFactory) {
		super(wrapperPropertyFactory);
	}

	@Override
	public ConfigurationType getConfigurationType() {
		return ConfigurationTypesFactory.createCommonSysProps();
	}
}
