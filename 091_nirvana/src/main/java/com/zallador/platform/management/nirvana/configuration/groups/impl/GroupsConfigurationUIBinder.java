/*
 * Supplies the UI binding for the group Add and Edit dialogs on Universal Messaging runtime
 * components by reading a classpath XML resource and handing it to the UI binding factory. The
 * binding is rebuilt from the resource on every call, and the runtime component and configuration
 * type arguments are not consulted.
 */
package com.zallador.platform.management.nirvana.configuration.groups.impl;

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
 * Class that acts as a {@code ConfigurationUIBinder} for generating User Interface for Group's Add and Edit dialogs.
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=UM-GROUPS", "category=*" })
public class GroupsConfigurationUIBinder implements ConfigurationUiBinder {
	// The leading slash makes Class.getResourceAsStream resolve the path from the classpath root
	// rather than from this class's package.
	private static final String GROUPS_UI_BINDING_XML = "/GroupsConfigurationUIBinding.xml";

	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent,
			ConfigurationType configurationType) throws IOException, PlatformManagerException {
		// getResourceAsStream returns null when the resource is absent, and that value is passed
		// to the factory as is.
		InputStream uiBindingStream = this.getClass().getResourceAsStream(GROUPS_UI_BINDING_XML);
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
	}
}
