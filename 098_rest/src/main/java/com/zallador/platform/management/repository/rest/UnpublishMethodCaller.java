/*
 * Unpublishes one repository through the repository service. call() returns null, since there is
 * no result to send.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class UnpublishMethodCaller extends MethodCaller {

    private String repo;

    protected UnpublishMethodCaller(RepositoryServiceEx rsvc, String repo) {
        super(rsvc);
        this.repo = repo;
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {

        // Any exception from unpublish leaves call() unchanged.
        rsvc.unpublish(repo);

        return null;
    }

}
