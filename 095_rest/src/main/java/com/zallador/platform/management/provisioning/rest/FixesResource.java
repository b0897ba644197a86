/*
 * Exposes fix provisioning over JAX-RS under /provisioning/fixes: running a properties script,
 * installing fixes from a repository, uninstalling them and listing what an uninstall would take.
 * Each endpoint hands its raw comma-separated parameters to a method caller with type "fix" and
 * returns its result, while uriInfo from the base class lets job results carry links.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.dto.ArtifactDTO;
import com.zallador.platform.management.common.repository.dto.ArtifactDTOFactory;
import com.zallador.platform.management.common.repository.dto.ArtifactListDTO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/provisioning/fixes")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON,
    "text/tab-separated-values", "text/csv" })
public class FixesResource extends ProvisioningResource {

  // Form field name for the product list passed along with a fix install.
  private static final String PRODUCTS = "products";

  @POST
  @Path("/runscript")
  public SimpleJobs runScript(@QueryParam(REPOID) final String repoid,
      InputStream propsStream) throws PlatformManagerException, IOException {

    // The request body is read as Java properties and written to a script file first; only that
    // file's path reaches the caller.
    return new ScriptMethodCaller(getProvisioningService(),
        deserialize(propsStream), repoid, "fix", uriInfo).call();
  }

  /**
   * The list of artifacts can exist as a query or form parameter.
   * 
   * @param repoId
   * @param artifacts
   * @param products
   * @return
   * @throws PlatformManagerException
   * @throws IOException
   */
  @POST
  @Path("/{repoId}/install")
  public SimpleJobs install(@PathParam(REPOID) final String repoId,
      @QueryParam(ARTIFACTS) final String artifacts,
      @FormParam(PRODUCTS) String products,
      @FormParam(ARTIFACTS) String artifactsFormParam)
      throws PlatformManagerException, IOException {
    // A non-empty artifacts query parameter overrides the form field; with neither set,
    // installArtifacts stays null and the install gets an empty artifact set.
    String installArtifacts = artifactsFormParam;
    if (artifacts != null && !artifacts.isEmpty()) {
      installArtifacts = artifacts;
    }

    // Languages are passed as null, which parses to an empty language set.
    return new InstallMethodCaller(getProvisioningService(), repoId,
        installArtifacts, products, null, uriInfo, "fix").call();
  }

  @POST
  @Path("/uninstall")
  public SimpleJobs uninstall(
      @QueryParam(ARTIFACTS) final String ids) throws PlatformManagerException, IOException {

    // A null or empty ids value uninstalls every installed fix.
    return new UninstallMethodCaller(getProvisioningService(),
        getInventoryExService(), ids, "fix", uriInfo).call();
  }

  @GET
  @Path("/uninstall/available")
  public ArtifactListDTO getAvailableFixesForUninstall(
          @QueryParam(ARTIFACTS) final String ids) throws PlatformManagerException {

      // Only the resolving step of the uninstall caller is used here, so no job starts; with no
      // ids it lists all installed fixes.
      Collection<Artifact> availableForUninstall = new UninstallMethodCaller(getProvisioningService(),
              getInventoryExService(), ids, "fix", uriInfo).resolveFixesForUninstallation();

      // Wrap into a special DTO
      ArtifactListDTO artList = new ArtifactListDTO();
      artList.setArtifactDTOs(new HashSet<>());

      for (Artifact artifact : availableForUninstall) {
        ArtifactDTO dto = ArtifactDTOFactory.create(artifact);
        artList.addArtifactDTO(dto);
      }
      return artList;
  }

  @GET
  @Path("/uninstall/dependencies")
  public ArtifactListDTO getUninstallDependencies(
      @QueryParam(ARTIFACTS) final String ids) throws PlatformManagerException {
    
    // Dependencies are computed for the listed fixes, or for all installed fixes when ids is
    // empty.
    return new UninstallDependenciesMethodCaller(getProvisioningService(), getInventoryExService(), ids, "fix").call();
  }
  
}
