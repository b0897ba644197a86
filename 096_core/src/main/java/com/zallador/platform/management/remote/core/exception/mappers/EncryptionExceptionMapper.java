/*
 * Maps an EncryptionException to HTTP 500 Internal Server Error through ExceptionHandlerTools,
 * passing along the injected request headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.EncryptionException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Takes exceptions of type {@link EncryptionException} and returns an HTTP 500 response.
 */
@Provider
public class EncryptionExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<EncryptionException> {

	@Override
	public Response toResponse(EncryptionException e) {
		// Unlike the conflict mappers, this one builds no DTO and does no separate logging before
		// handle.
		return ExceptionHandlerTools.handle(e, Response.Status.INTERNAL_SERVER_ERROR, headers);
	}

}
