package com.zallador.platform.jmx;

import javax.management.remote.JMXServiceURL;

/**
 * JMX connector which can be used to run a JMX agent.
 */
public interface JmxConnector {
    /**
     * The name of the parameter which is used to set the external port number to be used.
     */
    String PORT                  = "port";
    /**
     * The name of the parameter which is used to specify the host on which the monitoring agent should listen for connections.
     */
    String HOST                  = "host";
    /**
     * The name of the parameter which is used to set the secure flag.
     */
    String SECURE                = "secure";
    /**
     * The name of the parameter which is used to specify the jaas realm to use.
     */
    String JAAS_REALM            = "jaasRealm";
    /**
     * The name of the parameter which is used to set the permission which should be used by the MBeanserver.
     */
    String PERMISSION            = "permission";
    /**
     * The name the parameter which is used to specify the truststore file to use.
     */
    String TRUSTSTORE_LOCATION   = "truststoreFile";
    /**
     * The name of the parameter which is used to specify the truststore type to use.
     */
    String TRUSTSTORE_TYPE       = "truststoreType";
    /**
     * The name of the parameter which is used to specify the truststore password to use.
     */
    String TRUSTSTORE_PASSWORD   = "truststorePass";
    /**
     * The name of the parameter which is used to specify the keystore file to use.
     */
    String KEYSTORE_LOCATION     = "keystoreFile";
    /**
     * The name of the parameter which is used to specify the keystore type to use.
     */
    String KEYSTORE_TYPE         = "keystoreType";
    /**
     * The name of the parameter which is used to specify the keystore password to use.
     */
    String KEYSTORE_PASSWORD     = "keystorePass";
    /**
     * The name of the parameter which is used to specify the key password to use.
     */
    String KEY_PASSWORD          = "keyPassword";
    /**
     * The name of the parameter which is used to set the internal port number to be used if behind a proxy.
     */
    String INTERNAL_PORT         = "internalPort";

    /**
     * Returns the JMX service URL.
     *
     * @return the JMX service URL.
     */
    JMXServiceURL getUrl();

    /**
     * Returns <code>true</code> if the agent needs to use a secure connector.
     *
     * @return <code>true</code> if the agent needs to use a secure connector.
     */
    boolean isSecure();

    /**
     * Returns the name of the jaas realm to be used by the the secure connector.
     *
     * @return the name of the jaas realm to be used by the the secure connector.
     */
    String getJaasRealm();

    /**
     * Returns the permission to be used by the the secure connector.
     *
     * @return the permission to be used by the the secure connector.
     */
    String getPermission();
}
