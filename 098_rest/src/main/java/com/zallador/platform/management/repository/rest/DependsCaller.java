/*
 * Resolves dependencies for one or more artifacts in a repository. The raw artifacts string is
 * converted with the inherited convert helper, and a platform filter is built from the platform
 * string. Product ids are added only when given. The installation-state and show-older flags are
 * always set from the request. The dependencies returned by the service are copied into a list and
 * converted into an ArtifactListDTO.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.util.ArrayList;
import java.util.Collection;

public class DependsCaller extends MethodCaller
{
	private String repo;
	/**
	 * Holds the raw artifacts string from the request, which may name several artifacts. It is
	 * parsed only in call().
	 */
	private String artifact;
	private String platforms;
	private String product;
	private boolean considerInstallationState;
	private boolean showOlder;

	public DependsCaller(RepositoryServiceEx repoSvc, String repo, String artifact, String platform, String product, boolean considerInstallationState, boolean showOlder)
	{
		super(repoSvc);
		this.repo = repo;
		this.artifact = artifact;
		this.platforms = platform;
		this.product = product;
		this.considerInstallationState = considerInstallationState;
		this.showOlder = showOlder;
	}

	@Override
	protected Object call() throws PlatformManagerException
	{

		Collection<Artifact> arts = convert(artifact);

		RepositoryFilter filter = RepositoryFilterFactory.createPlatformFilter(asList(platforms));
		
		if (product != null) {
			filter.setProductIds(asList(product));
		}
		
		filter.setConsiderInstallationState(considerInstallationState);
		filter.setShowOlder(showOlder);

		final Collection<Artifact> result = new ArrayList<Artifact>();
		
		// Duplicates kept in this list collapse when toArtifactsDto copies them into a set.
		result.addAll(rsvc.getDependencies(repo, arts, filter));
		return Converter.toArtifactsDto(result);
	}

}
