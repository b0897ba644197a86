/*
 * Maps an InvalidConfigurationInstanceException to HTTP 404 Not Found. The exception and the
 * injected request headers go to ExceptionHandlerTools.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.InvalidConfigurationInstanceException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Takes exceptions of type {@link InvalidConfigurationInstanceException} thrown from
 * core and returns user friendly HTTP 404 response.
 */
@Provider
public class InvalidConfigurationInstanceExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<InvalidConfigurationInstanceException> {

	@Override
	public Response toResponse(final InvalidConfigurationInstanceException e) {
		// A bad configuration instance is reported as a missing resource (404), not as a bad
		// request.
		return ExceptionHandlerTools.handle(e, Response.Status.NOT_FOUND, headers);
	}
}
