/*
 * Turns a NotFoundResourceException thrown by a JAX-RS resource into a 404 Not Found response,
 * passing the exception and the headers field inherited from BaseHeadersExceptionMapper to
 * ExceptionHandlerTools.handle, which builds it.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class NotFoundResourceExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<NotFoundResourceException> {

    @Override
    public Response toResponse( final NotFoundResourceException ex ) {
        return ExceptionHandlerTools.handle( ex, Response.Status.NOT_FOUND, headers );
    }
}
