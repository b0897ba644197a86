/*
 * Serves REST endpoints under /repository/fixes that import fixes between repositories, check fix
 * dependencies and start a mirror content check. An import can first resolve the products value
 * against one or more product repositories. The matching artifacts are then written back as a
 * comma-separated string, which ImportMethodCaller splits again into product ids for its filter.
 * Dependency checks read a plain-text properties body and take the wildcard path when both a
 * product repository name and product ids are given, and the fix ids path otherwise.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProductNotFoundException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.util.PowerProperties;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Rest service providing access to repositories related to fixes.
 */
@Path("/repository/fixes")
public class FixesResource extends BaseRepositoryResource {


    public FixesResource() {
        super("fix");
    }


    /**
     * Imports fixes from srcRepoId into destRepoId. If productRepos is given, the products form
     * value is replaced by the product artifacts resolved from those repositories, and none found
     * fails the import. Otherwise it is passed on unchanged.
     */
    @POST
    @Path("/{srcRepoId}/{destRepoId}/import")
    public Object importArtifacts(@PathParam("srcRepoId") String srcFixRepo, @PathParam("destRepoId") String destRepo,
                                  @QueryParam("productRepos") String productRepos,
                                  @FormParam("products") String products,
                                  @DefaultValue(RepositoryConstants.ALL_VALUE) @QueryParam("artifacts") String artifacts,
                                  @DefaultValue("true") @QueryParam("includeDeps") boolean includeDeps,
                                  @QueryParam("platform") String platform) throws Exception {
        if (productRepos != null && !productRepos.isEmpty()) {
            // For productRepos "r1,r2", the product artifacts in r1 and r2 that match products and
            // platform are merged into one HashSet, so an artifact found in both repositories
            // appears once under Artifact equality.
            Collection<Artifact> productRepoFilteredContent = resolveProducts(productRepos, products, platform);
            // An empty products string means no product restriction to ImportMethodCaller, so no
            // matches must not reach it.
            if (productRepoFilteredContent.isEmpty()) {
                throw new ProductNotFoundException(products, productRepos);
            }
            // The resolved artifacts are written back as one comma-separated string, because
            // ImportMethodCaller takes products in that form.
            products = productRepoFilteredContent.stream().map(Artifact::toString).collect(Collectors.joining(","));
        }

        // The repository service comes from the base resource. The caller is built here and handed
        // to createResponseWrappingIOException, whose result is returned as the response.
        return createResponseWrappingIOException(new ImportMethodCaller(super.getRepositoryServiceEx(), srcFixRepo,
                                                                        destRepo, products, artifacts, includeDeps,
                                                                        platform));

    }

    /**
     * Returns the union of the matching product artifacts of each named repository. Repository
     * names pass through asList, so "a,a" queries a only once and query order is not kept. A null
     * or empty productRepos gives an empty set without any query.
     */
    protected Collection<Artifact> resolveProducts(String productRepos, String products, String platforms) throws
                                                                                                           IOException,
                                                                                                           PlatformManagerException {

        Set<Artifact> productsSet = new HashSet<>();
        if (productRepos != null && !productRepos.isEmpty()) {
            Collection<String> prodRepos = asList(productRepos);
            for (String prodRepo : prodRepos)
                productsSet.addAll(getProducts(prodRepo, products, platforms));

        }

        return productsSet;
    }

    /**
     * Queries one repository with a filter built from the platform list and, when products is
     * non-null, from the product ids as well. A null products value leaves product ids unset, so
     * only platforms restrict the result. A null content result becomes an empty set, so callers
     * can addAll without a check.
     */
    private Set<Artifact> getProducts(String productRepoName, String products, String platforms) throws IOException,
                                                                                                        PlatformManagerException {

        Set<Artifact> result = new HashSet<>();

        RepositoryFilter filter = RepositoryFilterFactory.createPlatformFilter(asList(platforms));
        if (products != null) {
            filter.setProductIds(asList(products));
        }
        Collection<Artifact> productArtifacts = getRepositoryServiceEx().getContent(productRepoName, filter);
        if (productArtifacts != null) {
            result.addAll(productArtifacts);
        }


        return result;
    }

    /**
     * Splits on commas without trimming into a HashSet, so duplicates collapse and order is lost.
     * For example, "p1, p2,p1" gives {"p1", " p2"}. Null gives an empty set, "" gives a set
     * holding one empty string, and String.split drops trailing empty parts, as in "p1,,".
     */
    private Collection<String> asList(String csv) {
        Collection<String> list = new HashSet<String>();
        if (csv != null) {
            String[] parts = csv.split(",");
            for (String s : parts) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Returns the missing products as one comma-separated string, which is empty when nothing is
     * missing or the body is absent or empty. The wildcard check needs both productRepositoryName
     * and productIds. If only one of them is present, fixIds is read instead.
     */
    @POST
    @Path("/{repoId}/validate/dependencies")
    @Consumes("text/plain")
    @Produces("text/plain")
    public String validateDependencies(@PathParam("repoId") String repoId, PowerProperties validationInput) throws Exception {
        if (null == validationInput || validationInput.isEmpty()) {
            return "";
        }

        Set<String> platformCodes = validationInput.commaSeparateValueToSet("platformCodes");
        Collection<String> missingProducts;

        if (validationInput.containsAllKeys(new String[]{"productRepositoryName", "productIds"})) {
            String productRepositoryName = validationInput.getProperty("productRepositoryName");
            Set<String> productIds = validationInput.commaSeparateValueToSet("productIds");
            missingProducts = getFixValidationService().validateDependenciesForFixWildcard(productRepositoryName, repoId, platformCodes, productIds);
        } else {
            Set<String> fixIds = validationInput.commaSeparateValueToSet("fixIds");
            missingProducts = getFixValidationService().validateDependencies(repoId, platformCodes, fixIds);
        }

        // Joins in the iteration order of the returned collection; an empty collection gives "".
        return missingProducts.stream().collect(Collectors.joining(","));
    }

    /**
     * Asks the fix validation service for the mirror content check of repoId and returns its job
     * wrapped by SimpleJob.create.
     */
    @POST
    @Path("/mirror/{repoId}/validateContent")
    @Consumes("text/plain")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public SimpleJob validateMirrorContent(@PathParam("repoId") String repoId, PowerProperties validationInput) throws PlatformManagerException {
        Job<Void> job = getFixValidationService().validateMirrorRepositoryContent(repoId);
        return SimpleJob.create(job);
    }

}
