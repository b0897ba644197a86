package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;

/**
 * {@link ConfigurationManager} for COMMON-DBFUNCTION configuration.
 */
public class CommonDbFunctionalAliasesConfigurationManager extends BaseCommonConfigurationManager {

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationType getConfigurationType() {
        // The type returned here names the configuration this manager serves, COMMON-DBFUNCTION.
        return ConfigurationTypesFactory.createCommonDbFunction();
    }

}
