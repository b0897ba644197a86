/*
 * Sends a privacy status together with the repository validation data to the repository service.
 * call() returns null, since there is nothing to return.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.dto.RepositoryValidationDTO;
import com.zallador.platform.management.common.repository.validation.RepositoryValidation;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class ValidateResponseCaller extends MethodCaller {

    private String privacyStatus;
    /**
     * Package-private, unlike privacyStatus, so other code in this package can read it.
     */
    RepositoryValidation repositoryValidation;

    public ValidateResponseCaller(RepositoryServiceEx rsvc, String privacyStatus,
            RepositoryValidationDTO repositoryValidationDto) {
        super(rsvc);
        this.privacyStatus = privacyStatus;
        this.repositoryValidation = repositoryValidationDto;
    }

    @Override
    public Object call() throws PlatformManagerException, IOException {

        rsvc.sendValidateResponse(privacyStatus, repositoryValidation);
        return null;
    }
}
