/*
 * Maps a MasterRepositoryValidationException to HTTP 409 Conflict through ExceptionHandlerTools,
 * with the injected request headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.MasterRepositoryValidationException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Exception mapper for {@link MasterRepositoryValidationException}.
 * 
 */
@Provider
public class MasterRepositoryValidationExceptionMapper extends BaseHeadersExceptionMapper implements
		ExceptionMapper<MasterRepositoryValidationException> {

	@Override
	public Response toResponse(final MasterRepositoryValidationException ex) {
		// The raw exception goes to handle directly; no DTO is built or logged here, unlike in the
		// other conflict mappers.
		return ExceptionHandlerTools.handle(ex, Response.Status.CONFLICT, headers);
	}

}
