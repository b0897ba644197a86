/*
 * Removes the named repository through the repository service factory and returns that factory's
 * boolean result unchanged.
 */
package com.zallador.platform.lar.api.registry;

import com.zallador.platform.lar.api.internal.LarServicesManager;

public class RepositoryDeletionBuilder {

	private LarServicesManager larServicesManager;
	private String repositoryName;

	public RepositoryDeletionBuilder(LarServicesManager larServicesManager, String repositoryName) {
		this.larServicesManager = larServicesManager;
		this.repositoryName = repositoryName;
	}
	
	public boolean execute() {
		// Unlike registry deletion, this declares no checked exception.
		return this.larServicesManager.getRepositoryServiceFactory().removeInstance(repositoryName);
	}
	
}
