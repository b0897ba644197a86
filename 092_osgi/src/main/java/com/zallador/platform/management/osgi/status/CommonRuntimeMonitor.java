/*
 * Reports the runtime status of OSGi-based components. Engine components are asked over JMX for
 * their subsystem bundle state, which is mapped to a status, unless a bound status service reports
 * their parent runtime as not online. Other components are judged from lock files in the profile's
 * bin directory, whether the process whose PID they hold is running, and how many enabled,
 * non-diagnostic ports from the COMMON-PORTS configuration are open. A FAILED result is polled
 * again until a 3.5 second timeout. The injected services are held in fields that the OSGi bind
 * and unbind methods set and clear.
 */
package com.zallador.platform.management.osgi.status;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;
import com.zallador.platform.jmx.subsystems.osgi.OsgiSubsystemMBean;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.RuntimeStatusService;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitor;
import com.zallador.platform.management.monitoring.spi.RuntimeMonitorTools;
import com.zallador.platform.management.osgi.configuration.PlatformProfilePortSettingsManager;
import com.zallador.platform.management.osgi.inventory.JmxUtility;
import com.zallador.platform.management.osgi.inventory.PortUtil;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.remote.JMXConnector;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferenceCardinality;

/**
 * Implementation of a runtime monitor shared by all OSGi-based runtimes.
 *
 */
@Component(service = RuntimeMonitor.class, property = "runtimeComponentId=OSGI-*")
public class CommonRuntimeMonitor implements RuntimeMonitor {

    private static Logger logger = LoggerFactory.getSlf4jLogger(CommonRuntimeMonitor.class);

    /**
     * The lock files live in <profileDir>/bin, and the shutdown lock is checked before the wrapper
     * lock.
     */
    private static final String SHUTDOWN_LOCK = "shutdown.anchor";
    private static final String WRAPPER_LOCK = "wrapper.anchor";
    
    private JmxConnectorFactoryService jmxConnectorFactoryService;

    /**
     * AtomicReference lets an unbind clear the field only if the same instance is still held, so a
     * replacement bound before the old service's unbind is not lost.
     */
    private AtomicReference<JmxUtility> jmxUtilityRef = new AtomicReference<JmxUtility>();
    private AtomicReference<RuntimeStatusService> runtimeStatusServiceRef = new AtomicReference<RuntimeStatusService>();

    
    @Reference(unbind = "unsetJmxUtility")
    public void setJmxUtility(JmxUtility jmxUtility) {
        jmxUtilityRef.set(jmxUtility);
    }

    public void unsetJmxUtility(JmxUtility jmxUtility) {
        jmxUtilityRef.compareAndSet(jmxUtility, null);
    }

    /**
     * Gets the status of the given {@link RuntimeComponentEx}.
     *
     * @param component The {@link RuntimeComponentEx} for which the status must be queried
     * @return the status of the specified node
     * @throws PlatformManagerException
     */
    public RuntimeStatus getRuntimeStatus(RuntimeComponentEx component) throws PlatformManagerException {

        // Engine components take the JMX path and skip the retry loop below.
        if(component.getCategory() == Category.ENGINE) {
            return getEngineRuntimeStatus(component);
        }

        RuntimeStatus status = RuntimeStatus.UNKNOWN;

        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        // The timeout is in milliseconds; with the 100 ms sleep this allows at most about 35
        // polls, fewer when each status check itself takes time.
        long timeout = 3500;

        // start and end are read back to back, so the difference is near zero and the loop body
        // always runs at least once.
        while(end - start < timeout) {

            status = getCurrentStatus(component);

            // Retry while the status is FAILED, until the timeout elapses.

            if(status != RuntimeStatus.FAILED) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch ( InterruptedException e ) {
                // The interrupt flag is restored and the loop exits, returning the last status
                // seen, which is FAILED at this point.
                Thread.currentThread().interrupt();
                break;
            }

            end = System.currentTimeMillis();
        }

        return status;
    }

