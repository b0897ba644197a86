/*
 * Supplies the UI binding for UM-ZONE configurations of any category by parsing one fixed XML
 * resource with the platform's UI binding factory. The runtime component and configuration type
 * arguments are not consulted, so every call builds its binding from the same file.
 */
package com.zallador.platform.management.nirvana.configuration.zones;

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
 * This classes creates and initialize UIBinding for Zone configuration object.
 *
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-ZONE", "category=*" })
public class ZonesConfigurationUIBinder implements ConfigurationUiBinder {
	// The leading slash makes getResourceAsStream resolve the name from the classpath root rather
	// than from this class's package.
	private static final String ZONES_UI_BINDING_XML = "/ZonesConfigurationUiBinding.xml";

	/**
	 * This method creates UI-Binding for Zone configuration object through the passed type configuration and 
	 * runtimecomponent. 
	 */
	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType) 
			throws IOException, PlatformManagerException 
	{
		// A new stream is opened on every call; getResourceAsStream returns null instead of
		// throwing when the resource is absent, and the stream goes to the factory as is.
		InputStream uiBindingStream = getClass().getResourceAsStream(ZONES_UI_BINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}

}
