/*
 * Adapts a repository to an image provisioning session: the session is created lazily from the
 * provisioning service on first use, and addSource passes the repository's location to it.
 */
package com.zallador.platform.management.repository;

import com.zallador.platform.management.common.repository.Repository;
import com.zallador.plm.sd.provision.api.ProvisioningService;
import com.zallador.plm.sd.provision.api.Session;
import com.zallador.plm.sd.repository.RepositoryException;

/**
 * Wrapper implementation of RepositoryProvisioningSession - obtains internal
 * API session from ProvisioningService
 *
 */
public class ImageRepositoryProvisioningSession implements RepositoryProvisioningSession {

	private Session session;
	private ProvisioningService provisioningService;
	
	public ImageRepositoryProvisioningSession(ProvisioningService provisioningService) {
		this.provisioningService = provisioningService;
	}
	
	@Override
	public void addSource(Repository repository) throws RepositoryException {
		getInternalSession().addSource(repository.getLocation());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Session> T getInternalSession() throws RepositoryException {
		// Created only once and then reused, so sources added through addSource stay on the same
		// session that later queries use.
		if(session == null) {
			session = provisioningService.createImageSession();
		}
		return (T)session;
	}

}