    /**
     * Synchronized on the monitor, so engine status queries run one at a time.
     */
    private synchronized RuntimeStatus getEngineRuntimeStatus(RuntimeComponentEx component) throws PlatformManagerException {

        JMXConnector jmxConnector = null;

        String currentState = null;
        logger.debug("[SPMOGII0075]", component.getId());

        RuntimeStatusService runtimeStatusService = runtimeStatusServiceRef.get();

        // The status service is optional; when none is bound, the parent check is skipped and JMX
        // is queried directly.
        if(runtimeStatusService != null) {
            RuntimeStatus parentRuntimeStatus = runtimeStatusService.getRuntimeStatus(component.getRuntimeParentId());

            // A parent that is not online is returned as the engine's own status without opening a
            // JMX connection.
            if(!parentRuntimeStatus.isOnline()) {
                return parentRuntimeStatus;
            }
        }

        try {
            // Any failure to obtain a connector yields ERROR instead of an exception.
            jmxConnector = jmxConnectorFactoryService.getJmxConnector(component);
        } catch ( Exception e ) {
            logger.debug("Could not get JMX connector for {}", component.getId(), e);
            return RuntimeStatus.ERROR;
        }

        try {

            SubsystemMBean subsystem = jmxUtilityRef.get().getSubsystemMbean(component, jmxConnector);
            currentState = subsystem.getState();

            OsgiSubsystemMBean.BundleState currentBundleState = OsgiSubsystemMBean.BundleState.valueOf(currentState);

            RuntimeStatus status = null;

            // ACTIVE maps to ONLINE, RESOLVED to STOPPED, STARTING and STOPPING to themselves, and
            // any other bundle state to UNKNOWN.
            if(currentBundleState == OsgiSubsystemMBean.BundleState.ACTIVE) {
                status = RuntimeStatus.ONLINE;
            } else if(currentBundleState == OsgiSubsystemMBean.BundleState.RESOLVED) {
                status = RuntimeStatus.STOPPED;
            } else if(currentBundleState == OsgiSubsystemMBean.BundleState.STARTING) {
                status = RuntimeStatus.STARTING;
            } else if(currentBundleState == OsgiSubsystemMBean.BundleState.STOPPING) {
                status = RuntimeStatus.STOPPING;
            } else {
                status = RuntimeStatus.UNKNOWN;
            }

            logger.debug("[SPMOGII0076]", component.getId(), status);
            return status;
        } catch ( IOException e ) {
            // Only I/O failures during the MBean query are wrapped in a PlatformManagerException.
            throw new PlatformManagerException("SPMOGIE0070", e, CommonRuntimeMonitor.class);
        } finally {
            // The connector is non-null here, because a failure to obtain it has already returned
            // ERROR.
            try {
                jmxConnector.close();
            } catch ( IOException e ) {
                logger.debug("Closing of JMX connection failed.", e);
            }
        }
    }

    /**
     * The status is decided in order from the shutdown lock, then the wrapper lock and its
     * process, then the count of open ports.
     */
    private RuntimeStatus getCurrentStatus(RuntimeComponentEx component) throws PlatformManagerException {

        // With a shutdown lock present, a live PID means a shutdown is in progress (STOPPING). A
        // dead PID leaves a stale lock and gives FAILED, which getRuntimeStatus polls again.
        if(this.isShutdownLockExist(component)) {

            try {

                File shutdownLockFile = getShutdownLockFile(component);

                if(this.isProcessRunning(shutdownLockFile)) {
                    return RuntimeStatus.STOPPING;
                } else {
                    return RuntimeStatus.FAILED;
                }
            } catch ( Exception e ) {
                logger.warn("[SPMOGIW0047]", component.getDisplayName(), e);
                return RuntimeStatus.UNKNOWN;
            }
        }

        List<Port> activePorts;
        int openPorts;

        // With a wrapper lock, the wrapper process must be alive. After that, open ports decide
        // the status: for example, 3 active ports with 2 open gives STARTING, 0 open gives
        // UNRESPONSIVE, and 3 open gives ONLINE. An empty active list also gives UNRESPONSIVE.
        if(isWrapperLockExist(component) ) {

            try {

                File wrapperLockFile = getWrapperLockFile(component);

                if(!this.isProcessRunning(wrapperLockFile)) {
                    return RuntimeStatus.FAILED;
                }
            } catch ( Exception e ) {
                logger.warn("[SPMOGIW0047]", component.getDisplayName(), e);
                return RuntimeStatus.UNKNOWN;
            }

            activePorts = getActivePortConfigurations(component);
            openPorts = getOpenPortsCount(component, activePorts);

            if((openPorts) == 0) {
                return RuntimeStatus.UNRESPONSIVE;
            } else if(openPorts < activePorts.size()) {
                return RuntimeStatus.STARTING;
            } else {
                return RuntimeStatus.ONLINE;
            }
        } else {

            // Without either lock, no open ports means the runtime is stopped. Any open port is
            // reported as FAILED, since something holds the ports without a wrapper.
            activePorts = getActivePortConfigurations(component);
            openPorts = getOpenPortsCount(component, activePorts);

            if((openPorts) == 0) {
                return RuntimeStatus.STOPPED;
            } else {
                return RuntimeStatus.FAILED;
            }
        }
    }

