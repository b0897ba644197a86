/*
 * Treats a NumberFormatException that escapes a resource as a client error:
 * ExceptionHandlerTools.handle builds a 400 Bad Request from the exception and the inherited
 * headers field.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class NumberFormatExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<NumberFormatException> {

    @Override
    public Response toResponse( final NumberFormatException ex ) {
        return ExceptionHandlerTools.handle( ex, Response.Status.BAD_REQUEST, headers );
    }
}
