package com.zallador.platform.management.repository.impl;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.ProductValidationService;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.status.IResultStatus;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Implementation of the product validation service for SD repositories.
 * It offers a checks on the dependencies of a set of products in relation to 
 * a given repository (remote or local).
 */
@Component(service = ProductValidationService.class)
public class ProductValidationServiceImpl implements ProductValidationService {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(ProductValidationServiceImpl.class);
	
	private RepositoryServiceEx repositoryService = null;
	private ProductRepositoryManagementService productRepositoryManagementService = null;
	
	/**
	 * Image repositories are checked from the file system. Every other type is checked per
	 * platform. An unknown name fails with SPMREPE0122.
	 */
	public Collection<String> validateDependencies(String repoName, Set<String> platforms, Set<String> productIds)
			throws PlatformManagerException {
		final RepositorySupport repositorySupport = this.repositoryService.getRepositorySupport(repoName);
		if (null != repositorySupport) {
			final RepositoryType type = repositorySupport.getRepositoryType();
			if (RepositoryType.IMAGE == type) {
				return validateDependenciesForImageRepo(repoName, productIds);
			} else {
				return validateDependenciesForRemoteRepo(repoName, platforms, productIds);
			}
		} else {
			throw new PlatformManagerException("SPMREPE0122", new String[]{repoName}, this);
		}
	}
	
	/*
	 * Starts a job validating the content of the given mirror repository.
	 */
	public Job<Void> validateMirrorRepositoryContent(String repositoryName) throws PlatformManagerException {
		// Returns as soon as the job is started. The bare name is passed, because the job adds the
		// "REPOSITORY-" prefix itself.
		return this.repositoryService.getJobSvc()
				.start(new ProductMirrorRepositoryValidationJob(repositoryName, this.repositoryService));
	}
	
	/*
	 * Validates an image repository w.r.t. a set of products. The dependencies on that set of products will
	 * be calculated and checked against the products being available within this repository.
	 * The image repository must be located on the file system.
	 */
	private Collection<String> validateDependenciesForImageRepo(String repoName, Set<String> productIds) throws PlatformManagerException {
		RepositorySupport repositorySupport = this.repositoryService.getRepositorySupport(repoName);
		// The location must be a file URI. java.io.File rejects other URIs with
		// IllegalArgumentException, which is caught below and wrapped.
		URI location = repositorySupport.getRepository().getLocation();
		
		try {
			IResultStatus resultStatus = productRepositoryManagementService.validate(new File(location), productIds);
			Set<String> missingDependencies = resultStatus.getMissingDependencies();
			
			// A null result becomes an empty set, so callers never receive null.
			if (null != missingDependencies) {
				return missingDependencies;
			}
			return Collections.emptySet();
		} catch (Exception e) {
			logger.debug("SD image repo validatation failed.", e);
			throw new PlatformManagerException(e);
		} finally {
			// Unloading runs on both success and failure.
			repositorySupport.unload(null);
		}
	}
	
	/*
	 * Validates a remote repository w.r.t a set of products. The dependencies on that set of products will
	 * be calculated and checked against the products being available within this repository.
	 */
	private Collection<String> validateDependenciesForRemoteRepo(String repoName, Set<String> platforms, Set<String> productIds) throws PlatformManagerException {
		// Results from all platforms are merged, each prefixed with its platform. For example,
		// dependency "d1" missing on "p1" becomes "p1:d1".
		final Collection<String> missingDependencies = new ArrayList<String>();
		final RepositorySupport repositorySupport = this.repositoryService.getRepositorySupport(repoName);
		// An empty platform set returns an empty list without validating anything.
		for (String platform: platforms) {
			ProductRepository productRepository;
			try {
				// A load failure ends the whole validation. Platforms handled earlier have already
				// been unloaded.
				repositorySupport.load(platform);
				productRepository = (ProductRepository) repositorySupport.getHandler(platform);
			} catch (IOException e) {
				throw new PlatformManagerException(e);
			}
			try {
				
				IResultStatus resultStatus = productRepositoryManagementService.validate(productRepository, productIds, null);
				Set<String> missingDependenciesForPlatform = resultStatus.getMissingDependencies();
				
				if (null != missingDependenciesForPlatform) {
					missingDependenciesForPlatform.stream().
					        map(missDep -> String.format("%s:%s", platform, missDep)).
					        forEach(missDep -> missingDependencies.add(missDep));
				}
				
			} catch (Exception e) {
				logger.debug("SD remote repo validatation failed.", e);
				throw new PlatformManagerException(e);
			} finally {
				/*
				 * unload the repository loaded for this platform
				 */
				repositorySupport.unload(platform);
			}
		}
		
		return missingDependencies;
		
	}
	
	/**
	 * Bind the repository service
	 * @param repositoryService
	 */
	@Reference(unbind = "unsetRepositoryService")
	public void setRepositoryService(RepositoryServiceEx repositoryService) {
		this.repositoryService = repositoryService;
	}
	
	/**
	 * Remove the repository service
	 * @param repositoryService
	 */
	public void unsetRepositoryService(RepositoryServiceEx repositoryService) {
		// The argument is ignored, and the service is cleared whatever instance is passed.
		this.repositoryService = null;
	}
	
	/**
	 * Bind the product repository management service
	 * @param productRepositoryManagementService
	 */
	@Reference(unbind = "unsetProductRepositoryManagementService")
	public void setProductRepositoryManagementService(ProductRepositoryManagementService productRepositoryManagementService) {
		this.productRepositoryManagementService = productRepositoryManagementService;
	}
	
	/**
	 * Remove the product repository management service
	 * @param productRepositoryManagementService
	 */
	public void unsetProductRepositoryManagementService(ProductRepositoryManagementService productRepositoryManagementService) {
		// The argument is ignored, and the service is cleared whatever instance is passed.
		this.productRepositoryManagementService = null;
	}

}
