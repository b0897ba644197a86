/*
 * Discovers and looks up OSGi subsystems over JMX. getSubsystems finds the container's JMX port,
 * opens a connector, queries every MBean in the subsystem domain that implements SubsystemMBean,
 * and turns each into an ENGINE runtime component. Each engine's id is the parent id plus the
 * subsystem's custom id, or else its symbolic name and version joined by an underscore.
 * getSubsystemMbean reverses that mapping for one engine: it queries by display name and subsystem
 * id first, then retries by splitting the id into symbolic name and version at each underscore.
 * The port, connector-factory and inventory services are injected by the OSGi component runtime.
 */
package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.Instance;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentFactory;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.remote.JMXConnector;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/** {@link JMXUtil} provides utility methods for JMX */
@Component(service = JmxUtility.class)
public class JMXUtil implements JmxUtility {

    private static Logger logger = LoggerFactory.getSlf4jLogger(JMXUtil.class);

    /**
     * Domain and type key shared by every subsystem MBean query; other keys are matched through
     * patterns.
     */
    public static final String SUBSYSTEM_QUERY_PREFIX = "com.zallador:type=subsystem";

    /**
     * Joins symbolic name and version in synthetic ids and is also where getSubsystemMbean splits
     * them again.
     */
    public final static char SUBSYSTEM_ID_SEPARATOR = '_';

    public final static String SUBSYSTEM_ID_SEPARATOR_STRING = String.valueOf(SUBSYSTEM_ID_SEPARATOR);

    private AtomicReference<JmxConnectorFactoryService> jmxConnectorFactoryServiceRef = new AtomicReference<JmxConnectorFactoryService>();

    private AtomicReference<PlatformInventoryUtility> platformInventoryUtilityRef = new AtomicReference<PlatformInventoryUtility>();

    @Reference(unbind = "unsetPlatformInventoryUtility")
    public void setPlatformInventoryUtility(PlatformInventoryUtility platformInventoryUtility) {
        this.platformInventoryUtilityRef.set(platformInventoryUtility);
    }

    public void unsetPlatformInventoryUtility(PlatformInventoryUtility platformInventoryUtility) {
        this.platformInventoryUtilityRef.compareAndSet(platformInventoryUtility, null);
    }

    private AtomicReference<PortUtility> portUtilityRef = new AtomicReference<PortUtility>();

    @Reference(unbind = "unsetPortUtility")
    public void setPortUtility(PortUtility portUtility) {
        portUtilityRef.set(portUtility);
    }

    public void unsetPortUtility(PortUtility portUtility) {
        portUtilityRef.compareAndSet(portUtility, null);
    }

    /**
     * Gets a list of subsystems for a given OSGi profile container
     * 
     * @param runtimeComponent The OSGi profile container.
     * @return The list of subsystems for the given OSGi profile container.
     * @throws PlatformManagerException If something went wrong while requesting information from running instance.
     */
    @Override
    public List<RuntimeComponentEx> getSubsystems(Instance runtimeComponent) throws PlatformManagerException, IOException {
        logger.debug("[SPMOGII0083]", runtimeComponent.getId());

        // A null port becomes an empty Optional, and the method then returns an empty list without
        // connecting.
        Optional<Port> jmxPort = Optional.ofNullable(portUtilityRef.get().getJmxPortForParent(runtimeComponent));

        {
            if (jmxPort.isPresent()) {
                logger.debug("[SPMOGII0084]", runtimeComponent.getId());

                // The connector closes when this block ends; collect is eager, so every proxy call
                // in the mapping runs while it is still open.
                try (JMXConnector jmxConnector = jmxConnectorFactoryServiceRef.get().getJmxConnector(runtimeComponent, jmxPort.get())) {
                    final String runtimeComponentId = runtimeComponent.getId();

                    logger.debug("[SPMOGII0084]", runtimeComponentId);

                    final Collection<SubsystemMBean> subsystemMbeans = getSubsystemMbeans(jmxConnector);
                    return subsystemMbeans.stream().map(cSubsystem -> {
                        // Each engine is resolved to its parent product; with no product id on the
                        // MBean, the container's product is used.
                        String subsystemId = normalizeSubsystemIdOnline(runtimeComponentId, cSubsystem);
                        String subsystemProductId = cSubsystem.getProductId();
                        ProductEx product = platformInventoryUtilityRef.get().getEngineParentProduct(subsystemId, runtimeComponent.getProduct(), subsystemProductId, runtimeComponent);

                        return RuntimeComponentFactory.createRuntimeComponent(product, subsystemId, cSubsystem.getName(), Category.ENGINE, runtimeComponentId);
                    }).peek(rc -> logger.debug("[SPMOGII0087]", rc.toString())).collect(Collectors.toList());
                }
            }
        }

        return Collections.emptyList();
    }

