/*
 * Answers a RuntimeStatusException, or any subclass lacking a closer mapper, with 409 Conflict,
 * passing the exception, the status and the inherited headers field to
 * ExceptionHandlerTools.handle, which builds the response.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.RuntimeStatusException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class RuntimeStatusExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<RuntimeStatusException> {

    @Override
    public Response toResponse( final RuntimeStatusException rse ) {
        return ExceptionHandlerTools.handle( rse, Response.Status.CONFLICT, headers );
    }
}
