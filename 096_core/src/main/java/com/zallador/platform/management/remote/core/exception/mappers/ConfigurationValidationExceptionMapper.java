/*
 * Turns a ConfigurationValidationException into one of two responses, depending on the severity of
 * its messages. If hasErrors reports ERROR severity, the messages go into a ValidationExceptionDTO
 * together with the exception's key, message, action and explanation. That DTO is logged and
 * returned as HTTP 409 Conflict. Otherwise only the message list is returned, with HTTP 200.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.dto.ValidationExceptionDTO;
import com.zallador.platform.management.common.exceptions.dto.ValidationExceptionDTOFactory;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.Arrays;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Takes exceptions of type {@link ConfigurationValidationException} thrown from
 * core, transforms them to DTO and returns user friendly response containing
 * JSON of the DTO.
 */
@Provider
public class ConfigurationValidationExceptionMapper extends BaseHeadersExceptionMapper implements ExceptionMapper<ConfigurationValidationException> {

	@Override
	public Response toResponse(ConfigurationValidationException exception) {
		ValidationExceptionDTO validationExceptionDTO;
		// Built before the branch but read only in the conflict path; the 200 path wraps getErrors
		// in a fresh DTO of its own.
		ValidationMessageListDTO validationMessagesList = new ValidationMessageListDTO(exception.getErrors());
		if (exception.hasErrors(Severity.ERROR)) {
			// The message text is taken without action and explanation, which are passed as
			// separate arguments. The message list goes in as a one-element list.
			validationExceptionDTO = ValidationExceptionDTOFactory.createValidationExceptionDTO(exception.getMessageKey(),
					exception.getMessageWithoutActionAndExplanation(), exception.getAction(),
					exception.getExplanation(), Arrays.asList(validationMessagesList));

			ExceptionHandlerTools.log(exception, validationExceptionDTO, Response.Status.CONFLICT.getStatusCode());

			return ExceptionHandlerTools.handle(validationExceptionDTO, Response.Status.CONFLICT, headers);
		}

		// Reached when no message has ERROR severity. The request then succeeds with 200 and the
		// messages as the body, so a caller sees lower-severity messages only by reading the list.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, new ValidationMessageListDTO(exception.getErrors()));
	}
}
