/*
 * Response filter, picked up as a JAX-RS provider, that runs after each resource method and stamps
 * the outgoing response with a Cache-Control header.
 */
package com.zallador.platform.management.remote.core.cachecontrol;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

/**
 * Sets the 'Cache-Control: no-cache' header on every response.
 */
@Provider
public class CacheControlResponseFilter implements ContainerResponseFilter {

	private static final String NO_CACHE = "no-cache";

	public void filter(ContainerRequestContext request, ContainerResponseContext response) {
		// putSingle replaces any Cache-Control values a resource already put on the response, so a
		// resource cannot set its own here.
		response.getHeaders().putSingle("Cache-Control", NO_CACHE);
	}

}
