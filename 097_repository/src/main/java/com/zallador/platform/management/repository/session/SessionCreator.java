package com.zallador.platform.management.repository.session;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

/**
 * helper interface that allows to retrieve a session to the SPM API.
 */
@FunctionalInterface
public interface SessionCreator {

    /**
     * Creates a session object.
     *
     * @param options
     *            the provisioning options
     * @return the SPM API session
     * @throws IOException
     * @throws PlatformManagerException
     * @throws FixServiceException
     */
    IFixProvisionSession create(ProvisionOptions options) throws PlatformManagerException, IOException, FixServiceException;
}
