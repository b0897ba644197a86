package com.zallador.fixinstall.spm.api;

import org.eclipse.equinox.p2.core.ProvisionException;

import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;

/** Stand-in for com.zallador.fixinstall.spm.api.IFixRepositoryManagerService. */
public interface IFixRepositoryManagerService {

    /** The platform codes of the repository's fixes, comma-separated. */
    String getRepositoryPlatforms(FixRepoDesc repo) throws FixServiceException, ProvisionException;
}
