package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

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
 * Base class for Configuration resources
 * 
 * @param <T> data type to instantiate the service for
 * @param <CT> DTO to use to produce the output
 */
public class ConfigurationResource<T, CT> extends BaseConfiguration {

    protected static final String XML_HEADER = "<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/configurations.xsl\"?>";

    @POST
    @Path(value = "/refresh")
    public Response refreshCache() throws PlatformManagerException {
        // Unlike the per-component overload, the map holds no runtimeComponentId property, so the
        // service is not told which component to refresh.
        getConfigurationService().updateCache(new HashMap<String, String>());
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, null);
    }

    @POST
    @Path(value = "/refresh/{runtimeComponentId}")
    public Response refreshCache(@PathParam("runtimeComponentId") String runtimeComponentId)
            throws PlatformManagerException {
        // This refreshes unconditionally, whereas GET refreshes only when refresh=true.
        updateConfigurationServiceCache(runtimeComponentId);
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, null);
    }

    /**
     * Return all resources of a specific type
     * 
     * @param runtimeComponentId
     * @param refresh
     * @throws IOException
     * @throws PlatformManagerException
     */
    @GET
    @Path(value = "/{runtimeComponentId}")
    @Produces( {MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    @XmlHeader(XML_HEADER)
    public Object getAllResources(@PathParam("runtimeComponentId") String runtimeComponentId,
            @DefaultValue("false") @QueryParam(value = "refresh") boolean refresh) throws PlatformManagerException,
            IOException {
        // null passed as resource id will serve all resources
        return processResponse(runtimeComponentId, null, refresh);
    }

    /**
     * Return a resource by ID
     * 
     * @param runtimeComponentId
     * @param id
     * @param refresh
     * @throws IOException
     * @throws PlatformManagerException
     */
    @GET
    @Path(value = "/{runtimeComponentId}/{id}")
    @Produces( {MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    @XmlHeader(XML_HEADER)
    public Object getAllResourcesById(@PathParam("runtimeComponentId") String runtimeComponentId,
            @PathParam("id") String id, @DefaultValue("false") @QueryParam(value = "refresh") boolean refresh)
            throws PlatformManagerException, IOException {

        // The id selects a single resource; how it filters is up to the subclass's
        // getConfigurationElements.
        return processResponse(runtimeComponentId, id, refresh);
    }

    /**
     * Update a backend runtime component's cache
     * 
     * @param refresh
     * @param runtimeComponentId
     * @throws PlatformManagerException
     */
    protected void updateCacheIfNecessary(boolean refresh, String runtimeComponentId) throws PlatformManagerException {
        // The refresh query parameter defaults to false, so a plain GET serves whatever is already
        // cached.
        if (refresh) {
            updateConfigurationServiceCache(runtimeComponentId);
        }
    }

    /**
     * Update a backend runtime component's cache.
     * 
     * @param runtimeComponentId
     * @throws PlatformManagerException
     */
    private void updateConfigurationServiceCache(String runtimeComponentId) throws PlatformManagerException {
        final Map<String, String> properties = new HashMap<String, String>();
        // The component reaches the service only through this "runtimeComponentId" key.
        properties.put("runtimeComponentId", runtimeComponentId);
        getConfigurationService().updateCache(properties);
    }

    /**
     * Process request and return response
     * 
     * @param runtimeComponentId
     * @param id
     * @param refresh
     * @throws PlatformManagerException
     * @throws IOException
     */
    private Response processResponse(String runtimeComponentId, String id, boolean refresh)
            throws PlatformManagerException, IOException {

        // The refresh runs before the read, so refresh=true returns data from the updated cache.
        updateCacheIfNecessary(refresh, runtimeComponentId);
        Collection<T> elements = null;

        elements = getConfigurationElements(runtimeComponentId, id);

        // The base implementation returns null, so a subclass that does not override it answers OK
        // with no entity.
        CT listDto = convertToListDto(elements);

        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, listDto);
    }

    /**
     * Return all elements relevant to the specified id in the specified runtime component
     * 
     * @param runtimeComponentId Runtime component to retrieve elements from
     * @param id Element id to filter by
     * @throws IOException
     * @throws PlatformManagerException
     */
    protected Collection<T> getConfigurationElements(String runtimeComponentId, String id) throws IOException,
            PlatformManagerException {
        // By default there are no elements; subclasses override this to read from the
        // configuration service.
        return new ArrayList<T>();
    }

    /**
     * Convert elements to list dto
     * 
     * @param elementsToConvert
     * @throws PlatformManagerException 
     */
    protected CT convertToListDto(Collection<T> elementsToConvert) throws PlatformManagerException {
        // Subclasses override this; null here means no response entity.
        return null;
    }

}
