/*
 * Template for a job that installs fixes from a fix repository and then runs post-fix operations.
 * call resolves the repository descriptor, asks the subclass for provision options and the set of
 * fix ids, and installs them through the subclass. It then checks the result, stopping all
 * components and retrying with the shutdown-required error suppressed when the status asks for it.
 * Failures from the fix service or I/O are wrapped in PlatformManagerException; post-fix
 * operations run only after the install finishes without exception, and their exceptions are
 * logged, not propagated.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.ErrorCodes;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
import com.zallador.platform.management.provision.ext.PostFixProvisionOperation;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;

public abstract class BaseFixProvisionJob implements JobCallable<Void> {

  private final static Logger logger = LoggerFactory.getSlf4jLogger(BaseFixProvisionJob.class);
  
  protected final RepositoryServiceEx repositoryService;
  private final BulkLifeCycleOperationsService bulkLifeCycleOperationsService;
  protected final Repository repository;
  
  /**
   * Copied from the constructor argument, so later changes to the caller's list do not affect this
   * job; the list passed in must not be null.
   */
  private final List<PostFixProvisionOperation> postOperations = new ArrayList<>();
  protected final ProxySelector proxySelector;

  public BaseFixProvisionJob(final Repository repository, BulkLifeCycleOperationsService bulkLifeCycleOperationsService, final RepositoryServiceEx repositoryService, final List<PostFixProvisionOperation> postFixProvisionOperations, ProxySelector proxySelector) {
    super();
    this.repository = repository;
    this.bulkLifeCycleOperationsService = bulkLifeCycleOperationsService;
    this.repositoryService = repositoryService;
    this.postOperations.addAll(postFixProvisionOperations);
    this.proxySelector = proxySelector;
  }

  @Override
  public Void call(final JobContextEx jobContext) throws PlatformManagerException {
    // Register the log files that belong to this job
    jobContext.putData(JobDataMappings.getSumDebugLogAccessEntry(), ".*");
    jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_LAUNCHER, ".*");
    // The platform manager entry for sum-provisioning.log is keyed by file name and paired with
    // the correlation-id keyword pattern instead of the match-all pattern.
    jobContext.putData(String.format(JobDataMappings.PLATFORM_MANAGER_LOG_ACCESS_DATA_MAP_ENTRY_FORMAT, "sum-provisioning.log"), JobDataMappings.getKeywordCorrelationIdPattern());
 
    // The same monitor instance is passed as an IProgressMonitor to the selection and install
    // calls and reports into this job context.
    final JobContextAwareProgressMonitor monitor = new LoggingProgressMonitor();
    monitor.setJobContext(jobContext);

    // Assigned before the try so it is definitely assigned for the completion message after it.
    Set<String> fixesToInstall = Collections.emptySet(); 
    
    try {
      final RepositorySupport rs = repositoryService.getRepositorySupport(repository.getName());
    
      // The handler for a null key is cast to FixRepoDesc, so the repository support must provide
      // a fix repository descriptor.
      final FixRepoDesc repositoryDesc = (FixRepoDesc) rs.getHandler(null);

      // The options object created here is shared with the retry path, which adds suppressed error
      // codes to it.
      final ProvisionOptions provisionOptions =  createProvsiOptions();
      
      fixesToInstall = getFixesToInstall(repositoryDesc, provisionOptions, (IProgressMonitor) monitor);
      logger.info("Selected fix internal ids to install from {} : {}", repository.getLocation(), fixesToInstall.stream().collect(Collectors.joining(",")));
    
      OperationStatus<IProvisionResult> status = install(repositoryDesc, fixesToInstall, provisionOptions, (IProgressMonitor) monitor);
      handleStatus(repositoryDesc, fixesToInstall, provisionOptions, (IProgressMonitor) monitor, jobContext, status);
    } catch (FixServiceException | IOException e) {
      throw new PlatformManagerException(e);
    }
    
    // Reached only when installation and status handling finished without exception; operations
    // run in list order, and a failing one does not stop the rest.
    for (PostFixProvisionOperation postOperation : postOperations) {
      logger.info("Applying Post Fix Provision Operation: {}", postOperation.getDescription());
      jobContext.setProgressDescription(String.format("Applying Post Fix Provision Operation: %s", postOperation.getDescription()));
      try {
        postOperation.apply();  
      } catch(Exception e) {
        // This is post provisioning. Log it but proceed:
        logger.error("Post-Provision operation threw exception!", e);
      }
    }
    
    // The completion message embeds two other localized messages and the comma-joined fix ids,
    // resolved against the runtime class.
    final String doneMessage = Resources.getMessage("SPMPROI0041", new Object[]{Resources.getMessage("SPMPROI0042", this.getClass()), Resources.getMessage("SPMPROI0033", this.getClass()),fixesToInstall.stream().collect(Collectors.joining(","))}, this.getClass());
    jobContext.setProgress(100); 
    jobContext.setProgressDescription(doneMessage);
    
    return null;
  }
  
  private void handleStatus(FixRepoDesc repositoryDescriptor, Set<String> fixesToInstall, ProvisionOptions options, IProgressMonitor progressMonitor, JobContextEx jobContext, OperationStatus<IProvisionResult> status) throws IOException, PlatformManagerException, FixServiceException {
    // A null status is treated like success and does nothing.
    if (status != null && !status.isOK()) {
      if (status.getCode() != ErrorCodes.SHUTDOWN_REQUIRED.intValue()) {
        // Any non-OK code other than SHUTDOWN_REQUIRED aborts the job with message SPMPROI0043
        // carrying the detailed status text.
        throw new PlatformManagerException("SPMPROI0043", new Object[]{status.getDetailedMessage()}, this);
      } else {
        // Shutdown required: stop all components and retry with that error suppressed
        bulkLifeCycleOperationsService.stop(jobContext);
        options.addSuppressedErrorCode(ErrorCodes.SHUTDOWN_REQUIRED);
        OperationStatus<IProvisionResult> retryStatus = install(repositoryDescriptor, fixesToInstall, options, progressMonitor);
        // The retry result goes through this same method, so a new failure throws and another
        // shutdown-required status repeats the stop and retry; passed fixes are logged only after
        // that check returns.
        handleStatus(repositoryDescriptor, fixesToInstall, options, progressMonitor, jobContext, retryStatus);
        logInstalledFixesData(retryStatus);
      }
    }
  }
  
  private void logInstalledFixesData(OperationStatus<IProvisionResult> status) {
    IProvisionResult response = (IProvisionResult) status.getData();
    // Only the retry path calls this; a missing result or a missing passed-fix list logs nothing.
    if (response != null && response.getPassedFixes() != null) {
      logger.info("Installed fixes inernal ids: {}", response.getPassedFixes().stream().map(IFixUnit::getInternalName).collect(Collectors.joining(",")));
    }
  }
  
  
  /**
   * Subclasses perform the actual fix installation; the base calls this again for the same fix set
   * when a retry is needed.
   */
  protected abstract OperationStatus<IProvisionResult> install(FixRepoDesc repositoryDescriptor, Set<String> fixesToInstall, ProvisionOptions options, IProgressMonitor progressMonitor) throws FixServiceException;
  
  protected abstract ProvisionOptions createProvsiOptions() throws PlatformManagerException, IOException;
  
  protected abstract Set<String> getFixesToInstall(final FixRepoDesc fixRepDesc, final ProvisionOptions options, final IProgressMonitor progressMonitor) throws PlatformManagerException;
}
