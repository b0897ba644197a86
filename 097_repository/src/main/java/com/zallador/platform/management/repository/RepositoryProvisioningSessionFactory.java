package com.zallador.platform.management.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.plm.sd.provision.api.ProvisioningService;

import java.io.File;

/**
 * Session Factory for providing appropriate ProvisioningSession per specific repository type
 *
 */
public class RepositoryProvisioningSessionFactory {

	private ProvisioningService provisioningService;
	private RepositoryServiceEx repositoryService;
	
	public RepositoryProvisioningSessionFactory(ProvisioningService provisioningService, RepositoryServiceEx repositoryService) {
		this.provisioningService = provisioningService;
		this.repositoryService = repositoryService;
	}
	
	/**
	 * Create a ProvisioningSession per repository requested
	 * @param repository - the repository for which the underlying session is requested
	 * @return RepositoryProvisioningSession
	 * @throws PlatformManagerException in case the provided repository is local and its location does not exist
	 */
	public RepositoryProvisioningSession create(Repository repository) throws PlatformManagerException {
		// A local repository whose location is an existing file gets an image session. A local
		// directory or any non-local repository gets a remote session.
		if(isImageRepository(repository)) {
			return new ImageRepositoryProvisioningSession(provisioningService);
		}
		else {
			return new RemoteRepositoryProvisioningSession(provisioningService, repositoryService);
		}
	}

	/**
	 * Determine if provided repository is image repository 
	 * @param repository
	 * @return true if the repository is local and its location is a file
	 * @throws PlatformManagerException
	 */
	private boolean isImageRepository(Repository repository) throws PlatformManagerException {
		// Only local repositories are checked on disk. A local repository with a missing location
		// throws SPMPROE0007 instead of falling back to a remote session.
		if(repository.isLocal()) {
			File loc = new File(repository.getLocation());
			if(loc.exists()) {
				return loc.isFile();
			}
			else {
				throw new PlatformManagerException("SPMPROE0007", new Object[] {repository.getName()}, this);
			}
		}
		
		return false;
	}
}
