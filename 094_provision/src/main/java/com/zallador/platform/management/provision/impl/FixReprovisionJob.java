/*
 * Reinstalls every fix of one product whose state is REINSTALL_AVAILABLE, filling in the hooks of
 * BaseFixProvisionJob. getFixesToInstall opens an install session on the repository descriptor and
 * lists the fixes selectable for that single product. It keeps only those awaiting reinstallation
 * and returns their internal names. install passes those names to the fix manager service, or
 * skips the call when there are none. createProvsiOptions builds options with show-all and
 * installation-specific set, adding proxy data when the repository location has a scheme and the
 * helper returns a proxy.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.FixProxyData;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.FixUnitState;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProvisioningException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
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
 * JobCallable that will be called by the JobManager to reinstall the fixes available for reinstallation for a single product.
 */
public class FixReprovisionJob extends BaseFixProvisionJob {

  /**
   * Instance logger for the install step.
   */
  protected Logger logger = LoggerFactory.getSlf4jLogger(FixReprovisionJob.class);

  private String productId;
  Collection<IFixUnit> selectedFixes;

  /**
   * Creates fix-install job that will be called by the JobManager to reinstall fixes
   *
   * @param productId the product id for which the fixes should be reinstalled
   * @param repo Repository object that contains all the data about the repository
   * @param bulkLifeCycleOperationsService service used to stop all components/products if necessary
   * @param repositoryServiceEx the repository service
   * @param postFixProvisionOperations list of PostFixProvisionOperation objects
   * @param proxySelector proxy selector used for the repository location
   */
  public FixReprovisionJob(String productId, Repository repo, BulkLifeCycleOperationsService bulkLifeCycleOperationsService, RepositoryServiceEx repositoryServiceEx,
      List<PostFixProvisionOperation> postFixProvisionOperations, ProxySelector proxySelector) {
    super(repo, bulkLifeCycleOperationsService, repositoryServiceEx, postFixProvisionOperations, proxySelector);
    this.productId = productId;
  }

  @Override
  protected Set<String> getFixesToInstall(FixRepoDesc repositoryDesc, ProvisionOptions options, IProgressMonitor progressMonitor) throws PlatformManagerException {
    try {
      IFixProvisionSession session = repositoryService.getFixService().createInstallSession(repositoryDesc, options);
      Set<String> products = new HashSet<>();
      products.add(productId);
      // A single-element set restricts the selection to this job's product.
      OperationStatus<Collection<IFixUnit>> status = session.retrieveFixesForSelection(products, progressMonitor);
      // isOK is true only for OK severity, so a warning status also aborts selection, with the
      // status message.
      if (!status.isOK()) {
        throw new ProvisioningException(status.getMessage());
      }
      Collection<IFixUnit> targetFixes = status.getData().stream().filter(this::shouldReinstall).collect(Collectors.toList());
      // Collecting to a set drops duplicate internal names.
      return targetFixes.stream().map(IFixUnit::getInternalName).collect(Collectors.toSet());
    } catch (FixServiceException e) {
      // Only session failures are wrapped here; the ProvisioningException thrown above leaves the
      // method directly.
      throw new PlatformManagerException(e);
    }
  }

  @Override
  protected ProvisionOptions createProvsiOptions() throws PlatformManagerException, IOException {
    ProvisionOptions provisionOptions = new ProvisionOptions();
    provisionOptions.setShowAll(true);
    provisionOptions.setInstallationSpecific(true);

    // A location without a scheme, such as a relative URI, skips the proxy lookup entirely.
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
  protected OperationStatus<IProvisionResult> install(FixRepoDesc repositoryDesc, Set<String> fixesToInstall, ProvisionOptions options, IProgressMonitor progressMonitor)
      throws FixServiceException {
    // With nothing to reinstall, the fix manager is not called and the method returns null instead
    // of a status.
    if (fixesToInstall.isEmpty()) {
      logger.info("No fixes to install");
      return null;
    }
    return repositoryService.getFixManagerService().installFixes(repositoryDesc, fixesToInstall, options, progressMonitor);
  }

  public String getDescription() {
    return "Reinstall fixes";
  }

  private boolean shouldReinstall(IFixUnit fix) {
    // Enum identity comparison; a fix with a null state is simply not selected.
    return FixUnitState.REINSTALL_AVAILABLE == fix.getState();
  }

}
