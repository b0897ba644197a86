/*
 * Maps HTTP requests on the repositories resource to repository operations and wraps each result
 * in a JAX-RS response with a status. Most handlers build a MethodCaller subclass from the path,
 * query or form parameters and pass it to createResponse, which runs call() and answers 200 OK.
 * The add, remove and upload handlers call the caller directly so they can pick other statuses:
 * 201 or 409 for add, 404 for remove. Exceptions are also translated here:
 * IllegalArgumentException from content and language lookups, and IOException from remove and
 * export, become NotFoundResourceException. The upload handler saves the request body into the
 * profile data directory and then reuses the add handler.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.NotFoundRepositoryException;
import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.ArtifactType;
import com.zallador.platform.management.common.repository.dto.RepositoryValidationDTO;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.ContentDisposition;

/**
 * This class supports all HTTP-verb (GET, POST, DELETE) and URL level operations (like URL based path params)
 * for the /repositories resource, as well as the handling of the HTTP protocol such as setting up status and reason as needed.
 * <br /><br />
 * For this to happen, business operations are offloaded to the {@link MethodCaller} hierarchy.
 */
@Produces({ "application/xml", "application/json", "text/csv", "text/tab-separated-values" })
public class BaseRepositoryResource extends RepositoriesResource
{
	// Fixed at construction and passed on as the type argument to the list, discover, add and
	// remove callers.
	private final String contentType;

	BaseRepositoryResource(final String contentType)
	{
		this.contentType = contentType;
	}

	@GET
	public Object list() throws PlatformManagerException, IOException
	{
		return createResponse(new ListMethodCaller(getRepositoryServiceEx(), contentType));
	}

	// Runs the same discovery as the POST on this path but with register set to false. A missing
	// port arrives as -1.
	@GET
	@Path("/discover")
	public Object listRepositories(@QueryParam("host") final String host,
			@DefaultValue("-1") @QueryParam("port") final int port,
			@QueryParam("name") final String name)
					throws PlatformManagerException, IOException
	{
		return createResponse(new DiscoverMethodCaller(getRepositoryServiceEx(), host, contentType, port, name, false));
	}
	
	@POST
	@Path("/validate")
	public Object validateConnectivity(RepositoryValidationDTO repositoryValidationDto) throws PlatformManagerException, IOException
	{
		return createResponse(new ValidateRepositoryCaller(getRepositoryServiceEx(), repositoryValidationDto));
	}
	
	@POST
	@Path("/validateresponse/{status}")
	public Object sendUpdateManagerPrivacyResponse(@PathParam("status") String status, RepositoryValidationDTO repositoryValidationDto) throws PlatformManagerException, IOException
	{
		return createResponse(new ValidateResponseCaller(getRepositoryServiceEx(), status, repositoryValidationDto));
	}
	
	// Differs from the GET on this path only in passing register as true to DiscoverMethodCaller.
	@POST
	@Path("/discover")
	public Object discoverRepositories(@QueryParam("host") final String host,
			@DefaultValue("-1") @QueryParam("port") final int port,
			@QueryParam("name") final String name)
					throws PlatformManagerException, IOException
	{
		return createResponse(new DiscoverMethodCaller(getRepositoryServiceEx(), host, contentType, port, name, true));
	}

	@POST
	public Object addRepository(@QueryParam("path") final String path) throws PlatformManagerException, IOException
	{
		// The caller is invoked directly rather than through createResponse, so success is
		// reported as 201 CREATED instead of 200.
		Object response = null;
		try
		{
			response = new AddRepoMethodCaller(getRepositoryServiceEx(), path, contentType).call();
		}
		catch (IllegalArgumentException e)
		{
			// An IllegalArgumentException from adding the repository becomes 409 CONFLICT, with
			// the exception's toString as the body. Other exceptions propagate unchanged.
			return RemoteTools.setStatusAndBuildResponse(Response.Status.CONFLICT, e.toString());
		}
		return RemoteTools.setStatusAndBuildResponse(Response.Status.CREATED, response);
	}

