package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * This is the concrete implementation of {@link BaseCommonConfigurationManager}
 * to handle the 'Common Web Methods Group Settings' configuration type
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonSinGroupsConfigurationManager extends BaseCommonConfigurationManager {
    @Override
    public ConfigurationType getConfigurationType() {
        // Only the reported configuration type differs here; all other behaviour comes from
        // BaseCommonConfigurationManager.
        return ConfigurationTypesFactory.createSINGroupsType();
    }
}
