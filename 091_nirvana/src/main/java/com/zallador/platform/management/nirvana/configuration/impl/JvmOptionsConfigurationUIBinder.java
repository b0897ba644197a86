/*
 * Supplies the UI binding for the COMMON-JVM-OPTIONS type on Universal-Messaging-* components, in
 * every category. The binding always comes from one fixed XML resource, whatever component or
 * configuration type is passed. Each call opens the resource again and hands the stream to a new
 * binding factory.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBindingFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.io.InputStream;

@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-JVM-OPTIONS", "category=*" })
public class JvmOptionsConfigurationUIBinder implements com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder
{
	// The leading slash makes the path resolve from the classpath root rather than relative to
	// this class's package.
	private static final String JVM_OPTIONS_UI_BUINDING_XML = "/JvmOptionsConfigurationUIBinding.xml";

	@Override
	public UiBinding createConfigurationUiBinding(
		RuntimeComponentEx brokerServerProcess, ConfigurationType configurationType
	) throws IOException, PlatformManagerException
	{
		// getResourceAsStream returns null when the resource is absent, and that null is passed on
		// to the factory.
		InputStream uiBindingStream = this.getClass().getResourceAsStream(JVM_OPTIONS_UI_BUINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}
}
