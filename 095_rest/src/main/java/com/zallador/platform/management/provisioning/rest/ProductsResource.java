/*
 * Exposes product provisioning under /provisioning/products with script, install, uninstall and
 * uninstall-dependency endpoints like those for fixes, plus a lookup of dependencies of installed
 * products. Every endpoint passes type "product" to its method caller, and products install with
 * languages instead of a product list.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.common.repository.dto.ArtifactListDTO;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/provisioning/products")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON,
		"text/tab-separated-values", "text/csv" })
public class ProductsResource extends ProvisioningResource {

	@POST
	@Path("/runscript")
	public SimpleJobs runScript(@QueryParam(REPOID) final String repoId, InputStream propsStream)
			throws PlatformManagerException, IOException {

		// The body is stored as a script file by deserialize and the caller gets only its path.
		return new ScriptMethodCaller(getProvisioningService(), deserialize(propsStream), repoId, "product", uriInfo).call();
	}

	/**
	 * The list of artifacts can exist as a query or form parameter.
	 * 
	 * @param repoId
	 * @param artifacts
	 * @param languages
	 * @return
	 * @throws PlatformManagerException
	 * @throws IOException
	 */
	@POST
	@Path("/{repoId}/install")
	public SimpleJobs install(@PathParam(REPOID) final String repoId, @QueryParam(ARTIFACTS) final String artifacts,
			@QueryParam(LANGUAGES) final String languages, @FormParam(ARTIFACTS) String artifactsFormParam,
			@FormParam(LANGUAGES) String languagesFormParam) throws PlatformManagerException, IOException {
		// Form values are the defaults; each query parameter that is non-null and non-empty
		// replaces its form counterpart on its own, so artifacts may come from the query while
		// languages come from the form.
		String installArtifacts = artifactsFormParam;
		String installLanguages = languagesFormParam;

		if (artifacts != null && !artifacts.isEmpty()) {
			installArtifacts = artifacts;
		}
		if (languages != null && !languages.isEmpty()) {
			installLanguages = languages;
		}

		// The product list argument is null, which parses to an empty set.
		return new InstallMethodCaller(getProvisioningService(), repoId, installArtifacts, null, installLanguages, uriInfo, "product")
				.call();
	}

	@POST
	@Path("/uninstall")
	public SimpleJobs uninstall(@QueryParam(ARTIFACTS) final String ids) throws PlatformManagerException, IOException {

		// Empty or absent ids uninstall every installed product.
		return new UninstallMethodCaller(getProvisioningService(), getInventoryExService(), ids, "product", uriInfo).call();
	}

	@GET
	@Path("/uninstall/dependencies")
	public ArtifactListDTO getUninstallDependencies(@QueryParam(ARTIFACTS) final String ids) throws PlatformManagerException {

		return new UninstallDependenciesMethodCaller(getProvisioningService(), getInventoryExService(), ids, "product").call();

	}
	
	@GET
	@Path("/installed/dependencies")
	public ArtifactListDTO getDependenciesOfInstalledArtifacts(@QueryParam(ARTIFACTS) final String ids) throws PlatformManagerException {

		// Unlike the uninstall endpoints, this one needs no inventory service and passes ids
		// straight to the caller.
		return new InstalledDependenciesMethodCaller(getProvisioningService(), ids, "product").call();

	}
	
}
