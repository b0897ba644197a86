/*
 * Exports chosen fixes from a source fix repository into a local fix image at a target path, run
 * as a job. call marks the job's log data, then builds provisioning options from the source
 * repository's platforms, the filter's platforms and an optional proxy. It opens an image session,
 * retrieves the fixes, narrows them through getFixes unless installation-specific mode is on,
 * resolves their dependencies and runs the provisioning. Each step's status goes through
 * processStatus, which logs problems and stops the job on cancel or error.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.FixProxyData;
import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixRepositoryManagerService;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.IProvisionResult;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.util.FixRepoHelper;
import com.zallador.platform.management.repository.util.ProxyHelper;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.slf4j.Logger;

public class FixExportJob implements JobCallable<Void> {
	/**
	 * Message key for a requested artifact that matches no fix; the message gets the artifact text
	 * and the source repository name.
	 */
	private static final String NO_SUCH_FIX = "SPMREPE0109";

	private static Logger logger = LoggerFactory.getSlf4jLogger(FixExportJob.class);

	private String location;

	private Collection<Artifact> artifacts;

	private FixRepoDesc fixRepoDesc;

	private Repository sourceRepository;

	private IFixService fixSvc;

	private RepositoryFilter filter;

	private RepositoryServiceEx repositoryService;
	private ProxySelector proxySelector;

	public FixExportJob(String targetLocation, Collection<Artifact> artifacts, FixRepoDesc sourceRepoDesc,
            Repository sourceRepository, RepositoryFilter filter, RepositoryServiceEx repositoryService, ProxySelector proxySelector) {

		this.repositoryService = repositoryService;
		
		this.location = targetLocation;
		this.artifacts = artifacts;
		this.fixRepoDesc = sourceRepoDesc;
		// The fix service is taken once here, so later changes in repositoryService are not seen
		// by this job.
		this.fixSvc = repositoryService.getFixService();
		this.filter = filter;
		this.sourceRepository = sourceRepository;
		this.proxySelector = proxySelector;

	}

	public String getDescription() {

		return "Export fixes";
	}

	@Override
	public Void call(JobContextEx jobContext) throws PlatformManagerException {
		
		String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();

		jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);
		jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_SUM_PROVISIONING, correlationIdPattern);
		
		// The export target is a local repository descriptor on the given path; the source stays
		// fixRepoDesc.
		FixRepoDescLocal targetRepo = new FixRepoDescLocal("Fix image", new File(location));

		try {
			// This changes the caller's filter object itself, because the same reference is kept;
			// the change lasts after the job ends.
			filter.setAllTypes(true);
			ProvisionOptions options = new ProvisionOptions();

			IFixRepositoryManagerService fixManagerService = repositoryService.getFixRepositoryManagerService();
			String repositoryPlatforms = fixManagerService.getRepositoryPlatforms(fixRepoDesc);
			
			// "ALL" becomes an empty platform set; any other value is split on commas, so
			// "win32,linux" gives {win32, linux}. Entries are not trimmed, so "a, b" gives "a" and
			// " b".
			if ("ALL".equals(repositoryPlatforms))
				options.setPlatforms(new HashSet<>());
			else
				options.setPlatforms(new HashSet<>(Arrays.asList(repositoryPlatforms.split(","))));
			
			// The filter's platforms are copied and passed as launcher platforms only when there
			// are some; otherwise the options keep their default.
			Set<String> platforms = new HashSet<>(filter.getPlatform());
			if (!platforms.isEmpty()) {
				options.setLauncherPlatforms(platforms);
			}

			// The proxy is chosen for the source repository's location; a null result leaves the
			// options without proxy data.
			FixProxyData proxyData = ProxyHelper.createFixProxyData(proxySelector, sourceRepository.getLocation());
			if (null != proxyData)
				options.setProxyData(proxyData);

			IFixProvisionSession session;
			Collection<IFixUnit> retrievedFixes;
			// In installation-specific mode the retrieved fixes are used as they are: the
			// retrieval status is not checked, and neither the artifact list nor the filter is
			// applied.
			if (FixRepoHelper.showInstallationApplicableOnly(filter)) {
				options.setInstallationSpecific(true);
				session = fixSvc.createImageSession(fixRepoDesc, targetRepo, options);
				retrievedFixes = (Collection<IFixUnit>) session
						.retrieveFixesForSelection(new NullProgressMonitor()).getData();
			} else {
				session = fixSvc.createImageSession(fixRepoDesc, targetRepo, options);
				OperationStatus<Collection<IFixUnit>> retrieveStatus = session
						.retrieveFixesForSelection(new NullProgressMonitor());
				processStatus(retrieveStatus);
				// Otherwise the retrieval status is checked first, then the fixes are narrowed to
				// the requested artifacts and the filter.
				retrievedFixes = getFixes(artifacts, retrieveStatus.getData());
			}
			options.setShowAll(true);
			OperationStatus<IFixDependencyResult> fixstatus = session
					.resolveSelectedFixes(retrievedFixes, new NullProgressMonitor());
			// The resolve result holds an IFixDependencyResult, so this call also logs each
			// unsatisfied dependency.
			processStatus(fixstatus);

			OperationStatus<IProvisionResult> opstatus = session.executeProvision(new NullProgressMonitor());
			processStatus(opstatus);
		} catch (FixServiceException | IOException | ProvisionException e) {
			logger.error("Export failed.", e);
			throw new PlatformManagerException(e);
		}
		
		return null;
	}

	/**
	 * Any status that is not OK is logged as a warning, but only CANCEL or ERROR severity stops
	 * the job, so a warning lets the export go on. Missing dependencies are logged before the
	 * throw, so they appear even when the step fails.
	 */
	private void processStatus(OperationStatus<?> opstatus) {
		int severity = opstatus.getSeverity();
		if (!opstatus.isOK()) {
			logger.warn("Export completed with exceptions");
			logger.warn(opstatus.getMessage());
		}
		final Object data = opstatus.getData();
		if (data instanceof IFixDependencyResult)
			logMissingDependencies((IFixDependencyResult) data);
		if (severity == IStatus.CANCEL || severity == IStatus.ERROR) {
			throw new RuntimeException(opstatus.getMessage());
		}
	}

	private void logMissingDependencies(IFixDependencyResult data) {
        if (data.hasUnsatisfedDependencies()) {
			Collection<IFixUnit> unsatisfiedDependencies = data.getUnsatisfedDependencies();
			for (IFixUnit fix : unsatisfiedDependencies) {
				logger.warn("Missing fix dependency: {}", fix.getName());
			}
        }
    }

	/**
	 * A null artifact list means every retrieved fix is a candidate. Otherwise the candidates are
	 * the union of each artifact's matches, and the first artifact with no match aborts with
	 * NO_SUCH_FIX. The candidates then pass through FixRepoHelper.accept. An empty, non-null list
	 * gives an empty result, not all fixes.
	 */
	private Collection<IFixUnit> getFixes(Collection<Artifact> arts, Collection<IFixUnit> allFixes)
			throws PlatformManagerException {
		Collection<IFixUnit> fixes = new HashSet<>();
		Collection<IFixUnit> selected = new HashSet<>();
		if (arts == null)
			fixes = allFixes;
		else {
			for (Artifact art : arts) {
				Collection<IFixUnit> findFixes = findFixes(allFixes, art);
				if (findFixes.isEmpty())
					throw new PlatformManagerException(NO_SUCH_FIX,
							new Object[] { art.toString(), sourceRepository.getName() }, this);
				fixes.addAll(findFixes);
			}

		}
		for (IFixUnit fix : fixes) {
			if (FixRepoHelper.accept(fix, filter))
				selected.add(fix);
		}
		return selected;

	}

	/**
	 * A fix matches when the artifact parsed from its internal name matches the request, or when
	 * the underscore-version rule matches. The HashSet drops a fix that is found twice.
	 */
	private Collection<IFixUnit> findFixes(Collection<IFixUnit> fixes, Artifact art) {
		Collection<IFixUnit> selected = new HashSet<>();

		for (IFixUnit fix : fixes) {
			Artifact afix = new Artifact(fix.getInternalName());
			if (afix.matches(art) || FixRepoHelper.underscoreVersionMatch(art, fix)) {
				selected.add(fix);
			}
		}

		return selected;
	}
}
