/*
 * Maps a NotFoundRepositoryException to HTTP 404 Not Found through ExceptionHandlerTools, with the
 * injected request headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.NotFoundRepositoryException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Exception mapper for {@link NotFoundRepositoryException}.
 * 
 */
@Provider
public class NotFoundRepositoryExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<NotFoundRepositoryException> {

	@Override
	public Response toResponse(final NotFoundRepositoryException ex) {
		// The exception goes to handle directly; no DTO or id is created here.
		return ExceptionHandlerTools.handle(ex, Response.Status.NOT_FOUND, headers);
	}

}
