/*
 * Serves the platform inventory as a one-entry list DTO and records metering time stamps for
 * clients. The GET path goes through the base processResponse, which calls getAllItems,
 * createTransferObjects and createResult in that order. The PUT paths call the time stamp manager
 * directly. That manager, like the inventory service, sits in a static AtomicReference, so every
 * instance of this class reads the service most recently bound by Declarative Services.
 */
package com.zallador.platform.management.inventory.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Platform;
import com.zallador.platform.management.common.inventory.dto.PlatformDTO;
import com.zallador.platform.management.common.inventory.dto.PlatformDTOFactory;
import com.zallador.platform.management.common.inventory.dto.PlatformListDTO;
import com.zallador.platform.management.inventory.spi.MeteringTimeStampsManager;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.message.XmlHeader;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Resource component for the platform.
 */
// Fills the services that every inventory resource shares (static fields).
@Component(service = {})
@Path("/inventory/platform")
// NOTE that order of this array determines the default MediaType being used if
// no type is specified or acceptable!
@Produces(value = { MediaType.APPLICATION_XML,
				"text/tab-separated-values",
				"text/csv",
				MediaType.APPLICATION_JSON })
public class PlatformResource extends InventoryServerResource<Platform, PlatformDTO> {

	// Holds the bound manager, or null while none is bound; being static, it is shared by every
	// instance of this class, including ones not created as the component.
	private static AtomicReference<MeteringTimeStampsManager> meteringTimeStampsManagerService = new AtomicReference<>();

	/**
	 * Returns a {@link PlatformDTO} object containing information about the
	 * current platform.
	 *
	 * @return HTTP Response which contains details about the current plattform
	 *         as data transfer object
	 * @throws PlatformManagerException
	 */
	@GET
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/platform.xsl\"?>")
	public Object getAllResources() throws PlatformManagerException {
		// A null id gives the platform list DTO in an OK response, like the other inventory resources.
		return this.processResponse(null);
	}

	// The id is ignored because there is only one platform, so any id yields whatever
	// getPlatformInfo returns.
	@Override
	protected Platform getSpecificItem(String id) throws PlatformManagerException {
		return this.getInventoryExService().getPlatformInfo();
	}

	@Override
	protected Collection<PlatformDTO> createTransferObjects(Collection<Platform> items) {
		Collection<PlatformDTO> dtos = new ArrayList<>();
		// An empty items collection gives an empty DTO list; each platform otherwise yields
		// exactly one DTO, in iteration order.
		for (Platform platform : items) {
			// The hardware id set is copied into an array sized to the set, so three ids give a
			// three-element array passed to the factory.
			Set<String> ids = platform.getHardwareIds();
			PlatformDTO platformDto = PlatformDTOFactory.create(platform.getCode(), platform.getDisplayName(),
							platform.getVersion(), platform.getCpuArchitecture(), ids.toArray(new String[ids.size()]),
							platform.getCpuCores(), platform.getPhysicalCpuCores(), platform.getLogicalCpuCores(),
							platform.getCpuType(), platform.getLatestMeteringTimeStamp());
			dtos.add(platformDto);
		}
		return dtos;
	}

	@Override
	protected Object createResult(Collection<PlatformDTO> items) {
		PlatformListDTO platformListDto = new PlatformListDTO();
		platformListDto.setPlatforms(items);
		return platformListDto;
	}

	// Wraps the single platform in an immutable one-element list, so a GET response always carries
	// exactly one platform entry.
	@Override
	protected Collection<Platform> getAllItems() throws PlatformManagerException {
		return Collections.singletonList(getInventoryExService().getPlatformInfo());
	}

	// For a text/plain PUT the request body is taken whole as the client id, and the time stamp is
	// stored with a null tolerance.
	@PUT
	@Path("/timestamp")
	@Consumes(MediaType.TEXT_PLAIN)
	public Response storeMeteringTimeStamp(String clientId, @Context SecurityContext securityContext)
					throws PlatformManagerException {
		this.getMeteringTimeStampsManager().addTimeStamp(clientId, null);
		// Echoes the client id back as the entity of an OK response.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, clientId);
	}

	// The tolerance arrives as a path segment. For example, /timestamp/c1/15 stores a time stamp
	// for client c1 with tolerance 15. A non-numeric segment makes Integer.valueOf throw
	// NumberFormatException before anything is stored.
	@PUT
	@Path("/timestamp/{clientId}/{toleranceMinutes}")
	public Response storeMeteringTimeStamp(@PathParam("clientId") String clientId,
					@PathParam("toleranceMinutes") String toleranceMinutesString) throws PlatformManagerException {
		this.getMeteringTimeStampsManager().addTimeStamp(clientId, Integer.valueOf(toleranceMinutesString));
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, clientId);
	}

	// Returns null while no manager is bound.
	private MeteringTimeStampsManager getMeteringTimeStampsManager() {
		return PlatformResource.meteringTimeStampsManagerService.get();
	}

	// By Declarative Services defaults this reference is mandatory and static, so the component is
	// active only while a manager is bound.
	@Reference(unbind = "unsetMeteringTimeStampsManager")
	public void setMeteringTimeStampsManager(MeteringTimeStampsManager meteringTimeStampsManager) {
		PlatformResource.meteringTimeStampsManagerService.set(meteringTimeStampsManager);
	}

	public void unsetMeteringTimeStampsManager(MeteringTimeStampsManager timeStampsManager) {
		// compareAndSet clears the field only if it still holds this manager, so a late unbind of
		// an old service does not remove a newer one that was already set.
		PlatformResource.meteringTimeStampsManagerService.compareAndSet(timeStampsManager, null);
	}
}
