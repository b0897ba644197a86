/*
 * Maps an InvalidInventoryItemException to HTTP 404 Not Found through ExceptionHandlerTools, with
 * the injected request headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.InvalidInventoryItemException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Exception mapper for InvalidInventoryItemException.
 * 
 */
@Provider
public class InvalidInventoryExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<InvalidInventoryItemException> {

	@Override
	public Response toResponse(final InvalidInventoryItemException ex) {
		// An invalid inventory item is reported as a missing resource (404), not as a bad request.
		return ExceptionHandlerTools.handle(ex, Response.Status.NOT_FOUND, headers);
	}

}
