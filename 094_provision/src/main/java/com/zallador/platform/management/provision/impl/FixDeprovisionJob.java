/*
 * Uninstalls the installed fixes that match the requested artifacts, run as a job. call opens an
 * uninstall session through FixDeprovisionTools and matches artifacts to installed fixes. It then
 * resolves dependencies on that session and adds the computed dependencies to the selection. If
 * any selected fix needs a shutdown, it stops all components once, then executes the provision.
 * Progress descriptions are set at each stage. Service or I/O failures are logged, reported on the
 * job context and rethrown as PlatformManagerException.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
import com.zallador.platform.management.repository.JobContextAwareProgressMonitor;
import com.zallador.platform.management.repository.LoggingProgressMonitor;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;

public class FixDeprovisionJob extends AbstractFixJob {

  private static Logger logger = LoggerFactory.getSlf4jLogger(FixDeprovisionJob.class);
  private Collection<Artifact> artifacts;
  private IFixService fixService;
  /**
   * Starts as a LoggingProgressMonitor; it receives the job context only if it is a
   * JobContextAwareProgressMonitor.
   */
  private IProgressMonitor progressMonitor = new LoggingProgressMonitor();
  private BulkLifeCycleOperationsService bulkLifeCycleOperationsService;

  public FixDeprovisionJob(Collection<Artifact> artifacts, IFixService fixService, BulkLifeCycleOperationsService bulkLifeCycleOperationsService) {
    this.artifacts = artifacts;
    this.fixService = fixService;
    this.bulkLifeCycleOperationsService = bulkLifeCycleOperationsService;
  }

  @Override
  public Collection<String> call(JobContextEx jobContext) throws PlatformManagerException {
    // Registers the same correlation-id pattern under three log-access entries before any work
    // starts, so the entries are present even when a later step throws.
    jobContext.putData(JobDataMappings.getSumDebugLogAccessEntry(), JobDataMappings.getKeywordCorrelationIdPattern());
    jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_LAUNCHER, JobDataMappings.getKeywordCorrelationIdPattern());
    jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_PROVISIONING, JobDataMappings.getKeywordCorrelationIdPattern());
    if (progressMonitor instanceof JobContextAwareProgressMonitor) {
      ((JobContextAwareProgressMonitor) progressMonitor).setJobContext(jobContext);
    }

    try {
      jobContext.setProgressDescription(getInitializationDescription());
      IFixProvisionSession session = FixDeprovisionTools.createFixProvisionSession(fixService);

      // The result is a HashSet and may be empty; an empty set skips resolution and execution but
      // still ends with 100% progress and a response.
      Collection<IFixUnit> fixes = FixDeprovisionTools.findInstalledFixesForDeprovision(session, artifacts);
      if (fixes.isEmpty() == false) {
        jobContext.setProgressDescription(getResolveDependenciesDescription());
        // Dependencies must be resolved on this same session before executeProvision, which takes
        // no fix list and runs on what the session has resolved.
        OperationStatus<IFixDependencyResult> res = FixDeprovisionTools.resolveSelectedFixes(session, fixes);
        handleStatus(res, logger);
        IFixDependencyResult data = res.getData();
        Collection<IFixUnit> computedDependencies = data.getComputedDependencies();
        // The set is a HashSet, so a dependency that was already selected is not added twice; the
        // logged and returned collection includes these dependencies.
        fixes.addAll(computedDependencies);
        // One fix that needs a shutdown is enough, and the break keeps stopAllComponents to a
        // single call.
        for (IFixUnit selectedFix : fixes) {
          if (selectedFix.isShutdownRequired()) {
            stopAllComponents(jobContext, bulkLifeCycleOperationsService);
            break;
          }
        }

        jobContext.setProgressDescription(getOperationStartedDescription());
        log(fixes, logger, "Selected fixes for uninstallation: {}");
        OperationStatus<IProvisionResult> executeProvision = session.executeProvision(progressMonitor);
        // Only updates the failure description for ERROR or CANCEL; handleStatus then processes
        // the same status.
        checkOperationStatus(executeProvision, jobContext);
        handleStatus(executeProvision, logger);
      } else {
        logger.info("No matching fixes to uninstall");
      }
      jobContext.setProgress(100);
      jobContext.setProgressDescription(getDoneDescription());
      logResult(fixes, false, logger);
      return toResponse(fixes);
    } catch (FixServiceException | IOException e) {
      logger.error("Exception during the fix deprovisioning.", e);
      // The failure text lists the requested artifacts, not the resolved fixes.
      jobContext.setProgressDescription(getMessage("SPMPROI0047", getFixesListAsString()));
      throw new PlatformManagerException(e);
    }

  }

  /**
   * OK returns at once; warnings and info leave the description unchanged, and only ERROR and
   * CANCEL replace it with the SPMPROI0047 failure message.
   */
  private void checkOperationStatus(IStatus operationStatus, JobContextEx jobContext) {
    int severity = operationStatus.getSeverity();
    if (operationStatus.isOK()) {
      return;
    }
    if (severity == IStatus.ERROR || severity == IStatus.CANCEL) {
      jobContext.setProgressDescription(getMessage("SPMPROI0047", getFixesListAsString()));
    }
  }

  public String getDescription() {
    return "Uninstalling fixes";
  }

  /**
   * Uses the display name, or id and version joined by '_' when it is null; for example, two
   * artifacts "Fix A" and id "fixB" version "2" give "Fix A, fixB_2".
   */
  private String getFixesListAsString() {
    return artifacts.stream()
        .map(artifact -> artifact.getDisplayName() != null ? artifact.getDisplayName() : artifact.getId() + '_' + artifact.getVersion())
        .collect(Collectors.joining(", "));
  }

  private String getInitializationDescription() {
    return getMessage("SPMPROI0046");
  }

  private String getResolveDependenciesDescription() {
    return getMessage("SPMPROI0037", getMessage("SPMPROI0033"));
  }

  private String getOperationStartedDescription() {
    return getMessage("SPMPROI0038", getMessage("SPMPROI0040"), getMessage("SPMPROI0033"), getFixesListAsString());
  }

  private String getDoneDescription() {
    // The SPMPROI0040 text is lowercased in the default locale before it is inserted into the done
    // message.
    return getMessage("SPMPROI0041", getMessage("SPMPROI0040").toLowerCase(Locale.getDefault()), getMessage("SPMPROI0033"), getFixesListAsString());
  }
}