    /** Returns the normalized id for an engine found online.
     * 
     * @param runtimeComponentId
     * @param cSubsystem
     * @return normalized id */
    private String normalizeSubsystemIdOnline(String runtimeComponentId, SubsystemMBean cSubsystem) {
        // Custom id: parent "P1-server1" with subsystem id "web" gives "P1-server1-web"; otherwise
        // symbolic name "my.bundle" and version "1.0.0" give "P1-server1-my.bundle_1.0.0".
        String customSubsystemId = cSubsystem.getSubsystemId();
        String subsystemId;
        if (null != customSubsystemId) {
            // use custom subsystem id
            subsystemId = runtimeComponentId + "-" + customSubsystemId;
        } else {
            // use fall back synthetic subsystem id
            String subsystemSymbolicName = cSubsystem.getSymbolicName();
            String subsystemVersion = cSubsystem.getVersion();

            subsystemId = runtimeComponentId + "-" + subsystemSymbolicName + SUBSYSTEM_ID_SEPARATOR + subsystemVersion;
        }
        return subsystemId;
    }

    /** @param jmxConnector
     *            JMX connection
     * @return the list of subsystem-mbeans for the given OSGi profile container
     * @throws PlatformManagerException
     * @throws IOException */
    @Override
    public Collection<SubsystemMBean> getSubsystemMbeans(JMXConnector jmxConnector) throws PlatformManagerException, IOException {
        Collection<SubsystemMBean> subsystems = null;

        MBeanServerConnection serverConnection = jmxConnector.getMBeanServerConnection();
        // The trailing ",*" makes a property-list pattern, so subsystem MBeans carrying any extra
        // keys also match.
        String name = SUBSYSTEM_QUERY_PREFIX + ",*";
        ObjectName subsystemMbeansName = null;
        try {
            subsystemMbeansName = new ObjectName(name);
        } catch (final Exception e) {
            throw new PlatformManagerException(e);
        }
        logger.debug("[SPMOGII0078]", name);
        // The isInstanceOf query drops MBeans in the domain that do not implement SubsystemMBean.
        final Set<ObjectName> subsystemMBeanNames = serverConnection.queryNames(subsystemMbeansName,
                Query.isInstanceOf(Query.value(SubsystemMBean.class.getName())));

        // Proxies are created without any remote call, so an MBean that goes away shows up only
        // when a proxy method is later invoked.
        subsystems = new ArrayList<>(subsystemMBeanNames.size());
        for (final ObjectName cSubsystemName : subsystemMBeanNames) {
            final SubsystemMBean cSubsystem = JMX.newMBeanProxy(serverConnection, cSubsystemName, SubsystemMBean.class);
            subsystems.add(cSubsystem);
        }
        return subsystems;
    }

