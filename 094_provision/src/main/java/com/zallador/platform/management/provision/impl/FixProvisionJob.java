package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.FixProxyData;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
import com.zallador.platform.management.provision.Options;
import com.zallador.platform.management.provision.ext.PostFixProvisionOperation;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.util.ProxyHelper;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;

/**
 * JobCallable that will be called by the JobManager to install fixes.
 */
public class FixProvisionJob extends BaseFixProvisionJob {

  protected Logger logger = LoggerFactory.getSlf4jLogger(FixReprovisionJob.class);

  private Collection<Artifact> artifacts;
  private Collection<String> products;
  private Set<Options> options;

  /**
   * Creates fix-install job that will be called by the JobManager to install fixes
   *
   * @param artifacts list of artifacts. The artifacts following syntax will be processed: - ID_OF_FIX - ID_OF_FIX - VERSION_OF_FIX
   *
   * @param products list of productIds for which the fixes should be installed when no artifacts are given
   *
   * @param repository Repository object that contains all the data about the repository
   * @param bulkLifeCycleOperationsService service used to stop all components/products if necessary
   * @param repositoryService the repository service
   * @param options that will be used for the SUM session
   * @param postFixProvisionOperations list of PostFixProvisionOperation objects
   * @param proxySelector proxy selector used for the repository location
   */
  public FixProvisionJob(Collection<Artifact> artifacts, Collection<String> products, Repository repository, BulkLifeCycleOperationsService bulkLifeCycleOperationsService, RepositoryServiceEx repositoryService,
      Set<Options> options, List<PostFixProvisionOperation> postFixProvisionOperations, ProxySelector proxySelector) {
    super(repository, bulkLifeCycleOperationsService, repositoryService, postFixProvisionOperations, proxySelector);
    this.artifacts = artifacts;
    this.options = options;
    this.products = products;
  }

  public String getDescription() {
    String displayName = repository.getDisplayName();
    return String.format("Installing fixes from %s fix repository", displayName);
  }

  @Override
  protected ProvisionOptions createProvsiOptions() throws PlatformManagerException, IOException {
    ProvisionOptions provisionOptions = new ProvisionOptions();
    provisionOptions.setShowAll(true);
    options.forEach(o -> o.getApply().accept(provisionOptions));

    String protocol = repository.getLocation().getScheme();
    if (protocol != null) {
      FixProxyData proxyData = ProxyHelper.createFixProxyData(proxySelector, repository.getLocation());
      if (proxyData != null) {
        provisionOptions.setProxyData(proxyData);
      }
    }
    return provisionOptions;
  }

  @Override
  protected Set<String> getFixesToInstall(@SuppressWarnings("unused") FixRepoDesc repositoryDesc, @SuppressWarnings("unused") ProvisionOptions provisionOptions,
      @SuppressWarnings("unused") IProgressMonitor progressMonitor) {
    return artifacts.stream().map(this::transformArtifactToString).collect(Collectors.toSet());
  }

  /**
   * @param artifact fix
   * @return fix id if version == .LATEST otherwise the artifact's string form
   */
  public String transformArtifactToString(Artifact artifact) {
    if (".LATEST".equals(artifact.getVersion()))
      return artifact.getId();
    else
      return artifact.toString();
  }

  @Override
  protected OperationStatus<IProvisionResult> install(FixRepoDesc repositoryDesc, Set<String> fixesToInstall, ProvisionOptions provisionOptions, IProgressMonitor progressMonitor)
      throws FixServiceException {
    if (products != null && !products.isEmpty() && fixesToInstall.isEmpty()) {
      logger.debug("Installing fixes only for the specified products {}", products.stream().collect(Collectors.joining(",")));
      return repositoryService.getFixManagerService().installFixesForProducts(repositoryDesc, new HashSet<>(products), provisionOptions, progressMonitor);
    } else {
      if (provisionOptions.getProxyData() != null) {
        logger.debug("Proxy configured.");
      }
      return repositoryService.getFixManagerService().installFixes(repositoryDesc, fixesToInstall, provisionOptions, progressMonitor);
    }
  }
}
