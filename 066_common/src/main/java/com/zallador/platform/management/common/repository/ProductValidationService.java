package com.zallador.platform.management.common.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

import java.util.Collection;
import java.util.Set;

/**
   Defines a Product Validation Service
*/
public interface ProductValidationService {

    /**
     * Computes missing product dependencies
     *
     * @throws PlatformManagerException
     */
    Collection<String> validateDependencies(String serverAlias, Set<String> fixes, Set<String> products) throws PlatformManagerException;

    /**
     * Validates the content of the given mirror repository
     *
     * @param repoName
     * @return Job
     * @throws PlatformManagerException
     */
    Job<Void> validateMirrorRepositoryContent(String repoName) throws PlatformManagerException;
}
