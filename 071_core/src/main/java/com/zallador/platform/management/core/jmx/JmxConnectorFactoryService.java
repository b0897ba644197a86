package com.zallador.platform.management.core.jmx;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;

import java.io.IOException;

import javax.management.remote.JMXConnector;

/**
 * Interface representing a JmxConnectorFactoryService
 * 
 */
public interface JmxConnectorFactoryService {

    /**
     * Gets a JmxConnector for a specific runtime component.
     * 
     * @param targetComponent
     *            the component to connect to
     * @return a new JmxConnector
     * @throws IOException
     *             if an IO exception occurs
     * @throws PlatformManagerException
     *             if a platform manager exception occurs
     */
    JMXConnector getJmxConnector(RuntimeComponent targetComponent) throws IOException, PlatformManagerException;

    /**
     * Gets a JmxConnector for a specific runtime component using a specific jmx server connection.
     * 
     * @param targetComponent
     *            the component to connect to
     * @param jmxServerPort
     *            The JMX Port
     * @return a new JmxConnector
     * @throws IOException
     *             if an IO exception occurs
     * @throws PlatformManagerException
     *             if a platform manager exception occurs
     */
    JMXConnector getJmxConnector(RuntimeComponent targetComponent, Port jmxServerPort) throws IOException, PlatformManagerException;

    /**
     * Closes an existing JmxConnector for a specific runtime component.
     * 
     * @param targetComponent
     *            the component to connect to
     * @throws IOException
     *             if an IO exception occurs
     * @throws PlatformManagerException
     *             if a platform manager exception occurs
     */
    void closeJmxConnector(RuntimeComponent targetComponent) throws IOException, PlatformManagerException;

}
