/*
 * Maps PlatformManagerException to a 500 Internal Server Error built by
 * ExceptionHandlerTools.handle with the inherited headers. Through JAX-RS closest-type matching,
 * any subclass that lacks a more specific mapper gets the same treatment.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class PlatformManagerExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<PlatformManagerException> {

    @Override
    public Response toResponse( final PlatformManagerException ex ) {
        return ExceptionHandlerTools.handle( ex, Response.Status.INTERNAL_SERVER_ERROR,
                headers );
    }
}
