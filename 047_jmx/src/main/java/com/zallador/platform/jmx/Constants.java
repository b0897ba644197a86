package com.zallador.platform.jmx;

/**
 * Constants used by the agent.
 */
public interface Constants {
    /**
     * The JMX domain.
     */
    String DOMAIN_NAME        = "com.zallador";
    /**
     * Property used to specify the MBean server ObjectName.
     */
    String OBJECT_NAME    = "com.zallador.jmx.objectname";
}
