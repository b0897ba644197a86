/*
 * Creates a validation error record with every field set. The id is the current time in
 * milliseconds, so records created in the same millisecond share an id.
 */
package com.zallador.platform.management.common.exceptions.dto;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;

import java.util.Collection;

public class ValidationExceptionDTOFactory {

	public static ValidationExceptionDTO createValidationExceptionDTO(String messageCode, String message, String action, String explanation, Collection<ValidationMessageListDTO> entity) {
		final ValidationExceptionDTO validationDTO = new ValidationExceptionDTO();
		validationDTO.setId(String.valueOf(System.currentTimeMillis()));
		validationDTO.setEntity(entity);
		validationDTO.setMessage(message);
		validationDTO.setCode(messageCode);
		validationDTO.setAction(action);
		validationDTO.setExplanation(explanation);
		
		return validationDTO;
	}
	
}
