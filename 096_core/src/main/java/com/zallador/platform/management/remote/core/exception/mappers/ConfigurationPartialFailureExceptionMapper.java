/*
 * Maps a ConfigurationPartialFailureException to HTTP 409 Conflict in four steps. The exception
 * becomes an ExceptionDTO, the DTO gets an id taken from the clock, it is logged, and the DTO (not
 * the raw exception) goes to ExceptionHandlerTools to build the response.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.ConfigurationPartialFailureException;
import com.zallador.platform.management.common.exceptions.dto.ExceptionDTO;
import com.zallador.platform.management.common.exceptions.dto.ExceptionDTOFactory;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ConfigurationPartialFailureExceptionMapper extends BaseHeadersExceptionMapper implements
		ExceptionMapper<ConfigurationPartialFailureException> {

	@Override
	public Response toResponse(ConfigurationPartialFailureException ex) {
		ExceptionDTO exceptionDTO = ExceptionDTOFactory.toExceptionDTO(ex); 
		// The id is the epoch millisecond count as text, for example '1700000000000'. Two failures
		// within the same millisecond get equal ids.
		exceptionDTO.setId(String.valueOf(System.currentTimeMillis()));
		// Logged with the same DTO, and so the same id, that is handed to handle on the next line.
		ExceptionHandlerTools.log(ex, exceptionDTO, Response.Status.CONFLICT.getStatusCode());
		return ExceptionHandlerTools.handle(exceptionDTO, Response.Status.CONFLICT, headers);
	}


}
