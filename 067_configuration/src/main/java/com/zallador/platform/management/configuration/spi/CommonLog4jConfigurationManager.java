package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;

/**
 * Implementation of the {@link ConfigurationManager} interface for the common Log4j configurations.
 */
public class CommonLog4jConfigurationManager extends BaseCommonConfigurationManager{

    /**
     * Names the type this manager handles; all other behaviour comes from
     * BaseCommonConfigurationManager.
     */
    @Override
    public ConfigurationType getConfigurationType() {
       return ConfigurationTypesFactory.createCommonLog4j();
    }
}
