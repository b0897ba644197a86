/*
 * Builds ExceptionDTO records, either from given fields or by converting a Throwable together with
 * its cause chain. For a PlatformManagerException, the message key, the message without action and
 * explanation, the action and the explanation are copied. For any other throwable only getMessage
 * is kept.
 */
package com.zallador.platform.management.common.exceptions.dto;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

public class ExceptionDTOFactory {

	/**
	 * This path sets no id, unlike the conversion path.
	 */
	public static ExceptionDTO createExceptionDTO(String messageCode, String message, String action, String explanation, ExceptionDTO entity) {
    	final ExceptionDTO exception = new ExceptionDTO();
    	exception.setEntity(entity);
    	exception.setMessage(message);
    	exception.setCode(messageCode);
    	exception.setAction(action);
    	exception.setExplanation(explanation);
    	
    	return exception;
    }
	
	public static ExceptionDTO toExceptionDTO(final Throwable thr) {
		return toExceptionDTO(thr, true);
	}
	
	/**
	 * Only the outermost record gets a timestamp id. Recursive calls pass false, so nested cause
	 * records have none.
	 */
	private static ExceptionDTO toExceptionDTO(final Throwable thr, boolean setId) {
		String messageCode = null; 
		String message = null;
		String action = null;
		String explanation = null;
		
		if (thr instanceof PlatformManagerException) {
			message = ((PlatformManagerException) thr).getMessageWithoutActionAndExplanation(); 
			messageCode = ((PlatformManagerException) thr).getMessageKey();
			action = ((PlatformManagerException) thr).getAction();
			explanation = ((PlatformManagerException) thr).getExplanation();
			
		} else {
			message = thr.getMessage();
		}
										
		final ExceptionDTO dto = new ExceptionDTO();
		
		if (setId)
			dto.setId(String.valueOf(System.currentTimeMillis()));
		
		dto.setMessage(message);
		dto.setCode(messageCode);
		dto.setAction(action);
		dto.setExplanation(explanation);
		
		Throwable cause = thr.getCause();
		// Recurses down getCause, giving one nested record per cause.
		if (cause != null) 
			dto.setEntity(toExceptionDTO(cause, false));
		
		return dto;
	}
}
