/*
 * Catch-all that turns any Throwable without a closer-typed mapper into a 500 Internal Server
 * Error via ExceptionHandlerTools.handle and the inherited headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.spi.ExtendedExceptionMapper;

@Provider
public class ThrowableExceptionMapper extends BaseHeadersExceptionMapper implements ExtendedExceptionMapper<Throwable> {

    @Override
    public Response toResponse( final Throwable throwable ) {
        return ExceptionHandlerTools.handle( throwable,
                Response.Status.INTERNAL_SERVER_ERROR, headers );
    }

    /**
     * Returning false makes Jersey pass over this mapper for WebApplicationException and its
     * subclasses, leaving them to a mapper that keeps the status they already carry.
     */
    @Override
    public boolean isMappable( final Throwable throwable ) {
        return !( throwable instanceof WebApplicationException );
    }
}
