package com.zallador.platform.management.nirvana.configuration.tanukiwrapper.impl;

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
 * Extends {@link ConfigurationUiBinder} to provide (through XML binding) an object representation of the Java System Property Configuration.
 * The returned UI binding is used by the GUI to show the Java System Property configuration.
 * 
 * 
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-JAVASYSPROPS", "category=*" })
public class JavaSysPropsConfigurationUIBinder implements ConfigurationUiBinder
{
	/**
	 * The leading slash resolves the name from the classpath root rather than relative to this
	 * class's package.
	 */
	private static final String TANUKI_WRAPPER_UI_BUINDING_XML = "/JavaSysPropsConfigurationUIBinding.xml";
	
	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType) throws IOException, PlatformManagerException
	{
	    // getResourceAsStream yields null if the XML is not on the classpath. Whatever it returns
	    // is passed straight to the factory, which builds the binding the GUI shows.
	    InputStream uiBindingStream = getClass().getResourceAsStream(
		        TANUKI_WRAPPER_UI_BUINDING_XML);
	
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}
	
}
