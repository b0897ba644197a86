/*
 * Fetches the readme of one artifact in a repository through the repository service.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class ReadmeCaller extends MethodCaller {

    private Artifact artifact;
    private String repo;

    public ReadmeCaller(RepositoryServiceEx repoSvc, String repo, String art) {
        super(repoSvc);

        this.repo = repo;
        // The Artifact is built once from the string at construction, before call() ever runs.
        this.artifact = new Artifact(art);
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {

        return rsvc.getReadme(this.repo, this.artifact);
    }
}
