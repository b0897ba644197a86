package com.zallador.platform.management.osgi.configuration.builder;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.net.URL;

/**
 * Abstract base class for instance builders. Concrete builders are used by
 * generic <code>ConfigurationManager</code> to construct
 * <code>ConfigurationInstances</code>.
 * 
 * 
 */
public abstract class ConfigurationInstanceBuilder {

	// Profile or installation identifying the runtime component
	RuntimeComponentEx runtimeComponent = null;

	/**
	 * Package-private, so only builders in this package can extend it. The component must be
	 * non-null, because constructConfigurationInstance reads its id.
	 */
	ConfigurationInstanceBuilder(RuntimeComponentEx runtimeComponent) {
		this.runtimeComponent = runtimeComponent;
	}

	abstract String buildId() throws PlatformManagerException;

	abstract String buildTypeId();

	abstract String buildDisplayName();

	abstract String buildDescription();

	abstract URL buildUrl() throws PlatformManagerException;

	/**
	 * Constructs a ConfigurationInstance object from data provided by a concrete builder.
	 * 
	 * @return The constructed ConfigurationInstance object.
	 * @throws PlatformManagerException If construction failed.
	 */
	public ConfigurationInstance constructConfigurationInstance()
			throws PlatformManagerException {
		// Java evaluates arguments left to right, so buildId runs first. A missing alias fails
		// before the type, name, description or URL are built.
		return ConfigurationFactory.createConfigurationInstance(buildId(),
				this.runtimeComponent.getId(), buildTypeId(),
				buildDisplayName(), buildDescription(), buildUrl());
	}

}
