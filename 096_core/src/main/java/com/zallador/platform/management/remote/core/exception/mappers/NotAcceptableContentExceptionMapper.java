/*
 * Maps a NotAcceptableContentException to HTTP 406 Not Acceptable through ExceptionHandlerTools,
 * with the injected request headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.NotAcceptableContentException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Maps NotAcceptableContentException to user friendly HTTP 406 response.
 * 
 */
@Provider
public class NotAcceptableContentExceptionMapper extends BaseHeadersExceptionMapper implements
		ExceptionMapper<NotAcceptableContentException> {

	@Override
	public Response toResponse(final NotAcceptableContentException ex) {
		// 406 tells the client that no representation matches what its request accepts.
		return ExceptionHandlerTools.handle(ex, Response.Status.NOT_ACCEPTABLE, headers);
	}

}
