/*
 * Supplies the user-interface binding for the UM-JNDI-CF configuration type on Universal-Messaging
 * runtime components, registered as an OSGi ConfigurationUiBinder for every category. Each request
 * reads the same bundled XML resource and passes the stream to the platform binding factory, so
 * the runtime component and configuration type arguments do not change the result.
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

@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-JNDI-CF", "category=*" })
public class JNDIConnectionFactoriesUIBinder implements ConfigurationUiBinder {
	
	// The leading slash makes Class.getResourceAsStream resolve the name from the classpath root
	// rather than relative to this class's package.
	private static final String JNDI_CF_UI_BINDING_XML = "/JNDIConnectionFactoriesUIBindings.xml";

	@Override
	  public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType) throws IOException, PlatformManagerException {
		InputStream uiBindingStream = getClass().getResourceAsStream(JNDI_CF_UI_BINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}

}
