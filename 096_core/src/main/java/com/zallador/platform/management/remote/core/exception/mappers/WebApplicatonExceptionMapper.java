/*
 * Keeps the status a WebApplicationException already carries. The code is read from its embedded
 * Response (for example 404 for a not-found error) and passed as an int to
 * ExceptionHandlerTools.handle along with the inherited headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class WebApplicatonExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<WebApplicationException> {

    @Override
    public Response toResponse( final WebApplicationException ex ) {
        return ExceptionHandlerTools.handle( ex, ex.getResponse().getStatus(), headers );
    }
}
