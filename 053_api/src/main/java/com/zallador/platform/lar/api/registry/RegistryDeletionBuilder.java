/*
 * Removes the named registry through the registry service factory and returns that factory's
 * boolean result unchanged.
 */
package com.zallador.platform.lar.api.registry;

import com.zallador.platform.lar.api.internal.LarServicesManager;
import com.zallador.platform.registry.RegistryException;

public class RegistryDeletionBuilder {

	private LarServicesManager larServicesManager;
	private String registryName;

	public RegistryDeletionBuilder(LarServicesManager larServicesManager, String registryName) {
		this.larServicesManager = larServicesManager;
		this.registryName = registryName;
	}
	
	public boolean execute() throws RegistryException {
		// The name is passed as given, with no null check in this class.
		return this.larServicesManager.getRegistryServiceFactory().removeInstance(registryName);
	}
	
}
