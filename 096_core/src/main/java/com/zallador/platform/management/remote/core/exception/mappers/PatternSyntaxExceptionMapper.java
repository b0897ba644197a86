/*
 * Treats an invalid regular expression, signalled by a PatternSyntaxException escaping a resource,
 * as a client error and answers with 400 Bad Request through ExceptionHandlerTools.handle and the
 * inherited headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import java.util.regex.PatternSyntaxException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class PatternSyntaxExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<PatternSyntaxException> {

    @Override
    public Response toResponse( final PatternSyntaxException ex ) {
        return ExceptionHandlerTools.handle( ex, Response.Status.BAD_REQUEST, headers );
    }
}
