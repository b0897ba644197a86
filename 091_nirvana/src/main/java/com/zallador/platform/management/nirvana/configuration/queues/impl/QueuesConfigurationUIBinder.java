package com.zallador.platform.management.nirvana.configuration.queues.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBindingFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link ConfigurationUiBinder} implementation for Queues configurations.
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-QUEUES", "category=*" })
public class QueuesConfigurationUIBinder implements ConfigurationUiBinder {
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root, not from this
     * class's package.
     */
    private static final String QUEUES_UI_BINDING_XML = "/QueuesConfigurationUIBinding.xml";


    /**
     * Create the {@link UiBinding} object based on the provided configuration type which specifies the configuration type binding.
     *
     * @param runtimeComponent the runtime component whose platform type created the requested configuration type
     * @param configurationType the configuration type identifier which defines the XML schema
     * @return the UI binding object specifying the data format and display style.
     * @throws IOException when an input/output exception occurs
     * @throws PlatformManagerException when an exception occurs
     */
    public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent,
            ConfigurationType configurationType) throws IOException, PlatformManagerException {

        // A new stream is opened on each call. It is null when the resource cannot be found, and
        // is passed on unchanged.
        InputStream uiBindingStream = this.getClass().getResourceAsStream(QUEUES_UI_BINDING_XML);

        return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
    }

}
