/*
 * Creates a missing-dependency record with all fields set. The id is the current time in
 * milliseconds, so records made in the same millisecond share an id.
 */
package com.zallador.platform.management.common.exceptions.dto;

import java.util.Collection;

public class MissingDependencyExceptionDTOFactory {

	public static MissingDependencyExceptionDTO create(String messageCode, String message, String action, String explanation, Collection<String> entity) {
		final MissingDependencyExceptionDTO ex = new MissingDependencyExceptionDTO();
		ex.setId(String.valueOf(System.currentTimeMillis()));
		ex.setCode(messageCode);
		ex.setMessage(message);
		ex.setAction(action);
		ex.setExplanation(explanation);
		ex.setEntity(entity);
		
		return ex;
	}
}
