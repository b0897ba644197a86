/*
 * Serves an administration method whose return type is a JAXB root element. The request's
 * arguments go through the inherited buildResponse, and the method's result comes back as the
 * response entity. Both verbs end in the same call and differ only in where the arguments come
 * from.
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

public class AdministrationJaxbSubResource extends AdministrationSubResource {

	public AdministrationJaxbSubResource(String runtimeComponentId,
			String namespace, String methodName,
			AdministrationService administrationService) {
		super(runtimeComponentId, namespace, methodName, administrationService);
	}

    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({"application/json", "application/xml", "text/csv", "text/tab-separated-values"})
	public Response doPost(MultivaluedMap<String, String> formParams,  @Context UriInfo uriInfo) throws PlatformManagerException {
		return buildResponse(getFormAndQueryParams(formParams, uriInfo));
	}

    @GET
    @Produces({"application/json", "application/xml", "text/csv", "text/tab-separated-values"})
    public Response doGet(@Context UriInfo uriInfo) throws PlatformManagerException
    {
    	// A GET has no body, so the query string alone supplies the method arguments.
    	MultivaluedMap<String,String> queryParameters = uriInfo.getQueryParameters();
    	return buildResponse(queryParameters);
    }
    

}
