package com.zallador.platform.management.inventory.rest;

import com.zallador.platform.management.common.exceptions.BadRequestException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.inventory.dto.RuntimeComponentDTO;
import com.zallador.platform.management.common.inventory.dto.RuntimeComponentDTOFactory;
import com.zallador.platform.management.common.inventory.dto.RuntimeComponentListDTO;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.message.XmlHeader;

/**
 * Resource class for {@link RuntimeComponent}
 * <p/>
 * Depending on the requested mediaType, either an XML-Representation (with an
 * XSL stylesheet header), a Tab separated file (*.tsv), Comma separated file
 * (*.csv), or JSON representation of the runtimeComponents of the server will
 * be returned.
 * <p/>
 * Default response type is XML.
 * <p/>
 * Supported operations: <br/>
 * GET: Retrieving the components, a component via id or the children of a
 * process. POST: refresh the cache. (Delete and update not possible)
 */
@Path("/inventory/components")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/tab-separated-values", "text/csv" })
public class RuntimeComponentResource extends InventoryServerResource<RuntimeComponent, RuntimeComponentDTO> {

	/**
	 * Refresh cache (uses {@code EMPTY_UPDATE_CACHE_PROPERTIES}).
	 * 
	 * @return - The response object.
	 * @throws PlatformManagerException
	 */
	@POST
	@Path("/refresh")
	public Response refreshCache() throws PlatformManagerException {
		// Always refreshes, passing an empty property map to the service.
		super.updateCache(RuntimeComponentResource.EMPTY_UPDATE_CACHE_PROPERTIES, true);
		// Answers OK with no entity.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, null);
	}

	/**
	 * Returns a collection of {@linkplain RuntimeComponentDTO} objects
	 * representing all the installed {@link RuntimeComponent}s for this
	 * instance.
	 * 
	 * @return HTTP Response which contains all runtimeComponents of this server
	 *         instance as data transfer objects
	 * @throws PlatformManagerException
	 */
	@GET
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/components.xsl\"?>")
	public Object getAllResources(@DefaultValue("false") @QueryParam("refresh") String refresh) throws PlatformManagerException {
		// Only "true", in any letter case, triggers a refresh. "1", "yes" or an absent parameter
		// do not. The refresh runs before listing, so the list reflects the reloaded cache.
		super.updateCache(RuntimeComponentResource.EMPTY_UPDATE_CACHE_PROPERTIES, Boolean.parseBoolean(refresh));
		return super.processResponse(null);
	}

	@GET
	@Path("/{id}")
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/components.xsl\"?>")
	public Object getAllResourcesById(@PathParam("id") String id) throws PlatformManagerException {
		// There is no refresh option here. The lookup uses the current cache.
		return super.processResponse(id);
	}

	/**
	 * Returns all runtime components that are child of the component with the
	 * given id (currently only processes has children, they are represented by
	 * the engines corresponding to the requested process (process identified by
	 * id)).
	 */
	@GET
	@Path("/{id}/children")
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/components.xsl\"?>")
	public Object getChildren(@PathParam("id") String id) throws PlatformManagerException {
		// An unknown id comes back as null and falls through to the bad-request error.
		RuntimeComponent parent = this.getSpecificItem(id);
		// Only PROCESS components are answered. Any other category gets the same error as an
		// unknown id.
		if (parent != null && parent.getCategory() == Category.PROCESS) {
			return this.getEnginesForProcess(parent);
		}
		// One error code covers both an unknown id and a non-process id.
		throw new BadRequestException("CCEINRE0002", null, this);
	}

	/**
	 * Finds all engines for the specified process and return a response
	 * containing a collection of {@link RuntimeComponent}s, which represent
	 * the engines.
	 */
	private Object getEnginesForProcess(RuntimeComponent process) throws PlatformManagerException {
		// Scans every component once for each request, so the cost grows with the whole inventory.
		Collection<RuntimeComponent> allComponents = this.getAllItems();
		Collection<RuntimeComponent> result = new ArrayList<>();
		for (RuntimeComponent component : allComponents) {
			// The process id is on the left, so components with a null parent id are simply
			// skipped.
			if (process.getId().equals(component.getRuntimeParentId())) {
				result.add(component);
			}
		}
		// Answers OK even when no engines match, with an empty list. This also skips the
		// unbound-service check in createResponse.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, this.createResult(this.createTransferObjects(result)));
	}

	@Override
	protected RuntimeComponentListDTO createResult(Collection<RuntimeComponentDTO> items) {
		RuntimeComponentListDTO componentsListDTO = new RuntimeComponentListDTO();
		componentsListDTO.setRuntimeComponents(items);
		return componentsListDTO;
	}

	@Override
	protected RuntimeComponent getSpecificItem(String id) throws PlatformManagerException {
		return this.getInventoryExService().getRuntimeComponent(id);
	}

	@Override
	protected Collection<RuntimeComponent> getAllItems() throws PlatformManagerException {
		// Returned in service order and not sorted, unlike fixes and products.
		return this.getInventoryExService().getRuntimeComponents();
	}

	@Override
	protected Collection<RuntimeComponentDTO> createTransferObjects(Collection<RuntimeComponent> runtimeComponents) {
		// Presized and filled in input order, one DTO per component.
		Collection<RuntimeComponentDTO> result = new ArrayList<>(runtimeComponents.size());
		for (RuntimeComponent runtimeComponent : runtimeComponents) {
			RuntimeComponentDTO runtimeComponentDTO = RuntimeComponentDTOFactory.createRuntimeComponent(runtimeComponent);
			result.add(runtimeComponentDTO);
		}
		return result;
	}

	/**
	 * Empty property set used to ask the inventory service to refresh
	 * its components.
	 */
	private static final HashMap<String, String> EMPTY_UPDATE_CACHE_PROPERTIES = new HashMap<>();
}
