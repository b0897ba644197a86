/*
 * Holds the arguments of one artifact import and, in call(), asks the repository service to import
 * artifacts from srcRepo into destRepo, then converts the returned job with Converter.toJobs. The
 * artifacts string is parsed once, in the constructor. The platform and product filter is built
 * anew on each call.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;
import java.util.Collection;

public class ImportMethodCaller extends MethodCaller {

    protected String srcRepo;
    protected String destRepo;

    private String products;

    private Collection<Artifact> artifacts;

    private boolean deps;

    protected String platform;

    public ImportMethodCaller(RepositoryServiceEx repoSvc, String srcRepo, String destRepo, String products, String artifacts, boolean deps, String platform) {
        super(repoSvc);

        this.srcRepo = srcRepo;
        this.destRepo = destRepo;
        // convert gives null for a null or "ALL" value in any case, and otherwise one Artifact per
        // comma-separated part, so "a,b" gives two artifacts.
        this.artifacts = convert(artifacts);
        this.products = products;
        this.deps = deps;
        this.platform = platform;
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {

        Job<?> job = this.rsvc.importArtifacts(srcRepo, destRepo, artifacts, deps, createFilter());

        return Converter.toJobs(job);
    }

    /**
     * A null or empty products string adds no product ids, so the filter restricts by platform
     * only; "p1,p2" sets ids p1 and p2. A null platform becomes an empty list through asList.
     */
    private RepositoryFilter createFilter() {
        RepositoryFilter filter = RepositoryFilterFactory.createPlatformFilter(asList(this.platform));
        if (products != null && !products.isEmpty()) {
            filter.setProductIds(asList(this.products));
        }
        return filter;
    }
}
