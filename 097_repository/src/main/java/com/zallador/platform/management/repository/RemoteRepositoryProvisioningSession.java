/*
 * Adapts a named repository to a local provisioning session: addSource looks up the repository's
 * support through the repository service, takes its handler as a product repository and adds it to
 * a session created lazily on first use and then reused.
 */
package com.zallador.platform.management.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.provision.api.ProvisioningSession;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.RepositoryException;

import java.io.IOException;

/**
 * Wrapper implementation of RepositoryProvisioningSession - obtains internal
 * API session from ProvisioningService
 *
 */
public class RemoteRepositoryProvisioningSession implements RepositoryProvisioningSession {

	private ProvisioningSession session;
	private ProvisioningService provisioningService;
	private RepositoryServiceEx repositoryService;
	
	public RemoteRepositoryProvisioningSession(ProvisioningService provisioningService, RepositoryServiceEx repositoryService) {
		this.provisioningService = provisioningService;
		this.repositoryService = repositoryService;
	}
	
	@Override
	public void addSource(Repository repository) throws RepositoryException, PlatformManagerException, IOException {
		// The handler is requested with a null argument and cast to ProductRepository; a support
		// whose handler is of another type makes this throw ClassCastException.
		ProductRepository productRepository = (ProductRepository) repositoryService.getRepositorySupport(repository.getName()).getHandler(null);
		getInternalSession().addSource(productRepository);
	}

	@Override
	public ProvisioningSession getInternalSession() {
		// Created on the first call so that all sources and later queries share one session.
		if(session == null) {
			session = provisioningService.createLocalProvisioningSession();
		}
		return session;
	}
}
