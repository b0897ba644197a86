package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;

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
