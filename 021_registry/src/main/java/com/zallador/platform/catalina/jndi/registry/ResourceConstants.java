package com.zallador.platform.catalina.jndi.registry;

/**
 * OSGi resource properties
 *
 */
public interface ResourceConstants {
    /**
     * Resource configuration PID
     */
    public static final String PID = "com.zallador.catalina.resource.pid";
    /**
     * Environment entry configuration PID
     */
    public static final String ENV_ENTRY_PID = "com.zallador.catalina.env.pid";
    
    /**
     * HTTP Web Context Path
     */
    public static final String CONTEXT_NAME = "osgi.web.contextpath";

    
    /********************************************************************
     * Resource CM Configuration properties
     ********************************************************************/
    
    /**
     * Location for injection of this resource. A resource without a context 
     * will be injected in every context.
     */
    public static final String RES_CONTEXT = "context";
    
    /**
     * Name of this Resource
     */
    public static final String RES_NAME = "name";
    /**
     * Type of this Resource (fullyquallified class name) 
     */
    public static final String RES_TYPE = "type";
    /**
     * Factory name to service this object
     */
    public static final String RES_FACTORY = "factory";
    
    /**
     * Property name containing service PID, used on factory property
     */
    public static final String RES_FACTORY_SERVICE = "service";
    
    /**
     * Property name containing a composite list of service PIDs, used on
     * factory property
     */
    public static final String RES_FACTORY_SERVICELIST = "servicelist";
    
    /**
     * Property that overrides another JNDI resource.
     */
    public static final String RES_OVERRIDE = "override";
    
    /**
     * Description of this resource.
     */
    public static final String RES_DESCRIPTION = "description";

    /**
     * Environment entry value
     */
    public static final String RES_VALUE = "value";

    /**
     * Global JNDI name
     */
    public static final String RES_GLOBAL_NAME = "globalName";
}
