/*
 * Unchecked exception built from a message, optionally with a cause, so throwing methods need not
 * declare it.
 */
package com.zallador.platform.audit;

public class AuditLoggerException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public AuditLoggerException(String message)
	{
		super(message);
	}
	
	public AuditLoggerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
