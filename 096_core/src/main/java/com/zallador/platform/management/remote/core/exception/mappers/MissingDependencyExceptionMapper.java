/*
 * Maps a MissingDependencyException to HTTP 500. The exception's key, message, action, explanation
 * and dependency list are copied into a MissingDependencyExceptionDTO. That DTO is logged with the
 * status code and then passed to ExceptionHandlerTools to build the response.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.MissingDependencyException;
import com.zallador.platform.management.common.exceptions.dto.MissingDependencyExceptionDTO;
import com.zallador.platform.management.common.exceptions.dto.MissingDependencyExceptionDTOFactory;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class MissingDependencyExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<MissingDependencyException> {

	@Override
	public Response toResponse(MissingDependencyException exception) {

		// The message text excludes action and explanation, which are passed separately. The
		// dependencies travel in the DTO, so the response can carry them.
		MissingDependencyExceptionDTO dependencyExceptionDTO = MissingDependencyExceptionDTOFactory.create(exception.getMessageKey(), exception.getMessageWithoutActionAndExplanation(), exception.getAction(), exception.getExplanation(), exception.getDependencies());
		// Logged with the 500 status code and the same DTO that is handed to handle on the next
		// line.
		ExceptionHandlerTools.log(exception, dependencyExceptionDTO, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
		return ExceptionHandlerTools.handle(dependencyExceptionDTO, Response.Status.INTERNAL_SERVER_ERROR, headers);
	}
}