	@DELETE
	@Path("/{repoId}")
	public Object removeRepository(@PathParam("repoId") final String repoId,
			@DefaultValue("false") @QueryParam("delete") final boolean remove)
					throws PlatformManagerException
	{
		try
		{
			// Success gives 200 with the DELETED status text. An IOException is rethrown as
			// NotFoundResourceException, while NotFoundRepositoryException is answered directly as
			// a 404 error response.
			new RemoveRepoMethodCaller(getRepositoryServiceEx(), repoId, contentType, remove).call();
		}
		catch (IOException e)
		{
			throw new NotFoundResourceException(e);
		}
		catch (NotFoundRepositoryException e)
		{
			return RemoteTools.createErrorResponse(Response.Status.NOT_FOUND, e);
		}

		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, ConfigurationStatus.DELETED.toString());
	}

	@GET
	@Path("/{repoId}")
	public Object getContent(@PathParam("repoId") final String repoId,
			@QueryParam("products") final String product,
			@QueryParam("allTypes") final boolean allTypes,
			@QueryParam("type") final String type,
			@QueryParam("languages") final String languages)
					throws PlatformManagerException, IOException
	{
		try
		{
			// getArtifactType is evaluated as an argument inside the try, so a type string that
			// matches no ArtifactType constant also ends up as NotFoundResourceException. The
			// platform is null because this path has no platform segment.
			return createResponse(new ContentMethodCaller(getRepositoryServiceEx(), repoId, null, product, allTypes,
					getArtifactType(type), languages));
		}
		catch (IllegalArgumentException e)
		{
			throw new NotFoundResourceException(e);
		}
	}

	@GET
	@Path("/{repoId}/{platform}")
	public Object getContent(@PathParam("repoId") final String repoId,
			@PathParam("platform") final String platform,
			@QueryParam("products") final String product,
			@QueryParam("allTypes") final boolean allTypes,
			@QueryParam("type") final String type,
			@QueryParam("languages") final String languages)
					throws PlatformManagerException, IOException
	{
		try
		{
			// Same as the overload without a platform, except that the platform comes from the
			// second path segment.
			return createResponse(new ContentMethodCaller(getRepositoryServiceEx(), repoId, platform, product, allTypes,
					getArtifactType(type), languages));
		}
		catch (IllegalArgumentException e)
		{
			throw new NotFoundResourceException(e);
		}
	}

	@GET
	@Path("/{repoId}/languages")
	public Object getLanguages(@PathParam("repoId") final String repoId,
			@QueryParam("products") final String product)
					throws PlatformManagerException, IOException
	{
		try
		{
			// Passes a null platform. An IllegalArgumentException from the caller becomes
			// NotFoundResourceException.
			return createResponse(
					new LanguagesMethodCaller(getRepositoryServiceEx(), repoId, null, product));
		}
		catch (IllegalArgumentException e)
		{
			throw new NotFoundResourceException(e);
		}
	}

	@GET
	@Path("/{repoId}/languages/{platform}")
	public Object getLanguages(@PathParam("repoId") final String repoId,
			@PathParam("platform") final String platform,
			@QueryParam("products") final String product)
					throws PlatformManagerException, IOException
	{
		try
		{
			return createResponse(
					new LanguagesMethodCaller(getRepositoryServiceEx(), repoId, platform, product));
		}
		catch (IllegalArgumentException e)
		{
			throw new NotFoundResourceException(e);
		}
	}

	@POST
	@Path("/{repoId}/export")
	public Object exportArtifacts(@PathParam("repoId") final String srcRepo,
			@QueryParam("dest") final String location,
			@QueryParam("artifacts") final String artifacts,
			@QueryParam("platform") final String platform,
			@DefaultValue("true") @QueryParam("includeDeps") final boolean includeDeps,
			@QueryParam("products") final String products)
					throws PlatformManagerException
	{
		// The export caller's IOException is turned into NotFoundResourceException by
		// createResponseWrappingIOException rather than propagating.
		return createResponseWrappingIOException(new ExportMethodCaller(getRepositoryServiceEx(), srcRepo, location, artifacts, platform, products, includeDeps));
	}

	@GET
	@Path("/{repoid}/{artifact}/dependencies")
	@Deprecated
	public Object getDependenciesWithQuery(@PathParam("repoid") final String repo,
			@PathParam("artifact") final String artifact,
			@QueryParam("platform") final String platform,
			@QueryParam("products") final String product,
			@DefaultValue("true") @QueryParam("considerInstallationState") final boolean considerInstallationState,
			@QueryParam("showOlder") @DefaultValue("false") final boolean showOlder)
					throws PlatformManagerException, IOException
	{
		// Forwards to the form-based POST handler, passing the single artifact path segment as its
		// artifacts string.
		return getDependencies(repo, artifact, platform, product, considerInstallationState, showOlder);
	}

	@POST
	@Path("/{repoid}/dependencies")
	@Consumes("application/x-www-form-urlencoded")
	public Object getDependencies(@PathParam("repoid") final String repo,
								   @FormParam("artifacts") final String artifacts,
								   @FormParam("platform") final String platform,
								   @FormParam("products") final String product,
								   @DefaultValue("true") @FormParam("considerInstallationState") final boolean considerInstallationState,
								   @FormParam("showOlder") @DefaultValue("false") final boolean showOlder)
			throws PlatformManagerException, IOException {
		// The artifacts form value goes unparsed to DependsCaller, which converts it.
		// considerInstallationState defaults to true and showOlder to false.
		return createResponse(new DependsCaller(getRepositoryServiceEx(), repo, artifacts, platform, product, considerInstallationState, showOlder));
	}

	@POST
	@Path("/{repoid}/publish")
	@Produces("text/plain")
	public Object publish(@PathParam("repoid") final String repo)
		throws PlatformManagerException, IOException
	{
		// Both trailing arguments are passed as null. The response is declared as text/plain.
		return createResponse(new PublishMethodCaller(getRepositoryServiceEx(), repo, null, null));
	}
	
	@POST
	@Path("/{repoid}/unpublish")
	public Object unpublish(@PathParam("repoid") final String repo)
		throws PlatformManagerException, IOException {
		return createResponse(new UnpublishMethodCaller(getRepositoryServiceEx(), repo));
	}

	@POST
	@Produces({ "application/xml", "application/json", "text/csv", "text/tab-separated-values" })
	@Consumes({ "application/octet-stream" })
	public Object uploadAndAddImageRepository(@HeaderParam("Content-Disposition") ContentDisposition contentDisposition,
											  InputStream fileInputStream) throws IOException, PlatformManagerException {
		// POSTs to the base path that carry application/octet-stream are routed here by the
		// @Consumes match instead of to addRepository.
		java.nio.file.Path imageFile = getImageFilePath(getFilename(contentDisposition));
		// REPLACE_EXISTING overwrites any earlier upload with the same file name.
		Files.copy(fileInputStream, imageFile, StandardCopyOption.REPLACE_EXISTING);
		// Delegates to the add handler with the saved file's path, so the reply is 201 or 409
		// exactly as for a path-based add.
		return addRepository(imageFile.toString());
	}

	@GET
	@Produces("text/plain")
	@Path("/{repoid}/{artifact}/readme")
	public Object getReadme(@PathParam("repoid") String repo,
							@PathParam("artifact") String artifact)
			throws PlatformManagerException, IOException {
		return createResponse(new ReadmeCaller(getRepositoryServiceEx(), repo, artifact));
	}

	private String getFilename(ContentDisposition contentDisposition) {
		if(contentDisposition != null) {
			return contentDisposition.getFileName();
		}
		// Without a Content-Disposition header, the name is the current epoch milliseconds
		// followed by .zip.
		return new Date().getTime() + ".zip";
	}

	private java.nio.file.Path getImageFilePath(String repositoryName) throws IOException {
		java.nio.file.Path profileDataDir = Paths.get(Suite.getProfileDataDir());
		// Files.createDirectory creates only this last directory level and fails if its parent
		// does not exist.
		if (!Files.exists(profileDataDir)) {
			Files.createDirectory(profileDataDir);
		}
		// keep only the last name element so the upload stays inside the profile data directory
		java.nio.file.Path fileName = Paths.get(repositoryName).getFileName();
		// For example, "a/b/image.zip" resolves to image.zip inside the data directory.
		// getFileName is null for a root-only name, and the raw name is used in that case.
		return profileDataDir.resolve(fileName != null ? fileName.toString() : repositoryName);
	}

	private ArtifactType getArtifactType(final String type) {
		// A null type means no type filter. Upper-casing with Locale.US keeps the conversion
		// independent of the server locale, so "bundle" becomes "BUNDLE" before valueOf. valueOf
		// throws IllegalArgumentException when no constant matches.
		return type == null ? null : ArtifactType.valueOf(type.toUpperCase(Locale.US));
	}

	protected Object createResponse(MethodCaller methodCaller) throws PlatformManagerException, IOException {
		// Every result sent through here gets status 200 OK. PlatformManagerException and
		// IOException from call() propagate to the caller.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, methodCaller.call());
	}

	protected Object createResponseWrappingIOException(MethodCaller methodCaller) throws PlatformManagerException {
		try {
			return createResponse(methodCaller);
		} catch (IOException ex) {
			throw new NotFoundResourceException(ex);
		}
	}
}
