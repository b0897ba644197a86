/*
 * Accepts every AuditLogger call and discards it: each method body is empty, and the component
 * name passed to the constructor is not kept. AuditLoggerFactory creates and caches one per
 * component name when no audit properties were loaded, so callers audit the same way with or
 * without configuration.
 */
package com.zallador.platform.audit.internal;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.AuditLoggerException;
import com.zallador.platform.audit.AuditResult;

/**
 * A default implementation of <code>AuditLogger</code>. Used when no audit configuration is found.
 */
public class NoOpAuditLogger implements AuditLogger {

	/**
	 * Create a new empty audit logger
	 */
	public NoOpAuditLogger(String componentName) {}	

	/**
	 * The empty body never throws the declared AuditLoggerException, so a caller's handler for it
	 * is not reached here.
	 */
	@Override
	public void auditSuccess(String action) throws AuditLoggerException {}

	@Override
	public void auditFailure(String action) throws AuditLoggerException {}

	@Override
	public void auditSuccess(String action, String auditType) throws AuditLoggerException {}

	@Override
	public void auditFailure(String action, String auditType) throws AuditLoggerException {}

	/**
	 * None of the arguments are read, so a null result or action cannot make this overload fail.
	 */
	@Override
	public void audit(AuditResult result, String action) throws AuditLoggerException {}

	@Override
	public void audit(AuditResult result, String action, String auditType) throws AuditLoggerException {}

	@Override
	public void audit(AuditResult result, String action, String auditType, String additionalDetails) throws AuditLoggerException {}

	@Override
	public void auditSuccess(String action, String auditType, String additionalDetails) throws AuditLoggerException {}

	/**
	 * Failures reported through this class leave no record anywhere.
	 */
	@Override
	public void auditFailure(String action, String auditType, String additionalDetails) throws AuditLoggerException {}	
}
