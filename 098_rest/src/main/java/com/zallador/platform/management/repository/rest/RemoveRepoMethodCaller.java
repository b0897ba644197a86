/*
 * Removes the repository with the given id, but only when its configuration's content property
 * matches the expected content type. With delete set, it drops the engine configuration by name.
 * Otherwise it asks the service to remove the repository. On success call() returns null.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.NotFoundRepositoryException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;
import java.util.Properties;

public class RemoveRepoMethodCaller extends MethodCaller {

    private String repoId;

    private String contentType;

    private boolean delete;

    public RemoveRepoMethodCaller(RepositoryServiceEx service, String repoId, String contentType, boolean delete) {
        super(service);

        this.repoId = repoId;
        this.contentType = contentType;
        this.delete = delete;
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {
        Properties configuration = this.rsvc.getConfiguration(this.repoId);

        // A null configuration and a content value that differs ignoring case, such as "fix"
        // against "product", both end in NotFoundRepositoryException.
        if (null != configuration
                && configuration.getProperty("content").equalsIgnoreCase(contentType)) {

            // The configuration is deleted by its "name" property under "OSGI-SPM-ENGINE", which
            // deletes the repository's data too; without delete only the registration goes.
            if (delete) {
                this.rsvc.getConfigSvc()
                        .deleteConfiguration("OSGI-SPM-ENGINE",
                                             configuration.getProperty("name"));
            } else {
                this.rsvc.removeRepository(configuration.getProperty("name"), false);
            }

            return null;
        } else {
            throw new NotFoundRepositoryException();
        }
    }

}
