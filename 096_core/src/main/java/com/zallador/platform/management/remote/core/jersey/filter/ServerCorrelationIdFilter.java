package com.zallador.platform.management.remote.core.jersey.filter;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;

import org.slf4j.MDC;

/**
 * Inbound server filter for handling X-PlatformManagement-CorrelationId HTTP Header.
 * <ul>
 * <li>If the filter is applied, a non null value is always stored for X-PlatformManagement-CorrelationId,
 * either transported through the incoming request with the same name or it is generated if it
 * doesn't exist. It is held in the {@link MDC} and can be used for any log entry on server side for
 * the duration of the request processing.</li>
 * <li>Once response processing is done, the value is added to the outbound response and the entry is removed from the
 * {@link MDC}</li>
 * </ul>
 * 
 */
public class ServerCorrelationIdFilter implements ContainerRequestFilter, ContainerResponseFilter {

    private final CorrelationIdFactory requestIdFactory;

    /**
     * Initializes the server filter.
     * 
     * @param contextPath
     *            context path of the application
     */
    public ServerCorrelationIdFilter(String contextPath) {
        // SPM requests without a header all share "00000". The sequence lives in this filter
        // instance, so it is counted per application.
        if (contextPath.contains("spm")) {
            requestIdFactory = new ConstantFactory();
        } else {
            requestIdFactory = new SequenceCorrelationIdFactory();
        }
    }

    @Override public void filter(ContainerRequestContext requestContext) {
        String headerString = requestContext.getHeaderString("X-PlatformManagement-CorrelationId");
        // Only a missing header triggers generation. An empty header value is kept as it is.
        if (headerString == null) {
            headerString = requestIdFactory.generate();
        }
        MDC.put("X-PlatformManagement-CorrelationId", headerString);
    }

    @Override public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        // The MDC is thread-local. The value only arrives here when the response filter runs on
        // the thread that ran the request filter.
        responseContext.getHeaders().add("X-PlatformManagement-CorrelationId", MDC.get("X-PlatformManagement-CorrelationId"));
        // Removing the entry keeps the id from leaking into the next request served by a pooled
        // thread.
        MDC.remove("X-PlatformManagement-CorrelationId");
    }
}
