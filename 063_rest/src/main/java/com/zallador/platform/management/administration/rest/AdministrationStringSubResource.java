/*
 * Exposes an administration method that returns a String as plain text. GET takes its arguments
 * from the query string, and POST takes them from a url-encoded body merged with the query string.
 * Both reduce the parameters to one value per name and pass them to the inherited buildResponse.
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
 * REST sub resource that is responsible for handling methods returning {@link String}.
 *
 */
public class AdministrationStringSubResource extends AdministrationSubResource {

    public AdministrationStringSubResource(String runtimeComponentId,
            String namespace, String methodName,
            AdministrationService administrationService) {
        super(runtimeComponentId, namespace, methodName, administrationService);
    }

    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({"text/plain"})
    public Response doPost(MultivaluedMap<String, String> formParams, @Context UriInfo uriInfo) throws PlatformManagerException {
        // When a name appears in both the body and the query, the query's values replace the
        // body's.
        return buildResponse(getFormAndQueryParams(formParams, uriInfo));
    }

    @GET
    @Produces({"text/plain"})
    public Response doGet(@Context UriInfo uriInfo) throws PlatformManagerException {
		MultivaluedMap<String, String> queryParameters = uriInfo.getQueryParameters();
		// Only the first value of a repeated query parameter reaches the method.
		return buildResponse(queryParameters);
    }
}
