package com.zallador.platform.management.common.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Collection;

/**
 * Answers from the local installation, not from a named repository as RepositoryService does.
 */
public interface LocalInstallationRepositoryService {

    /**
     * Method will return the dependent products of the given artifacts from the local installation.
     * @param artifact - artifacts for which dependencies are required.
     * @return the dependent products
     */
    Collection<Artifact> getProductsDepsFromInstallation(Collection<Artifact> artifact) throws PlatformManagerException;
}