    /**
     * Builds a fresh port settings manager on each call and collects the enabled, non-diagnostic
     * ports of every COMMON-PORTS configuration instance.
     */
    private synchronized List<Port> getActivePortConfigurations(RuntimeComponentEx component) throws PlatformManagerException {

        try {

            List<Port> activePorts = new ArrayList<Port>();

            ConfigurationManager manager = new PlatformProfilePortSettingsManager();

            Collection<ConfigurationInstance> configurations = manager.getConfigurationInstances(component);

            Iterator<ConfigurationInstance> confIter = configurations.iterator();
            while(confIter.hasNext()) {

                ConfigurationInstance confInstance = confIter.next();

                // Configuration instances of any other type are ignored.
                if(!"COMMON-PORTS".equals(confInstance.getConfigurationTypeId())) {
                    continue;
                }

                // The CURRENT configuration is read, not a pending one.
                PortSettings ps = (PortSettings)manager.loadConfiguration(component, confInstance, ConfigurationStatus.CURRENT);

                List<Port> ports = ps.getPort();

                Iterator<Port> portIter = ports.iterator();
                while(portIter.hasNext()) {
                    Port tempPort = portIter.next();

                    // An enabled flag that is null or false counts as disabled.
                    if(!Boolean.TRUE.equals(tempPort.isEnabled())) {
                        continue;
                    }

                    // Diagnostic ports are left out, so they never decide whether the runtime is
                    // starting or online.
                    if(isDebugPort(tempPort)) {
                        continue;
                    }

                    activePorts.add(tempPort);
                }
            }

            return activePorts;
        } catch ( PlatformManagerException pme ) {
            // A PlatformManagerException is rethrown unchanged so that the generic catch below
            // does not wrap it a second time.
            throw pme;
        } catch ( Exception e ) {
            // Other exceptions are logged with a localized message that names the component and
            // are then wrapped.
            String[] substitute = {component.getDisplayName()};
            String message = Resources.getMessage("SPMOGIE0048", substitute, CommonRuntimeMonitor.class);
            logger.error(message);
            throw new PlatformManagerException("SPMOGIE0048", e, this);
        }
    }

    private boolean isDebugPort(Port port) {
        return port.getType() == PortType.DIAGNOSTIC;
    }

    private boolean isShutdownLockExist(RuntimeComponentEx component) {
        return getShutdownLockFile(component).exists();
    }

    private boolean isWrapperLockExist(RuntimeComponentEx component) {
        return getWrapperLockFile(component).exists();
    }

    /**
     * Reads the PID stored in a lock file. Read errors propagate to the callers, which turn them
     * into UNKNOWN.
     */
    private boolean isProcessRunning(File pidFile) throws Exception {

        int pid = RuntimeMonitorTools.readPid(pidFile);

        return ProcessTools.isRunning(pid);
    }

    /**
     * Gets the open ports count for a given component
     *
     * @param component The component for which the open ports must be queried
     * @param ports The list of ports to be queried
     * @return the number of ports that are open. Note that this does not return the <b>closed</b> ports.
     */
    private int getOpenPortsCount(RuntimeComponentEx component, List<Port> ports) {

        // A port counts only if it is open. A JMX port must also accept a connection, so a JMX
        // listener that is bound but not serving yet keeps the count below the total.
        int count = 0;

        Iterator<Port> portIter = ports.iterator();
        while(portIter.hasNext()) {

            Port portConf = portIter.next();

            if(PortUtil.isPortOpen(portConf)) {

                if("JMX".equalsIgnoreCase(portConf.getProtocol())) {

                    // try-with-resources closes each probe connector, whether or not the
                    // connection succeeds.
                    try (JMXConnector jmxConnector = jmxConnectorFactoryService.getJmxConnector(component) ) {
                        jmxConnector.connect();
                        count++;
                    } catch ( Exception e ) {
                        // A failed JMX connection only leaves that port uncounted; it does not
                        // fail the status check.
                        logger.debug("{} JMX port is open but connection still cannot be established.", component.getId());
                        logger.trace("JMX connection unsuccessful.", e);
                    }
                } else {
                    count++;
                }
            }
        }

        return count;
    }
    
    private static File getProfileBinDir(RuntimeComponentEx component) {
        // Both lock file paths are derived from the product's profile directory.
        return new File(component.getProduct().getProfileDir(), "bin");
    }
    
    /**
     * Protected, so subclasses can place the lock files elsewhere.
     */
    protected File getShutdownLockFile(RuntimeComponentEx component) {
        File binDir = getProfileBinDir(component);
        return new File(binDir, SHUTDOWN_LOCK);
    }

    protected File getWrapperLockFile(RuntimeComponentEx component) {
        File binDir = getProfileBinDir(component);
        return new File(binDir, WRAPPER_LOCK);
    }

    @Reference(unbind = "unsetJmxConnectorFactoryService")
    public void setJmxConnectorFactoryService(JmxConnectorFactoryService jmxConnectorFactoryService) {
        this.jmxConnectorFactoryService = jmxConnectorFactoryService;
    }

    public void unsetJmxConnectorFactoryService(JmxConnectorFactoryService service) {
        this.jmxConnectorFactoryService = null;
    }

    /**
     * OPTIONAL and DYNAMIC cardinality lets the status service come and go while the component is
     * active, which is why the engine path tolerates its absence.
     */
    @Reference(unbind = "unsetRuntimeStatusService", cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
    public void setRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        this.runtimeStatusServiceRef.set(runtimeStatusService);
    }

    public void unsetRuntimeStatusService(RuntimeStatusService runtimeStatusService) {
        this.runtimeStatusServiceRef.compareAndSet(runtimeStatusService, null);
    }
}
