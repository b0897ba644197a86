/*
 * Produces a Repository through the repository service factory. The name constructor gets an
 * existing instance, and the properties constructor creates a new one. execute picks the mode by
 * whether repositoryName is set.
 */
package com.zallador.platform.lar.api.registry;

import com.zallador.platform.lar.api.internal.LarServicesManager;
import com.zallador.platform.repository.Repository;

import java.util.Properties;

public class RepositoryCreationBuilder {

	private LarServicesManager larServicesManager;
	private Properties repositoryProperties = new Properties();
	private String repositoryName;

	public RepositoryCreationBuilder(LarServicesManager larServicesManager, String repositoryName) {
		this.larServicesManager = larServicesManager;
		this.repositoryName = repositoryName;
	}
	
	/**
	 * The properties are copied with putAll into this builder's own Properties. A null argument
	 * throws NullPointerException.
	 */
	public RepositoryCreationBuilder(LarServicesManager larServicesManager, Properties repositoryProperties) {
		this.larServicesManager = larServicesManager;
		this.repositoryProperties.putAll(repositoryProperties);
	}

	public Repository execute() {
		// Set only by the name constructor. Otherwise it is null and creation is used.
		if (repositoryName != null) {
			return this.larServicesManager.getRepositoryServiceFactory().getInstance(repositoryName);
		}
		
		return this.larServicesManager.getRepositoryServiceFactory().createInstance(repositoryProperties);
	}
}
