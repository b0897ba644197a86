/*
 * Registers the Java system-properties manager as an OSGi ConfigurationManager service. The
 * REQUIRE policy means the component is activated only once a configuration for it exists, which
 * supplies the paths and regexes activation needs. All mapping logic is inherited; this class only
 * adds the configuration type it serves.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonJavaSysPropsConfigurationManager extends CommonJavaJvmSysPropsConfigurationManager {

    public CommonJavaSysPropsConfigurationManager() {
        super();
    }

    public CommonJavaSysPropsConfigurationManager(WrapperPropertyFactory wrapperPropertyFactory) {
        super(wrapperPropertyFactory);
    }

    /**
     * Each call asks the factory for the configuration type; its id, display name and description
     * label the single configuration instance.
     */
    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationTypesFactory.createCommonJavaSysProps();
    }

}
