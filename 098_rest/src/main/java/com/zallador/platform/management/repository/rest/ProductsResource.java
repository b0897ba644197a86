/*
 * Serves REST endpoints under /repository/products that import products between repositories,
 * check product dependencies and start a mirror content check. An import builds an
 * ImportMethodCaller with no products value, so its filter restricts only by platform and the
 * artifacts value decides what is imported. Dependency checks read a plain-text properties body
 * and pass platform codes and product ids to the product validation service, which returns the
 * missing products.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.util.PowerProperties;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Rest service providing access to repositories related to products.
 */
@Path("/repository/products")
public class ProductsResource extends BaseRepositoryResource {


    public ProductsResource() {
        super("product");
    }


    @POST
    @Path("/{srcRepoId}/{destRepoId}/import")
    public Object importArtifacts(@PathParam("srcRepoId") String srcRepo, @PathParam("destRepoId") String destRepo,
                                  @DefaultValue(RepositoryConstants.ALL_VALUE) @QueryParam("artifacts") String artifacts,
                                  @DefaultValue("true") @QueryParam("includeDeps") boolean includeDeps,
                                  @QueryParam("platform") String platform) throws Exception {
        // A null products value means createFilter adds no product ids. artifacts defaults to ALL,
        // which convert turns into null.
        return createResponseWrappingIOException(new ImportMethodCaller(super.getRepositoryServiceEx(), srcRepo,
                                                                        destRepo, null, artifacts, includeDeps,
                                                                        platform));
    }

    @POST
    @Path("/{repoId}/validate/dependencies")
    @Consumes("text/plain")
    @Produces("text/plain")
    public String validateDependencies(@PathParam("repoId") String repoId, PowerProperties validationInput) throws Exception {
        // An absent or empty body ends here with an empty answer and no service call.
        if (null == validationInput || validationInput.isEmpty()) {
            return "";
        }

        Set<String> platformCodes = validationInput.commaSeparateValueToSet("platformCodes");
        Set<String> productIds = validationInput.commaSeparateValueToSet("productIds");
        // Without productIds there is nothing to check, so "" is returned even when platformCodes
        // is set.
        if (productIds.isEmpty()) {
            return "";
        }

        Collection<String> missingProducts = getProductValidationService().validateDependencies(repoId, platformCodes,
                                                                                                productIds);
        // For example, missing {"a","b"} gives "a,b", and no missing products gives "".
        return missingProducts.stream().collect(Collectors.joining(","));
    }

    @POST
    @Path("/mirror/{repoId}/validateContent")
    @Consumes("text/plain")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public SimpleJob validateMirrorContent(@PathParam("repoId") String repoId, PowerProperties validationInput) throws PlatformManagerException {
        // Returns the job for the mirror check of repoId from the product validation service,
        // wrapped by SimpleJob.create.
        Job<Void> job = getProductValidationService().validateMirrorRepositoryContent(repoId);
        return SimpleJob.create(job);
    }
    
}
