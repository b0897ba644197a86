/*
 * Unchecked exception for audit logger errors, carrying a message and optionally a cause.
 */
package com.zallador.platform.audit.impl;

public class AuditLoggerRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public AuditLoggerRuntimeException(String message)
	{
		super(message);
	}
	
	public AuditLoggerRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
