/*
 * One instance serves as both request and response filter; the logger and the printEntity flag are
 * fixed at construction. Each direction builds its message only when FINE is enabled, so no
 * formatting happens otherwise.
 */
package com.zallador.platform.management.remote.core.jersey.filter;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.HttpHeaders;

/**
 * Logs each request (method, URI, headers) and its response (status, and the entity's type when
 * printEntity is set) at level FINE, excluding the credentials: the Authorization and Cookie
 * headers are never logged.
 */
public class ExcludeLoggingFilter implements ContainerRequestFilter, ContainerResponseFilter {

    private final Logger logger;
    private final boolean printEntity;

    public ExcludeLoggingFilter(final Logger logger, final boolean printEntity) {
        this.logger = logger;
        this.printEntity = printEntity;
    }

    @Override
    public void filter(final ContainerRequestContext request) {
        // Checked first so the StringBuilder and the header loop are skipped entirely when FINE is
        // off.
        if (logger.isLoggable(Level.FINE)) {
            // The line starts with the method and the full request URI, including any query
            // string.
            StringBuilder sb = new StringBuilder(request.getMethod()).append(' ').append(request.getUriInfo().getRequestUri());
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                // Header names are compared ignoring case, as HTTP header names are
                // case-insensitive, so a header sent as "authorization" or "cookie" is dropped as
                // well.
                if (!HttpHeaders.AUTHORIZATION.equalsIgnoreCase(header.getKey()) && !HttpHeaders.COOKIE.equalsIgnoreCase(header.getKey())) {
                    // Each remaining header goes on its own line as "name: [values]", using the
                    // List's string form.
                    sb.append(System.lineSeparator()).append(header.getKey()).append(": ").append(header.getValue());
                }
            }
            logger.fine(sb.toString());
        }
    }

    @Override
    public void filter(final ContainerRequestContext request, final ContainerResponseContext response) {
        if (logger.isLoggable(Level.FINE)) {
            // Repeats the method and URI so that a response line can be matched to its request
            // line, e.g. "GET …/items -> 200".
            StringBuilder sb = new StringBuilder(request.getMethod()).append(' ').append(request.getUriInfo().getRequestUri())
                    .append(" -> ").append(response.getStatus());
            // Only the entity's class name and media type are added, never the entity's contents.
            if (printEntity && response.hasEntity()) {
                sb.append(' ').append(response.getEntityClass().getName()).append(' ').append(response.getMediaType());
            }
            logger.fine(sb.toString());
        }
    }
}