    /**
     * @param runtimeComponent
     * @param jmxConnector
     * @return the proxy of the subsystem-mbean for the given engine that belongs to its OSGi profile container
     * @throws PlatformManagerException
     * @throws IOException
     */
    @Override
    public SubsystemMBean getSubsystemMbean(RuntimeComponentEx runtimeComponent, JMXConnector jmxConnector) throws PlatformManagerException, IOException {
        // Only ENGINE components map to subsystem MBeans; any other category is rejected before a
        // query is made.
        Category category = runtimeComponent.getCategory();
        if (category != Category.ENGINE) {
            throw new PlatformManagerException("SPMOGIE0060", new Object[] { category, runtimeComponent.getId() }, JMXUtil.class);
        }
        // find subsystem in OSGi profile container
        int subsystemIdStart = runtimeComponent.getRuntimeParentId().length() + 1;
        String subsystemId = runtimeComponent.getId().substring(subsystemIdStart);

        // First query, e.g. "com.zallador:type=subsystem,*,name=Web,subsystemId=web", matches a
        // subsystem that registered a custom id.
        StringBuilder name = new StringBuilder(32);
        name.append(SUBSYSTEM_QUERY_PREFIX);
        name.append(',');
        name.append('*');
        name.append(',');
        name.append("name=");
        name.append(runtimeComponent.getDisplayName());
        name.append(',');
        name.append("subsystemId=");
        name.append(subsystemId);
        MBeanServerConnection serverConnection = jmxConnector.getMBeanServerConnection();
        ObjectName subsystemMbeansName = null;
        try {
            subsystemMbeansName = new ObjectName(name.toString());
        } catch (final Exception e) {
            throw new PlatformManagerException(e);
        }
        logger.debug("[SPMOGII0078]", name);
        Set<ObjectName> subsystemMBeanNames = serverConnection.queryNames(subsystemMbeansName,
                Query.isInstanceOf(Query.value(SubsystemMBean.class.getName())));
        if (subsystemMBeanNames.isEmpty()) {
            logger.debug("[SPMOGIW0079]", name);
            // could not find subsystem-mbean; retry with the synthetic subsystemId
            // `${bundle.symbolicName}_${bundle.version}`
            if (subsystemId.indexOf(SUBSYSTEM_ID_SEPARATOR) != -1) {

                // This is the fallback for ids built from symbolic name and version.
                // "my.bundle_1.0.0" becomes symbolicName=my.bundle and version=1.0.0, and the
                // display name is not used.
                // Each separator position is tried in turn, since both parts may contain it.
                int separatorIndex = subsystemId.indexOf(SUBSYSTEM_ID_SEPARATOR);
                // E.g. "my_bundle_1.0.0" is tried first as symbolicName=my with
                // version=bundle_1.0.0, then as symbolicName=my_bundle with version=1.0.0,
                // stopping at the first hit.
                while (subsystemMBeanNames.isEmpty() && separatorIndex != -1) {
                    name = new StringBuilder(32);
                    name.append(SUBSYSTEM_QUERY_PREFIX);
                    name.append(',');
                    name.append("symbolicName=");
                    name.append(subsystemId.substring(0, separatorIndex));
                    name.append(',');
                    name.append("version=");
                    name.append(subsystemId.substring(separatorIndex + 1));
                    name.append(',');
                    name.append('*');
                    try {
                        subsystemMbeansName = new ObjectName(name.toString());
                    } catch (final Exception e) {
                        throw new PlatformManagerException(e);
                    }
                    logger.debug("[SPMOGII0078]", name);
                    subsystemMBeanNames = serverConnection.queryNames(subsystemMbeansName,
                            Query.isInstanceOf(Query.value(SubsystemMBean.class.getName())));
                    separatorIndex = subsystemId.indexOf(SUBSYSTEM_ID_SEPARATOR, separatorIndex + 1);
                }
            }

            // Reached only when the first query and every split found nothing, including ids with
            // no separator at all.
            if (subsystemMBeanNames.isEmpty()) {
                throw new PlatformManagerException("SPMOGIE0061", new Object[] { subsystemId, runtimeComponent.getId() }, JMXUtil.class);
            }
        }
        // More than one match is ambiguous, so an error is raised instead of picking one.
        if (subsystemMBeanNames.size() > 1) {
            throw new PlatformManagerException("SPMOGIE0062", new Object[] { runtimeComponent.getId() }, JMXUtil.class);
        }
        logger.debug("[SPMOGII0080]", runtimeComponent.getId());
        final ObjectName subsystemMbeanName = subsystemMBeanNames.iterator().next();
        return JMX.newMBeanProxy(serverConnection, subsystemMbeanName, SubsystemMBean.class);
    }

    @Reference(unbind = "unsetJmxConnectorFactoryService")
    public void setJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorFactoryService) {
        this.jmxConnectorFactoryServiceRef.set(jmxConnectorFactoryService);
    }

    public void unsetJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorFactoryService) {
        this.jmxConnectorFactoryServiceRef.compareAndSet(jmxConnectorFactoryService, null);
    }
}
