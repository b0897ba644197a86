/*
 * Runs as a job that imports an image repository's content into a local repository for the
 * platforms in the filter. It tags the job's log entries with a correlation-id pattern, loads both
 * repositories for the same platform string, imports the image file through the management service
 * into the local handler, and records which requested product ids the image contains. Each
 * repository that was loaded is unloaded at the end, whether the job succeeded or failed.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class ImportJob implements JobCallable<Void>
{
	private static final String IMPORT_STARTING = "SPMREPI0014";
	private static final String IMPORT_FAILED = "SPMREPI0015";

	private static Logger logger = LoggerFactory.getSlf4jLogger(ImportJob.class);

	private RepositorySupport srcRepo;

	private LocalRepositorySupport rs;

	private RepositoryServiceEx repoSvc;

	private RepositoryFilter filter;

	/**
	 * A copy of the caller's artifacts kept as a set; a null argument leaves it empty, so nothing
	 * is reported as found.
	 */
	private Collection<Artifact> products = new HashSet<>();

	public ImportJob(RepositorySupport srcRepo, LocalRepositorySupport rs, RepositoryServiceEx repoSvc, Collection<Artifact> products,
			RepositoryFilter filter)
	{
		this.srcRepo = srcRepo;
		this.rs = rs;
		this.repoSvc = repoSvc;
		this.filter = filter;
		if (products != null)
		{
			this.products = new HashSet<Artifact>(products);
		}
	}

	public String getDescription()
	{
		return "Imports artifacts from image archive into local repository";
	}

	@Override
	public Void call(final JobContextEx jobContext)
			throws PlatformManagerException
	{
		String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();
		// The same correlation-id pattern is stored under both the provisioning and the default
		// log keys for this job.
		jobContext.putData(JobDataMappings.LOG_ACCESS_ENTRY_PROVISIONING_LOG, correlationIdPattern);
		jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);

		String platform = filter.getPlatformsAsString();
		boolean srcLoaded = false;
		boolean rsLoaded = false;
		try
		{
			// The source is loaded before the target. A failed load throws a RuntimeException,
			// which is not caught below but still passes through finally, so whatever was already
			// loaded is unloaded.
			srcLoaded = srcRepo.load(platform);
			if (!srcLoaded)
			{
				throw new RuntimeException("Failed to load repository");
			}

			rsLoaded = rs.load(platform);
			if (!rsLoaded)

			{
				throw new RuntimeException("Failed to load repository");
			}
			ProductRepositoryManagementService prmSvc = repoSvc.getRepoMgmtSvc();
			File image = new File(srcRepo.getRepository().getLocation());
			logger.info(Resources.getMessage(IMPORT_STARTING, new Object[] { rs.getRepository().getLocation().getPath() }, ImportJob.class));
			// The image is passed by canonical path to the target repository's handler for the
			// same platform string used to load it.
			prmSvc.importImage(rs.getHandler(platform), image.getCanonicalPath());
			checkMatchingArtifacts(jobContext);
		}
		catch (IOException | PlatformManagerException | RepositoryException e)
		{
			logger.info(Resources.getMessage(IMPORT_FAILED, new Object[] { e.getMessage() }, ImportJob.class));
			throw new PlatformManagerException(e);
		}
		finally
		{
			// Each unload has its own try, so a failure unloading the source is logged and does
			// not stop the target from being unloaded.
			try
			{
				if (srcLoaded)
				{
					srcRepo.unload(platform);
				}
			}
			catch (PlatformManagerException e)
			{
				logger.error("Exception while unloading the repository. ", e);
			}
			try
			{
				if (rsLoaded)
				{
					rs.unload(platform);
				}
			}
			catch (PlatformManagerException e)
			{
				logger.error("Exception while unloading the repository. ", e);
			}
		}

		return null;
	}

	private void checkMatchingArtifacts(JobContextEx jobContext) throws PlatformManagerException, IOException
	{

		Collection<Artifact> content = srcRepo.getContent(filter);
		// Ids are compared ignoring case. Example: requested "ABC" and image content id "abc"
		// yields "abc", stored comma-joined under "foundArtifacts"; with no match an empty string
		// is stored.
		Collection<String> matchingProducts = content.stream().map(Artifact::getId)
				.filter(id -> products.stream().anyMatch(p -> id.equalsIgnoreCase(p.getId()))).collect(Collectors.toSet());

		String matchingProductsStr = matchingProducts.stream().collect(Collectors.joining(","));
		jobContext.putData("foundArtifacts", matchingProductsStr);
	}
}
