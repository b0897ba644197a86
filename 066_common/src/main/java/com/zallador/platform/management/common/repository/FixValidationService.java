package com.zallador.platform.management.common.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

import java.util.Collection;
import java.util.Set;

/**
   Defines a Fix Validation Service
*/
public interface FixValidationService {

    /**
     * Computes missing FIX dependencies for the given set of FIXes
     *
     * @throws PlatformManagerException
     */
    Collection<String> validateDependencies(String serverAlias, Set<String> fixes, Set<String> platformCodes) throws PlatformManagerException;

    /**
     * Computes missing FIX dependencies for the given server and FIX wildcard
     *
     * @throws PlatformManagerException
     */
    Collection<String> validateDependenciesForFixWildcard(String serverAlias, String targetProduct, Set<String> platforms, Set<String> fixes) throws PlatformManagerException;

    /**
     * Validates the content of the given mirror repository
     *
     * @param repoName
     * @return Job
     * @throws PlatformManagerException
     */
    Job<Void> validateMirrorRepositoryContent(String repoName) throws PlatformManagerException;
}
