package com.zallador.platform.audit;

/**
 * A natural-level audit interface which defines the 'audit level' contract for the current component. 
 */
public interface AuditLogger {
	/**
	 * Logs an <tt>audit</tt> with successful or failed <tt>result</tt>  as a result of performing an <tt>action</tt>. 
	 * 
	 * @param result
	 * whether the audited action succeeded or failed
	 * @param action
	 * the name of the action that were audited
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void audit(AuditResult result, String action) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with successful or failed <tt>result</tt>  as a result of performing an <tt>action</tt>. 
	 * 
	 * @param result
	 * whether the audited action succeeded or failed
	 * @param action
	 * the name of the action that were audited
	 * @param auditType
	 * classification of audit
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void audit(AuditResult result, String action, String auditType) throws AuditLoggerException;

	/**
	 * Logs an <tt>audit</tt> with successful or failed <tt>result</tt>  as a result of performing an <tt>action</tt>. 
	 * 
	 * @param result
	 * whether the audited action succeeded or failed
	 * @param action
	 * the name of the action that were audited
	 * @param auditType
	 * classification of audit
	 * @param additionalDetails
	 * additional information regarding the context of the audit
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */	
	public void audit(AuditResult result, String action, String auditType, String additionalDetails) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with <b>successful</b> result as a result of performing an <tt>action</tt>. 
	 * 
	 * @param action
	 * the name of the action that were audited
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void auditSuccess(String action) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with <b>successful</b> result as a result of performing an <tt>action</tt>. 
	 * 
	 * @param action
	 * the name of the action that were audited
	 * @param auditType
	 * classification of audit
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void auditSuccess(String action, String auditType) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with <b>successful</b> result as a result of performing an <tt>action</tt>. 
	 * 
	 * @param action
	 * the name of the action that were audited
	 * @param auditType
	 * classification of audit
	 * @param additionalDetails
	 * additional information regarding the context of the audit
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void auditSuccess(String action, String auditType, String additionalDetails) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with <b>failure</b> result as a result of performing an <tt>action</tt>. 
	 * 
	 * @param action
	 * the name of the action that were audited
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void auditFailure(String action) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with <b>failure</b> result as a result of performing an <tt>action</tt>. 
	 * 
	 * @param action
	 * the name of the action that were audited
	 * @param auditType 
	 * classification of audit
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void auditFailure(String action, String auditType) throws AuditLoggerException;
	
	/**
	 * Logs an <tt>audit</tt> with <b>failure</b> result as a result of performing an <tt>action</tt>. 
	 * 
	 * @param action
	 * the name of the action that were audited
	 * @param auditType
	 * classification of audit
	 * @param additionalDetails
	 * additional information regarding the context of the audit
	 * @throws AuditLoggerException
	 * failure to complete the requested operation
	 */
	public void auditFailure(String action, String auditType, String additionalDetails) throws AuditLoggerException;
}
