/*
 * Handles the administration tree for one entity kind, whose name arrives in the constructor and
 * is written into every link it builds. Listing requests ask the service for namespaces or methods
 * and return one link per item. A request naming a method goes to a sub resource chosen by that
 * method's Java return type, and the sub resource performs the call. All lookups go through the
 * one AdministrationService passed in.
 */
package com.zallador.platform.management.administration.rest;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.exceptions.AdministrationNotFound;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.dto.SimpleJob;
import com.zallador.platform.management.common.util.AtomLink;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root resource that is responsible for handling queries for administration,
 * namespaces and methods. 
 * 
 */
public class AdministrationResource {

    private final AdministrationService administrationService;
    /**
     * This is the path segment placed after "administration" in the generated links, such as
     * "product" or "component".
     */
    private final String entity;

    public AdministrationResource(AdministrationService administrationService, String parentResource) {
        this.administrationService = administrationService;
        this.entity = parentResource;
    }

    @Path("/{entityId}/{namespace}/{methodName}")
    public AdministrationSubResource createSubResource(
            @PathParam(value = "entityId") String entityId,
            @PathParam(value = "namespace") String namespace,
            @PathParam(value = "methodName") String methodName) throws PlatformManagerException {

        Method matchingMethod = administrationService.getMethod(entityId, namespace, methodName);
        Class<?> returnType = matchingMethod.getReturnType();
        // The JAXB root-element test comes first, so an annotated return type never reaches the
        // Properties or String branches.
        if (returnType.isAnnotationPresent(XmlRootElement.class)) {
        	// Matches SimpleJob itself or a subclass of it. It is tested before the
        	// generic JAXB case, which would otherwise take jobs and drop the job links and id
        	// header.
        	if(SimpleJob.class.isAssignableFrom(returnType)) {
        		return new AdministrationJobSubResource(entityId, namespace, methodName, administrationService);
        	}
            return new AdministrationJaxbSubResource(entityId, namespace,
                    methodName, administrationService);
        } else if (Properties.class.isAssignableFrom(returnType)) {
            return new AdministrationPropertiesSubResource(entityId,
                    namespace, methodName, administrationService);
        } else if (String.class.isAssignableFrom(returnType)) {
            return new AdministrationStringSubResource(entityId, namespace,
                    methodName, administrationService);
        } else {
            // Any other return type, void and primitives included, fails the request with an
            // unchecked exception naming the three supported kinds.
            throw new RuntimeException(
                    String.format(
                            "Unsupported method return type. Supported return types are: %s,%s and %s",
                            XmlRootElement.class, Properties.class,
                            String.class));
        }
    }

    @Path("/{entityId}")
    @GET
    @Produces({"application/json", "application/xml", "text/csv",
    	"text/tab-separated-values"})
    public List<AtomLink> getNamespaces(
            @PathParam(value = "entityId") String entityId,
            @Context UriInfo uriInfo) throws AdministrationNotFound,
            PlatformManagerException, MalformedURLException {
        List<String> ids = administrationService.getNamespaces(entityId);
        List<AtomLink> links = new ArrayList<AtomLink>();
        for (String id : ids) {
            // The template is filled positionally, so the build arguments must stay in template
            // order. For entity "product", entityId "e1" and namespace "ns", the link ends in
            // administration/product/e1/ns.
            URI build = uriInfo.getBaseUriBuilder().path("administration")
            		.path("{parentResource}")
                    .path("{entityId}").path("{namespace}")
                    .build(entity, entityId, id);
            // toURL can throw the declared MalformedURLException, which ends the listing with no
            // partial result.
            links.add(new AtomLink("administration", build.toURL().toString()));
        }
        return links;
    }

    @Path("/{entityId}/{namespace}")
    @GET
    @Produces({"application/json", "application/xml", "text/csv",
    	"text/tab-separated-values"})
    public List<AtomLink> getMethods(
            @PathParam(value = "entityId") String entityId,
            @PathParam(value = "namespace") String namespace,
            @Context UriInfo uriInfo) throws AdministrationNotFound,
            PlatformManagerException, MalformedURLException {

        List<Method> methods = administrationService.getMethods(entityId,
                namespace);

        List<AtomLink> links = new ArrayList<AtomLink>();
        for (Method method : methods) {
            String methodName = method.getName();
            // Uses the same scheme as the namespace links, with the method name as a fourth
            // segment, so each link points at the path createSubResource serves.
            URI build = uriInfo.getBaseUriBuilder().path("administration")
            		.path("{parentResource}")
                    .path("{entityId}").path("{namespace}").path("{methodName}")
                    .build(entity, entityId, namespace, methodName);
            links.add(new AtomLink("administration", build.toURL().toString()));
        }
        return links;
    }
}
