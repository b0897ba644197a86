package com.zallador.platform.audit.util;

/**
 * The classification of audit messages. The following interface list some of the most commonly used. 
 * 
 */
public interface AuditType {
	/** Authorization audit type. */
	static final String AUTH = "AUTH";
	
	/** Application audit type. */
	static final String APP = "APP";
	
	/** Management audit type. */
	static final String MANAGEMENT = "MANAGEMENT";
	
	/** Configuration audit type. */
	static final String CONFIGURATION = "CONFIGURATION";
	
	/** Persistence audit type. */
	static final String PERSISTENCE = "PERSISTENCE";
}
