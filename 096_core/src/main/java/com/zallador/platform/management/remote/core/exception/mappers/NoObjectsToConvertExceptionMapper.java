/*
 * Logs a NoCollectionToConvertException at error level and answers HTTP 404 Not Found through
 * ExceptionHandlerTools, with the injected request headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.converters.NoCollectionToConvertException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;

/**
 * Maps NoCollectionToConvertException to user friendly HTTP 404 response.
 * 
 */
@Provider
public class NoObjectsToConvertExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<NoCollectionToConvertException> {
	
	private static final Logger logger = LoggerFactory.getSlf4jLogger(NoObjectsToConvertExceptionMapper.class);

	@Override
	public Response toResponse(final NoCollectionToConvertException ex) {
		// Logged here before handle, so the stack trace reaches the log with this fixed message.
		logger.error("No objects were collected to be converted into csv/tsv representation", ex);
		// An empty conversion result is reported as a missing resource (404), not as a server
		// error.
		return ExceptionHandlerTools.handle(ex, Response.Status.NOT_FOUND, headers);
	}

}
