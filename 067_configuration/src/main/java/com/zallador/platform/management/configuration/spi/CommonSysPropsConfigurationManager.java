/*
 * Handles the common system-properties configuration type as a plain properties file. Loading
 * deserializes the instance's configuration source through a properties serializer. Updating
 * writes the given Properties back to the instance URL and reports a pending scheduled reload.
 * Creating and deleting instances are refused with an UnsupportedOperationException that carries a
 * localized message.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.serializer.ConfigurationSourceFactory;
import com.zallador.platform.management.configuration.common.serializer.PropertiesConfigurationSerializer;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;

import java.io.IOException;
import java.util.Properties;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * This is implementation of ConfigurationManager of type common sysprops configuration. It will take care of those
 * configuration instances.
 *
 */
@Component(service = ConfigurationManager.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class CommonSysPropsConfigurationManager extends BaseCommonConfigurationManager {

    public static final String COMMON_CONF_TYPE_SYSPROPS_ID = "COMMON-SYSPROPS";

    /**
     * Used only by loadConfiguration to turn the instance's configuration source into the object
     * returned to callers.
     */
    private ConfigurationSerializer configurationSerializer = new PropertiesConfigurationSerializer();

    @Override
    public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
        ConfigurationStatus status) throws IOException {
        // The status argument is not used, so the same source is read whichever status is
        // requested.
        return configurationSerializer.deserialize(ConfigurationSourceFactory
                .createConfigurationSource(configurationInstance));
    }

    @Override
    public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance, Object configurationObject)
                    throws IOException, PlatformManagerException {

        // The cast assumes the caller passes java.util.Properties; any other type fails with a
        // ClassCastException before anything is written.
        Properties properties = (Properties) configurationObject;

        ConfigurationPropertiesTools.writeConfiguration(configurationInstance.getURL(), properties);
        // Each successful write returns this status rather than reporting the new values as
        // current.
        return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
    }

    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) {

        // Instances of this type cannot be created through this manager, so callers always get an
        // exception with a localized message.
        throw new UnsupportedOperationException(
                Resources.getMessage("SPMCFGE0013", CommonSysPropsConfigurationManager.class));
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
            ConfigurationInstance configurationInstance) {
        // Deletion is refused the same way as creation, so existing instances can only be read or
        // overwritten.
        throw new UnsupportedOperationException(
                Resources.getMessage("SPMCFGE0022", CommonSysPropsConfigurationManager.class));
    }

    @Override
    public ConfigurationType getConfigurationType() {
        return ConfigurationTypesFactory.createCommonSysProps();
    }

}
