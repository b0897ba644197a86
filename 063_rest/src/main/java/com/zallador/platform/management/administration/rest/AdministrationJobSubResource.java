/*
 * Runs an administration method that returns a job and answers with that job, decorated with links
 * and an id header. Unlike its sibling sub resources, it carries UriInfo into its own
 * buildResponse, because the links are built against the request.
 */
package com.zallador.platform.management.administration.rest;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.util.AtomLink;
import com.zallador.platform.management.remote.core.hypermedia.Links;

import java.util.Collection;
import java.util.Map;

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
 * REST sub resource that is responsible for handling job returned from
 * invocation of method on AdministrationService.
 * 
 */
public class AdministrationJobSubResource extends AdministrationSubResource {

    public AdministrationJobSubResource(String entityId, String namespace,
	    	String methodName, AdministrationService administrationService) {
        super(entityId, namespace, methodName, administrationService);
    }

    /**
     * This private two-argument form overloads the base class's one-argument buildResponse rather
     * than overriding it, and both verbs here call this form.
     */
    private Response buildResponse(MultivaluedMap<String, String> methodArguments, UriInfo uriInfo) throws PlatformManagerException {
    	Map<String, String> methodArgs = multiMapToMap(methodArguments);
    	// The cast holds because the root resource picks this class only when the method's return
    	// type is SimpleJob or a subclass of it.
    	SimpleJob jobDto = (SimpleJob) administrationService.invoke(entityId, namespace, methodName, methodArgs);
    	// The links are attached to the job before the response is built, so they go out inside
    	// the entity.
    	Collection<AtomLink> links = Links.createLinks(uriInfo, jobDto.getDataMap(), false);
    	jobDto.setLinks(links);
    	// The id header lets a client read the job id without parsing the body, whatever media
    	// type was negotiated.
    	return Response.ok(jobDto).header("X-PlatformManagement-JobId", jobDto.getId()).build();
    }
    
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces({"application/json", "application/xml", "text/csv", "text/tab-separated-values"})
    public Response doPost(MultivaluedMap<String, String> formParams,  @Context UriInfo uriInfo) throws PlatformManagerException {
		return buildResponse(getFormAndQueryParams(formParams, uriInfo), uriInfo);
    }

    @GET
    @Produces({"application/json", "application/xml", "text/csv", "text/tab-separated-values"})
    public Response doGet(@Context UriInfo uriInfo) throws PlatformManagerException
    {
    	MultivaluedMap<String,String> queryParameters = uriInfo.getQueryParameters();
        return buildResponse(queryParameters, uriInfo);
    }
}
