/*
 * Declares the JMX operations used for OSGi subsystems: listing a container's subsystems as engine
 * components, locating the single subsystem MBean behind one engine, and listing all subsystem
 * MBean proxies on an open connector.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.management.remote.JMXConnector;

public interface JmxUtility {

    List<RuntimeComponentEx> getSubsystems(Instance runtimeComponent) throws PlatformManagerException, IOException;

    /**
     * The caller supplies and owns the connector; the returned proxy works only while that
     * connection stays open.
     */
    SubsystemMBean getSubsystemMbean(RuntimeComponentEx runtimeComponent, JMXConnector jmxConnector) throws PlatformManagerException, IOException;

    Collection<SubsystemMBean> getSubsystemMbeans(JMXConnector jmxConnector) throws PlatformManagerException, IOException;

}
