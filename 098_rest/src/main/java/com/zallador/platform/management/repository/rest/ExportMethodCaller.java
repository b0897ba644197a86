/*
 * Starts an export of artifacts from a source repository to a destination location and returns the
 * resulting job wrapped as SimpleJobs. The artifacts string is converted by the inherited convert
 * helper. The filter combines the platform and product lists, and includeDeps is passed through.
 * An IOException from the service propagates, and the resource turns it into
 * NotFoundResourceException.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class ExportMethodCaller extends MethodCaller
{
	private String srcRepo;
	private String location;
	private String artifacts;
	private String platform;
	private String products;
	private boolean includeDeps;

	public ExportMethodCaller(RepositoryServiceEx repoSvc, String srcRepo, String location,
			String artifacts, String platform, String products, boolean includeDeps)
	{
		super(repoSvc);
		this.srcRepo = srcRepo;
		this.location = location;
		this.artifacts = artifacts;
		this.platform = platform;
		this.products = products;
		this.includeDeps = includeDeps;
	}

	@Override
	protected Object call() throws PlatformManagerException, IOException 
	{
		Job job = this.rsvc.exportArtifacts(this.srcRepo, this.location, convert(this.artifacts), createFilter(), this.includeDeps);

		return Converter.toJobs(job);
	}

	private RepositoryFilter createFilter()
	{
		RepositoryFilter filter = RepositoryFilterFactory.createPlatformFilter(asList(this.platform));
		// Unlike the content and dependency callers, this sets product ids unconditionally, so a
		// null products value is still passed through asList.
		filter.setProductIds(asList(this.products));
		return filter;
	}



}
