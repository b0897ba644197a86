package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.RepositoryProvisioningSession;
import com.zallador.platform.management.repository.RepositoryProvisioningSessionFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.units.Product;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base implementation of RepositorySupport for product repositories
 * Contains some default shared behavior and also implementation specific one 
 * (implemented in subclasses)
 *
 */
public abstract class BaseProductRepositorySupport extends RepositorySupport {
	
	/**
	 * Constructor
	 * @param repo - configuration for the repository
	 * @param repoSvc - repository service 
	 */
	protected BaseProductRepositorySupport(RepositoryDTO repo, RepositoryServiceEx repoSvc) {
		this.repo = repo;
		this.repoSvc = repoSvc;
	}
	
	@Override
	public Collection<Artifact> getDependencies(Artifact artifact, RepositoryFilter filter)
			throws PlatformManagerException, IOException {
		
		return getDependencies(Collections.singletonList(artifact), filter);
	}
	
	@Override
	public Collection<Artifact> getDependencies(Collection<Artifact> artifacts, RepositoryFilter filter)
			throws PlatformManagerException, IOException {
		// resolveFilter runs first, so the installation-state check below reads the resolved
		// filter.
		resolveFilter(filter);
		if(filter.considerInstallationState()) {
			// Installation-aware dependencies come from a provisioning selection. Otherwise the
			// subclass supplies general dependencies.
			return getDependenciesForInstallation(artifacts);
		}
		else {
			return getGeneralDependencies(artifacts, filter);
		}
	}

	/**
	 * Gets product general dependencies, regardless of the platform
	 * @param artifacts
	 * @param filter
	 * @return list with general dependencies
	 * @throws IOException
	 * @throws PlatformManagerException
	 */
	protected abstract Collection<Artifact> getGeneralDependencies(Collection<Artifact> artifacts, RepositoryFilter filter) throws IOException, PlatformManagerException;

	/**
	 * Gets product dependencies for installation
	 * @param artifacts
	 * @return dependencies as artifacts
	 * @throws PlatformManagerException
	 */
	private Collection<Artifact> getDependenciesForInstallation(Collection<Artifact> artifacts)
			throws PlatformManagerException {
		// Create a session
		RepositoryProvisioningSessionFactory sessionFactory = new RepositoryProvisioningSessionFactory(repoSvc.getSdProvisioningService(), repoSvc);
		// Each call builds a new session, so sources added here are not shared between calls. A
		// local repository with a missing location fails at this point.
		RepositoryProvisioningSession session = sessionFactory.create(repo);
		try {
			// Add source
			session.addSource(repo);
		} catch (RepositoryException | IOException e) {
			// If the source cannot be added, the method stops before any product lookup.
			throw new PlatformManagerException(e);
		}
		
		// Find requested latest zip products
		List<ProductSelection> productsSelection = session.findSelectedProducts(repo, artifacts);
		// Select the obtained products
		ProvisioningStatus productsStatus = null;
		try {
			productsStatus = session.selectProducts(productsSelection, true);
		} catch (RepositoryException e) {
			throw new PlatformManagerException(e);
		}
		
		// Product selection failed
		if(!productsStatus.isOK()) {
			// Status code 65550: more than one product possible
			if(productsStatus.getCode() == 65550) {
				// The first dependency is skipped and the rest are reported as alternatives. For
				// example, [A, B, C] reports "B, C". With one or no dependency, the method falls
				// through to the generic SPMREPE0123 error.
				List<ProductSelection> statusDeps = productsStatus.getDependencies();
				if(statusDeps.size() > 1) {
					String possibleProducts = statusDeps.stream()
							.skip(1)
							.map(pS -> pS.getProduct().getDisplayName())
							.collect(Collectors.joining(", "));
					
					throw new PlatformManagerException("SPMREPE0125", new Object[] {productsStatus.getMessage(), possibleProducts}, BaseProductRepositorySupport.class);
				}
			}
			
			// Other errors
			throw new PlatformManagerException("SPMREPE0123", new Object[] {productsStatus.getMessage()}, BaseProductRepositorySupport.class);
		}
		
		// No dependency data but installation is allowed
		if(!productsStatus.hasDependencyData()) {
			// A successful selection without dependency data returns an empty list, not an error.
			return Collections.emptyList();
		}
		
		// Extract dependencies
		List<ProductSelection> dependenciesSelection = productsStatus.getDependencies();
		// Add products:
		Set<Product> dependencies = dependenciesSelection.stream().map(ds -> ds.getProduct()).collect(Collectors.toSet());
		// Add as artifacts for output
		return SDRepoHelper.createArtifactCollection(dependencies);
	}
}
