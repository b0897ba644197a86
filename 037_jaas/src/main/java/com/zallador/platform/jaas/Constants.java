package com.zallador.platform.jaas;

/**
 * Constants for the OSGi Base/JAAS bridge
 */
public interface Constants
{
    // Service property
    String JAAS_CONFIG_PID = "com.zallador.jaas.realm.pid";

    // Realm attributes: determines realm and modules name
    String JAAS_REALM_NAME = "realm";
    String JAAS_MODULE_NAME = "module";

    // Module configuration properties
    String JAAS_MODULE_FLAG = "flag";
    String JAAS_MODULE_OPTION = "option";

    // Internal manifest header
    String JAAS_MODULE_CLASS = "Jaas-ModuleClass";

}
