package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;

/**
 * This is the concrete implementation of {@link BaseCommonConfigurationManager}
 * to handle the 'Common Web Methods Role Settings' configuration type
 */
public class CommonSinRolesConfigurationManager extends BaseCommonConfigurationManager {

    @Override
    public ConfigurationType getConfigurationType() {
        // Only the reported configuration type differs here; all other behaviour comes from
        // BaseCommonConfigurationManager.
        return ConfigurationTypesFactory.createSINRolesTypes();
    }
}
