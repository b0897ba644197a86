/*
 * A JAX-RS resource at the path hello, which the web test bundle's Activator registers as a
 * whiteboard service and hands its BundleContext for service lookups. hello answers with a JSON
 * map built from the request. back looks up a ClientBuilder in the service registry and calls
 * /rest/hello over HTTP, returning the raw body. jndi finds the JNDIResourceInvoker registered for
 * the context /it and invokes the named resource with the single parameter q=x.
 */
package com.zallador.platform.it.web;

import com.zallador.platform.catalina.jndi.osgi.JNDIResourceInvoker;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Path("hello")
public class HelloResource {

    private final BundleContext bc;

    public HelloResource(BundleContext bc) {
        this.bc = bc;
    }

    /** JSON: the greeting, the ExecutorJob's mark and the user the request came from. */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> hello(@Context HttpServletRequest request) {
        // The TreeMap keeps the keys sorted: executed, message, user.
        Map<String, Object> json = new TreeMap<>();
        json.put("message", "hello");
        // String.valueOf turns a missing attribute into the text "null". The field reads "yes"
        // after the Activator's ExecutorJob has marked the request.
        json.put("executed", String.valueOf(request.getAttribute("executed")));
        // The value is null for an unauthenticated request, so the field then reads "null".
        json.put("user", String.valueOf(request.getRemoteUser()));
        return json;
    }

    /** Calls GET /rest/hello back through a ClientBuilder service. */
    @GET
    @Path("back")
    @Produces(MediaType.APPLICATION_JSON)
    public String back(@Context HttpServletRequest request) {
        ServiceReference<ClientBuilder> ref = bc.getServiceReference(ClientBuilder.class);
        ClientBuilder builder = bc.getServiceObjects(ref).getService();
        // The port is taken from the incoming request, so the call goes back to the same connector
        // that received it.
        return builder.build().target("http://localhost:" + request.getLocalPort() + "/rest/hello").request().get(String.class);
    }

    /** Invokes the JNDI resource of a web application's context through its JNDIResourceInvoker. */
    @GET
    @Path("jndi/{name}")
    public String jndi(@PathParam("name") String name) throws Exception {
        // The filter matches services whose context property is /it. next() throws
        // NoSuchElementException when none is registered, because the collection is then empty.
        ServiceReference<JNDIResourceInvoker> ref = bc.getServiceReferences(JNDIResourceInvoker.class, "(context=/it)").iterator().next();
        return String.valueOf(bc.getService(ref).invoke(name, Map.of("q", "x")));
    }
}
