/*
 * Supplies the UI binding for the UM-JNDI-DEST configuration type on Universal Messaging runtimes
 * in any category. Each call opens JNDIDestinationsUIBindings.xml from the class loader root and
 * hands the stream to a new ConfigurationUiBindingFactory, which builds the UiBinding from it. No
 * state is kept between calls.
 */
package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import org.osgi.service.component.annotations.Component;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBindingFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.io.InputStream;

@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-DEST", "category=*" })
public class JNDIDestinationsUIBinder implements ConfigurationUiBinder {

	private static final String JNDI_DEST_UI_BINDING_XML = "/JNDIDestinationsUIBindings.xml"; // "/" is the class loader root.
	
	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType)
			throws IOException, PlatformManagerException {
		// Class.getResourceAsStream returns null when the file is not packaged, and that null is
		// passed to the factory unchanged.
		InputStream uiBindingStream = this.getClass().getResourceAsStream(JNDI_DEST_UI_BINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}

}
