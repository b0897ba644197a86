package com.zallador.platform.audit.util;

/**
 * The <tt>AuditMDCKeys</tt> listing the keys for the MDC.
 */
public interface AuditMDCKeys {
	/** Key for the a correlation ID */
	static final String AUDIT_CORRELATION_ID = "AUDIT_CORRELATION_ID";

	/** Key for the local endpoint */
	static final String AUDIT_LOCAL_ENDPOINT = "AUDIT_LOCAL_ENDPOINT";
	
	/** Key for the remote endpoint */
	static final String AUDIT_REMOTE_ENDPOINT = "AUDIT_REMOTE_ENDPOINT";	
	
	/** Key for the user name */
	static final String AUDIT_USER_NAME = "AUDIT_USER_NAME";	
	
	/** Key for the list of user permissions */
	static final String AUDIT_USER_PERMISSIONS = "AUDIT_USER_PERMISSIONS";
}
