/*
 * Catches the JAX-RS NotFoundException, which the runtime raises when no resource matches a
 * request, and answers HTTP 404 through ExceptionHandlerTools.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Maps NotFoundException to user friendly HTTP 404 response.
 * 
 */

@Provider
public class NotFoundExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<NotFoundException>{

	@Override
	public Response toResponse(final NotFoundException exception) {
		// Wrapped in the platform's NotFoundResourceException so the helper receives the platform
		// type, with the JAX-RS exception passed into it.
		return ExceptionHandlerTools.handle(new NotFoundResourceException(exception), Response.Status.NOT_FOUND, headers);
	}

}
