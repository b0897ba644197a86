/*
 * Converts a BadRequestException into an HTTP 400 response. ExceptionHandlerTools builds the
 * response, and the request headers come from the base mapper.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.BadRequestException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Maps BadRequestException to user friendly HTTP 400 response.
 * 
 */

@Provider
public class BadRequestExceptionMapper extends BaseHeadersExceptionMapper implements
		ExceptionMapper<BadRequestException> {

	@Override
	public Response toResponse(final BadRequestException bRE) {
		// headers is the request HttpHeaders that the JAX-RS runtime injects into the base class
		// through @Context.
		return ExceptionHandlerTools.handle(bRE, Response.Status.BAD_REQUEST, headers);
	}

}
