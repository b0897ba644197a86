/*
 * Provides the shared fix-repository behaviour: content, dependencies and readme are each
 * delegated to FixRepoHelper with the fix service and the handler cast to a fix repository
 * descriptor, while language listing is refused.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.repository.util.FixRepoHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Base implementation of RepositorySupport for fix repositories
 *
 */
public abstract class BaseFixRepositorySupport extends RepositorySupport {

	@Override
	public Collection<Artifact> getContent(RepositoryFilter filter) throws PlatformManagerException, IOException {
		// The filter's platforms, as a string, select the handler; getReadme has no filter and
		// passes null instead.
		return FixRepoHelper.getContent(repoSvc.getFixService(), (FixRepoDesc) getHandler(filter.getPlatformsAsString()), filter);
	}

	@Override
	public Collection<Artifact> getDependencies(Artifact artifact, RepositoryFilter filter)
			throws PlatformManagerException, IOException {
		// Wraps the single artifact in a one-element list so both overloads resolve dependencies
		// through the same helper call.
		return getDependencies(Collections.singletonList(artifact), filter);
	}

	@Override
	public Collection<Artifact> getDependencies(Collection<Artifact> artifacts, RepositoryFilter filter)
			throws PlatformManagerException, IOException {
		return FixRepoHelper.getDependencies(repoSvc.getFixService(), (FixRepoDesc) getHandler(filter.getPlatformsAsString()), artifacts, filter);
	}

	@Override
	public String getReadme(Artifact artifact) throws PlatformManagerException, IOException {
		return FixRepoHelper.getReadme(repoSvc.getFixService(), (FixRepoDesc) getHandler(null), artifact);
	}

	@Override
	public Collection<Language> getLanguages(RepositoryFilter filter) {
		// Always throws rather than returning an empty collection, so callers must not list
		// languages for a fix repository.
		throw new UnsupportedOperationException("Languages listing is not supported for fixes.");
	}
}
