package com.zallador.platform.audit.internal;

/**
 * Keys for the audit setting.
 *
 */
public interface AuditLoggerConstants {
	//Audit message 
    /** Correlation ID string in audit entry. */
    String CORRELATION_ID_AUDIT_ENTRY = "Correlation ID:[";
    
    /** Audit type string in audit entry. */
    String AUDIT_TYPE_AUDIT_ENTRY = "Audit Type:[";
    
    /** User string in audit entry. */
    String USER_AUDIT_ENTRY = "User:[";
    
    /** Remote endpoint string in audit entry. */
    String REMOTE_ENDPOINT_AUDIT_ENTRY = "remote endpoint:[";
    
    /** Action string in audit entry. */
    String ACTION_AUDIT_ENTRY = "Action:[";
    
    /** Component string in audit entry. */
    String COMPONENT_AUDIT_ENTRY = "Component:[";
    
    /** User permissions string in audit entry. */
    String USER_PERMISSIONS_AUDIT_ENTRY = "User permissions:[";
    
    /** Local endpoint string in audit entry. */
    String LOCAL_ENDPOINT_AUDIT_ENTRY = "local endpoint:[";
    
    /** Additional details string in audit entry. */
    String ADDITIONAL_DETAILS_AUDIT_ENTRY = "Additional details:[";
    
    
	//Java properties and default locations
	/** Here we can specify from where to look for the audit configuration. */
	public static final String AUDIT_CONF_LOCATION_PROP = "audit.configuration";
	
	/** All the failures in the audit processing are FATAL and exit with this code. */
	public static final int AUDIT_LOGGER_EXIT_CODE = 1;
	
	/** System property holding the OSGi install area. */
	public static final String OSGI_INSTALL_AREA = "osgi.install.area";
	
	/** Here is the default audit properties location. */
	public final static String DEFAULT_AUDIT_CONF_LOCATION = "/configuration/audit/audit_config.properties";	
	
	/** Here is the default name of the audit properties file. */
	public final static String DEFAULT_AUDIT_CONF_NAME = "audit_config.properties";	
	
	/** Key in the audit properties file naming a different implementation class. */
	public final static String AUDIT_IMPLEMENTATION = "audit.implementation";
	
	/** The default audit implementation class. */
	public final static String AUDIT_IMPL_CLASS_FULL_NAME = "com.zallador.platform.audit.impl.AuditLoggerImpl";
	
	/** Key under which the location of the loaded audit properties file is stored. */
	public final static String AUDIT_PROPERTIES_FILE_URI_KEY = "audit.properties.uri";
	
	/** The system property which enables debug audit printing. */
	public final static String AUDIT_DEBUG = "com.zallador.platform.audit.debug";
}
