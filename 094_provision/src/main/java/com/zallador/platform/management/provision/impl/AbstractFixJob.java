/*
 * Shared helpers for fix jobs whose result is the internal names of the fixes they processed.
 * handleStatus turns an OperationStatus into log warnings and, for error or cancel severity, into
 * an exception, calling logDependencyIssues when the status data carries dependency results. The
 * other helpers compare fix versions, map fix units to names, log comma-separated results, stop
 * components through the bulk lifecycle service and look up localized messages.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.platform.management.common.exceptions.MissingDependencyException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProvisioningException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.BulkLifeCycleOperationsService;
import com.zallador.platform.management.repository.util.FixRepoHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.metadata.Version;
import org.slf4j.Logger;

public abstract class AbstractFixJob implements JobCallable<Collection<String>> {

  /**
   * Handles status and logs issues.
   *
   * @param opstatus OperationStatus
   *
   * @throws com.zallador.platform.management.common.exceptions.PlatformManagerException If fails.
   */
  protected void handleStatus(final OperationStatus<?> opstatus, final Logger logger) throws PlatformManagerException {
    final int severity = opstatus.getSeverity();
    // Logging happens for any non-OK status, warnings included, before the severity decides
    // whether to throw.
    if (!opstatus.isOK()) {
      logger.warn("Operation completed with exceptions");
      logger.warn(opstatus.getDetailedMessage());
      if (opstatus.getData() instanceof IFixDependencyResult) {
        // For ERROR severity with unsatisfied dependencies this throws MissingDependencyException
        // first, so the generic ProvisioningException below is not reached in that case.
        logDependencyIssues(opstatus, logger);
      }
    }

    switch (severity) {
      case IStatus.ERROR:
      case IStatus.CANCEL:
        throw new ProvisioningException(opstatus.getDetailedMessage());
      default:
        // don't throw exception for warning only
        break;
    }

  }

  /**
   * Logs issues with dependencies.
   *
   * @param opstatus OperationStatus
   *
   * @throws com.zallador.platform.management.common.exceptions.PlatformManagerException If fails.
   */
  protected void logDependencyIssues(final OperationStatus<?> opstatus, final Logger logger) throws PlatformManagerException {
    final Collection<String> fixes = new ArrayList<>();
    final IFixDependencyResult data = (IFixDependencyResult) opstatus.getData();
    // Either signal of unsatisfied dependencies triggers the log; the names are collected only to
    // build the exception.
    if (data.hasUnsatisfedDependencies() || !data.getUnsatisfedDependencies().isEmpty()) {
      logger.warn("There are unsatisfied dependencies: ");
      for (final IFixUnit depFix : data.getUnsatisfedDependencies()) {
        logger.warn("   {} {}", depFix.getInternalName(), depFix.getState());
        fixes.add(depFix.getInternalName());
      }
      // Warnings or cancellation with missing dependencies are only logged; only ERROR severity
      // throws here.
      if (opstatus.getSeverity() == IStatus.ERROR) {
        throw new MissingDependencyException(fixes);
      }
    }
  }

  /**
   * Returns true when the installed version is at least the requested one, using p2 Version
   * ordering.
   */
  protected boolean isFixVersionEqualOrOlderThanInstalled(Fix installedFix, String version) {
    String installeFixVersion = installedFix.getVersion();

	if ( ".LATEST".equals(version)) {
      // .LATEST is always treated as satisfied by the installed fix
      return true;
    }
    
    // A requested version without a dash is compared against the base part of a support-patch
    // version; for example, installed 1.0.2-7 and requested 1.0.2 become 1.0.2 versus 1.0.2, so
    // the result is true.
    boolean searchByDiagnoserKey = version.indexOf('-') == -1;

    if (FixRepoHelper.isSupportPatch(installedFix) && searchByDiagnoserKey) {
      // drop the patch suffix of the installed version before comparing
      installeFixVersion = installeFixVersion.substring(0, installeFixVersion.lastIndexOf('-'));
      return Version.parseVersion(installeFixVersion).compareTo(Version.parseVersion(version)) >= 0;
    } else {
      return Version.parseVersion(installeFixVersion).compareTo(Version.parseVersion(version)) >= 0;
    }
  }

  /**
   * Keeps the iteration order of the given fixes; an empty input yields an empty list.
   */
  protected Collection<String> toResponse(final Collection<IFixUnit> selectedFixes) {
    final Collection<String> fixes = new ArrayList<>();
    for (final IFixUnit fix : selectedFixes) {
      fixes.add(fix.getInternalName());
    }
    return fixes;

  }

  protected void logResult(final Collection<IFixUnit> selectedFixes, final boolean isInstall, final Logger logger) {
    String preface;
    if (isInstall) {
      preface = "Fixes installed: {}";
    } else {
      preface = "Fixes uninstalled: {}";
    }
    log(selectedFixes, logger, preface);
  }

  protected void log(final Collection<IFixUnit> selectedFixes, final Logger logger, final String preface) {
    final StringBuilder sb = new StringBuilder();
    for (final IFixUnit fix : selectedFixes) {
      sb.append(fix.getInternalName()).append(',');
    }
    // The trailing comma is removed, so fixes A and B log as A,B; with no fixes nothing is logged
    // at all.
    if (sb.length() > 0) {
      sb.deleteCharAt(sb.length() - 1);
      logger.info(preface, sb.toString());
    }
  }

  
  protected void stopAllComponents(final JobContextEx currentJobContext,
		  final BulkLifeCycleOperationsService bulkLifeCycleOperationsService) throws IOException, PlatformManagerException {
	  bulkLifeCycleOperationsService.stop(currentJobContext);
  }
  
  protected String getMessage(final String key, Object... substitutions) {
    // AbstractFixJob.class, not the runtime subclass, is passed as the lookup class for the
    // message key.
    return Resources.getMessage(key, substitutions, AbstractFixJob.class);
  }
}
