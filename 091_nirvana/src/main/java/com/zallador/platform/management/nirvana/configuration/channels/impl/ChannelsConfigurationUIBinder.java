/*
 * Supplies the UI binding for UM-CHANNELS configurations by reading a fixed XML descriptor from
 * the classpath and handing it to a new ConfigurationUiBindingFactory.
 */
package com.zallador.platform.management.nirvana.configuration.channels.impl;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBindingFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.io.InputStream;

@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-CHANNELS", "category=*" })
public class ChannelsConfigurationUIBinder implements ConfigurationUiBinder {

	private static final String CHANNELS_UI_BINDING_XML = "/ChannelsConfigurationUIBinding.xml";

	@Override
	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType) throws IOException, PlatformManagerException {

		// The leading slash makes the path absolute from the class loader root rather than
		// relative to this package; getResourceAsStream returns null when the resource is absent.
		InputStream uiBindingStream = this.getClass().getResourceAsStream(CHANNELS_UI_BINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}
}
