/*
 * Registers an OSGi configuration manager that activates only when a configuration for it is
 * present; its behaviour comes from BaseCommonConfigurationManager, and its own part is naming the
 * configuration type it handles.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * {@link ConfigurationManager} for COMMON-DBFUNCTION configuration.
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonDbFunctionalAliasesConfigurationManager extends BaseCommonConfigurationManager {

    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigurationType getConfigurationType() {
        // The type comes entirely from ConfigurationTypesFactory, so changes to the type's
        // definition belong there, not in this manager.
        return ConfigurationTypesFactory.createCommonDbFunction();
    }

}
