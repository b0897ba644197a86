/*
 * Produces a Registry through the registry service factory in one of two modes. The name
 * constructor looks up an existing instance. The class-and-properties constructor creates one,
 * with optional binary repository properties added through binaryRepository. execute picks the
 * mode by whether registryName is set.
 */
package com.zallador.platform.lar.api.registry;

import com.zallador.platform.lar.api.internal.LarServicesManager;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.registry.RegistryException;

import java.util.Properties;

public class RegistryCreationBuilder <T> {

	private LarServicesManager larServicesManager;
	private Class<T> registryClass;
	private Properties registryProperties = new Properties();
	private Properties repositoryProperties = new Properties();
	/**
	 * Stays null unless binaryRepository gets a non-null argument, and is then handed to
	 * createInstance as null.
	 */
	private Properties binaryRepositoryProperties;
	private String registryName;

	public RegistryCreationBuilder(LarServicesManager larServicesManager, String registryName) {
		this.larServicesManager = larServicesManager;
		this.registryName = registryName;
	}
	
	/**
	 * Copies both Properties into fresh objects with putAll, so later changes by the caller are
	 * not seen. A null argument makes putAll throw NullPointerException.
	 */
	public RegistryCreationBuilder(LarServicesManager larServicesManager, Class<T> registryClass, 
			Properties registryProperties, Properties repositoryProperties) {
		this.larServicesManager = larServicesManager;
		this.registryClass = registryClass;
		this.registryProperties.putAll(registryProperties);
		this.repositoryProperties.putAll(repositoryProperties);
	}

	/**
	 * A null argument is ignored and keeps any earlier value. This setting has no effect on a
	 * builder made with a registry name.
	 */
	public RegistryCreationBuilder<T> binaryRepository(Properties binaryRepositoryProperties) {
		if (binaryRepositoryProperties != null) {
			this.binaryRepositoryProperties = new Properties();
			this.binaryRepositoryProperties.putAll(binaryRepositoryProperties);
		}
		
		return this;
	}
	
	public Registry<T> execute() throws RegistryException {
		// The name takes precedence. Builders from the property constructor leave it null and fall
		// through to createInstance.
		if (registryName != null) {
			return this.larServicesManager.getRegistryServiceFactory().getInstance(registryName);
		}
		
		return this.larServicesManager.getRegistryServiceFactory().createInstance(
				registryClass, registryProperties, repositoryProperties, binaryRepositoryProperties);
	}
	
}
