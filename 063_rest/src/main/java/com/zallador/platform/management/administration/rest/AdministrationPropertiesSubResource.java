/*
 * Turns a request into a call on the administration service and returns the resulting Properties
 * as the entity. Its rendering is left to whichever listed media type the client's Accept header
 * selects. Both verbs build the argument map and call the inherited buildResponse.
 */
package com.zallador.platform.management.administration.rest;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * REST sub resource that is responsible for handling methods returning {@link java.util.Properties}.
 */
public class AdministrationPropertiesSubResource extends AdministrationSubResource {

    public AdministrationPropertiesSubResource(String runtimeComponentId, String namespace,
            String methodName, AdministrationService administrationService) {
        super(runtimeComponentId, namespace, methodName, administrationService);
    }

    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({"application/json", "application/xml", "text/plain",
            "application/properties+xml", "application/properties+json",
            "application/properties", "text/csv",
            "text/tab-separated-values"})
	public Response doPost( @Context UriInfo uriInfo, MultivaluedMap<String, String> formParams) throws PlatformManagerException {
		return  buildResponse(getFormAndQueryParams(formParams, uriInfo));
    }

    @GET
    @Produces({"application/json", "application/xml", "text/plain",
            "application/properties+xml", "application/properties+json",
            "application/properties", "text/csv",
            "text/tab-separated-values"})
     public Response doGet(@Context UriInfo uriInfo) throws PlatformManagerException
    {
    	// Without a body, the query parameters alone become the method arguments, and a parameter
    	// repeated in the query passes only its first value.
    	MultivaluedMap<String,String> queryParameters = uriInfo.getQueryParameters();

        return buildResponse(queryParameters);

    }
}
