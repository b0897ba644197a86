/*
 * Registers, only once a configuration for it exists, a configuration manager for the common Log4j
 * configuration type built by ConfigurationTypesFactory, with all other behaviour inherited from
 * BaseCommonConfigurationManager.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * Implementation of the {@link ConfigurationManager} interface for the common Log4j configurations.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonLog4jConfigurationManager extends BaseCommonConfigurationManager{

    @Override
    public ConfigurationType getConfigurationType() {
       return ConfigurationTypesFactory.createCommonLog4j();
    }
}
