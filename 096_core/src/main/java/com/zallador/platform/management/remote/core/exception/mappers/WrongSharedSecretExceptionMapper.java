/*
 * Answers a WrongSharedSecretException with 409 Conflict rather than an authentication status,
 * building the response through ExceptionHandlerTools.handle with the headers inherited from
 * BaseHeadersExceptionMapper.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.WrongSharedSecretException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class WrongSharedSecretExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<WrongSharedSecretException> {

    @Override
    public Response toResponse( WrongSharedSecretException e ) {
        return ExceptionHandlerTools.handle( e, Response.Status.CONFLICT, headers );
    }
}
