/*
 * Exposes a POST endpoint at session/invalidate that ends the caller's current HTTP session, if
 * one exists, and replies 202 Accepted with an empty entity either way.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.remote.core.tools.RemoteTools;
import com.zallador.platform.management.util.LoggerFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

@Path("/session")
public class InvalidateSessionResource {

    private static final Logger LOG = LoggerFactory.getSlf4jLogger(InvalidateSessionResource.class);

    private static final String RESOURCE_ENTITY_RESPONCE = "";

    @POST
    @Path("/invalidate")
    public Object invalidateSession(final @Context HttpServletRequest httpReq) {
        // Passing false means a request that has no session does not get one created just to be
        // invalidated.
        final HttpSession session = httpReq.getSession(false);
        final String requestUri = httpReq.getRequestURI();
        if (session != null) {
            LOG.trace("Invalidating HTTP Session Id {}.", session.getId());
            session.invalidate();
        } else {
            LOG.trace("HTTP Session not available.", requestUri);
        }
        // The reply is the same whether or not a session was found, so repeated calls look alike
        // to the client.
        return RemoteTools.setStatusAndBuildResponse(Response.Status.ACCEPTED, RESOURCE_ENTITY_RESPONCE);
    }
}
