package com.zallador.platform.management.nirvana.configuration.realms.impl;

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
 * Extends {@link ConfigurationUiBinder} to provide (through XML binding) an object representation of the Realm ACLs Configuration.
 * The returned UI binding is used by the GUI to render the Realm ACLs configuration.
 * 
 * 
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-REALM-ACL", "category=*" })
public class RealmsAclConfigurationUIBinder implements ConfigurationUiBinder
{
	/**
	 * The leading slash makes getResourceAsStream resolve the name from the classpath root, not
	 * from this class's package. Moving the XML requires changing this path.
	 */
	private static final String REALMS_ACL_UI_BINDING_XML = "/RealmsACLConfigurationUIBinding.xml";
	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType) throws IOException, PlatformManagerException
	{
		// getResourceAsStream returns null when the resource is absent. The stream is handed to
		// the factory exactly as returned.
		InputStream uiBindingStream = getClass().getResourceAsStream(REALMS_ACL_UI_BINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}
}
