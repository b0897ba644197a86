/*
 * Checks a repository's connectivity and builds a RepositoryValidationResultDTO from the answer.
 * The platforms come from the connectivity result when it has them, and otherwise from a second
 * call to validateRepositoryPlatforms. The other fields are copied from the connectivity result.
 * The status set here is VALIDATED in every case that reaches the DTO.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.dto.RepositoryValidationDTO;
import com.zallador.platform.management.common.repository.dto.RepositoryValidationResultDTO;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationResult;
import com.zallador.platform.management.common.repository.validation.RepositoryValidationStatus;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class ValidateRepositoryCaller extends MethodCaller {
    private RepositoryValidation repositoryValidation;

    public ValidateRepositoryCaller(RepositoryServiceEx rsvc,
            RepositoryValidationDTO repositoryValidationDto) {
        super(rsvc);
        // The DTO is kept as a RepositoryValidation, the type both service calls take.
        this.repositoryValidation = repositoryValidationDto;
    }

    @Override
    public Object call() throws PlatformManagerException, IOException {
        RepositoryValidationResult validateRepoResult = rsvc.validateRepositoryConnectivityAndProvideStatus(repositoryValidation);

        String obtainedRepositoryPlatforms = validateRepoResult.getRepositoryPlatforms();

        // Null and empty both trigger the second call. A non-empty value is used as it is, and
        // validateRepositoryPlatforms is not called.
        if(obtainedRepositoryPlatforms == null || obtainedRepositoryPlatforms.isEmpty()) {
            obtainedRepositoryPlatforms = rsvc.validateRepositoryPlatforms(repositoryValidation);
        }

        return constructValidationResult( validateRepoResult, obtainedRepositoryPlatforms);
     }

    /**
     * Version, innovation flag and both confirm messages come straight from the connectivity
     * result; only the platforms may come from the second call.
     */
    private Object constructValidationResult(RepositoryValidationResult validateRepoResult,
            String obtainedRepositoryPlatforms) {
        
        RepositoryValidationResultDTO validationResult = new RepositoryValidationResultDTO();
        validationResult.setRepositoryValidationStatus(RepositoryValidationStatus.VALIDATED);
        validationResult.setRepositoryVersion(validateRepoResult.getRepositoryVersion());
        validationResult.setRepositoryPlatforms(obtainedRepositoryPlatforms);
        validationResult.setInnovationRelease(validateRepoResult.isInnovationRelease());
        validationResult.setInnovationConfirmMessage(validateRepoResult.getInnovationConfirmMessage());
        validationResult.setStatisticsConfirmMessage(validateRepoResult.getStatisticsConfirmMessage());
        
        return validationResult;
    }
}
