package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Takes exceptions of type {@link IllegalArgumentException} thrown from core
 * and returns user friendly response.
 */
@Provider
public class IllegalArgumentExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<IllegalArgumentException> {

	@Override
	public Response toResponse(final IllegalArgumentException e) {
		// Any IllegalArgumentException reaching JAX-RS becomes 400. So do subclasses that have no
		// closer mapper of their own.
		return ExceptionHandlerTools.handle(e, Response.Status.BAD_REQUEST, headers);
	}

}
