package com.zallador.platform.management.osgi.lifecycle;

import com.zallador.platform.jmx.subsystems.SubsystemMBean;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;
import com.zallador.platform.management.osgi.configuration.PlatformProfilePortSettingsManager;
import com.zallador.platform.management.osgi.inventory.InventoryUtil;
import com.zallador.platform.management.osgi.inventory.JmxUtility;
import com.zallador.platform.management.osgi.inventory.PlatformInventoryUtility;
import com.zallador.platform.management.osgi.lifecycle.metadata.Action;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configuration;
import com.zallador.platform.management.osgi.lifecycle.metadata.Configurations;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.remote.JMXConnector;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Implementation of the LifecycleOperations interface for a component.
 * 
 */

@Component(service = LifecycleOperations.class, property = "runtimeComponentId=OSGI-*")
public class LifecycleOperationImpl implements LifecycleOperations {

    /** The supported version of the meta data */
    private static final String METADATA_VERSION = "1.0";

    /** Holds the LOGGER for the current class */
    private static Logger logger = LoggerFactory
            .getSlf4jLogger(LifecycleOperationImpl.class);

    private JmxConnectorFactoryService jmxConnectorFactoryService;

    private AtomicReference<JmxUtility> jmxUtilityRef = new AtomicReference<>();

    /**
     * set jmxUtility
     * 
     * @param jmxUtility
     */
    @Reference(unbind = "unsetJmxUtility")
    public void setJmxUtility(JmxUtility jmxUtility) {
        this.jmxUtilityRef.set(jmxUtility);
    }

    /**
     * unset jmxUtility
     * 
     * @param jmxUtility
     */
    public void unsetJmxUtility(JmxUtility jmxUtility) {
        // compareAndSet clears the reference only if it still holds the instance being unbound, so
        // an old unbind arriving after a new bind leaves the new one in place.
        this.jmxUtilityRef.compareAndSet(jmxUtility, null);
    }

    private AtomicReference<PlatformInventoryUtility> platformInventoryUtilityRef = new AtomicReference<>();

    /**
     * set platformInventoryUtility
     * 
     * @param platformInventoryUtility
     */
    @Reference(unbind = "unsetPlatformInventoryUtility")
    public void setPlatformInventoryUtility(
            PlatformInventoryUtility platformInventoryUtility) {
        this.platformInventoryUtilityRef.set(platformInventoryUtility);
    }

    /**
     * unset platformInventoryUtility
     * 
     * @param platformInventoryUtility
     */
    public void unsetPlatformInventoryUtility(
            PlatformInventoryUtility platformInventoryUtility) {
        // Same rule as unsetJmxUtility: a replacement bound before the old one is unbound is kept.
        this.platformInventoryUtilityRef
                .compareAndSet(platformInventoryUtility, null);
    }

    public static final String ACTION_START = "start";

    public static final String ACTION_DEBUG = "startInDebugMode";

    public static final String ACTION_STOP = "stop";

    public static final String ACTION_RESTART = "restart";

    /**
     * @see com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations#start(RuntimeComponentEx,
     *      java.lang.String)
     */
    public void start(RuntimeComponentEx runtimeComponent, String args)
            throws IOException {
        executeOperation(ACTION_START, runtimeComponent, null);
    }

    /**
     * @see com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations#startInDebugMode(RuntimeComponentEx,
     *      java.lang.String)
     */
    public void startInDebugMode(RuntimeComponentEx runtimeComponent,
            String args) throws IOException {
        executeOperation(ACTION_DEBUG, runtimeComponent, null);
    }

    /**
     * @see com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations#stop(RuntimeComponentEx,
     *      java.lang.String)
     */
    public void stop(RuntimeComponentEx runtimeComponent, String args)
            throws IOException {
        executeOperation(ACTION_STOP, runtimeComponent, null);
    }

    /**
     * @see com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations#restart(RuntimeComponentEx,
     *      java.lang.String)
     */
    public void restart(RuntimeComponentEx runtimeComponent, String args)
            throws IOException {
        executeOperation(ACTION_RESTART, runtimeComponent, null);
    }

    /**
     * Execute the operation
     * 
     * @param operationName
     * @param runtimeComponent
     * @param args
     * @throws IOException
     */
    private void executeOperation(String operationName,
            RuntimeComponentEx runtimeComponent, String args)
            throws IOException {
        logger.debug("[SPMOGII0004]", operationName,
                runtimeComponent.getDisplayName());
        // get the category of this runtime
        Category runtimeComponentCategory = runtimeComponent.getCategory();
        // if the runtime is an Engine then don't work with the metadata file
        // but directly call the Engines MBean
        if (runtimeComponentCategory == Category.ENGINE) {
            // Engines bypass the metadata file and are driven through their subsystem MBean, which
            // supports only start and stop.
            this.executeEngineOperation(operationName, runtimeComponent, args);
        } else {
            Port debugPort = null;
            // A failed debug port lookup is only logged. The operation still runs, with a null
            // debug port.
            try {
                // lookup debug port from common port settings configuration
                debugPort = findDebugPort(runtimeComponent);
            } catch (Exception e) {
                logger.warn("[SPMOGIW0044]", e);
            }
            // Throws IOException if the metadata file is missing or has no configuration with the
            // supported version.
            Configuration config = getConfiguration(runtimeComponent);
            Action action = config.getAction(operationName);
            // Metadata may define only some operations; a missing one fails with the operation
            // name in the message.
            if (action == null) {
                String[] substitute = new String[] { operationName };
                String exceptionMsg = Resources.getMessage("SPMOGIE0005",
                        substitute, LifecycleOperationImpl.class);
                throw new IOException(exceptionMsg);
            }
            // set the parameters required by the operation
            LifecycleOperationParameters param = new LifecycleOperationParameters(
                    config, args, runtimeComponent, debugPort);
            // execute the operation
            action.execute(param);
            logger.debug("[SPMOGII0007]", operationName,
                    runtimeComponent.getDisplayName());
        }
    }

    /**
     * iterate over configuration instances for runtime component until a diagnostics port is found.
     *
     * @param runtimeComponent runtime component to look up config instances for
     * @return diagnostics port of runtime component or null if none is found
     * @throws IOException
     * @throws PlatformManagerException
     */
    private Port findDebugPort(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {
        ConfigurationManager configManager = new PlatformProfilePortSettingsManager();
        Collection<ConfigurationInstance> configurations = configManager.getConfigurationInstances(runtimeComponent);

        for (ConfigurationInstance confInstance : configurations) {

            // Only common port settings instances are loaded; every other configuration type is
            // skipped unread.
            if (!"COMMON-PORTS".equals(confInstance.getConfigurationTypeId())) {
                continue;
            }

            PortSettings ps = (PortSettings)configManager.loadConfiguration(runtimeComponent, confInstance,
                    ConfigurationStatus.CURRENT);

            // An instance with no current settings is skipped rather than ending the search.
            if (ps == null) {
                continue;
            }
            // iterate over all configured ports
            for (Port psPort : ps.getPort()) {
                // select the first diagnostics port config
                if (isDebugPort(psPort)) {
                    // The first DIAGNOSTIC port wins, in instance order and then port order; later
                    // ones are ignored.
                    return psPort;
                }
            }
        }
        // Null means no diagnostic port is configured; the action receives it as a null debug
        // port.
        return null;
    }

    /**
     * Determines whether this port should be used for debugging.
     *
     * @param port configured port
     * @return true if port is a diagnostic port
     */
    private boolean isDebugPort(Port port) {
        return port.getType() == PortType.DIAGNOSTIC;
    }

    /**
     * Executes an operation on a runtime component which is of type engine, using the JMX connector. This method
     * directly communicates with the runtime component MBean.
     * 
     * @param operationName
     * @param runtimeComponent
     * @param args
     * @throws IOException
     */
    private synchronized void executeEngineOperation(String operationName,
            RuntimeComponentEx runtimeComponent, String args)
            throws IOException {
        // The method is synchronized, so engine operations through this instance run one at a
        // time. Restart and debug are rejected before any connection is opened.
        if (ACTION_RESTART.equals(operationName)
                || ACTION_DEBUG.equals(operationName)) {
            throw new IOException(
                    String.format("Unsupported engine operation : %1$s",
                            operationName));
        }

        logOperationInfo("[SPMOGII0073]", operationName, runtimeComponent,
                args);

        JMXConnector jmxConnector = null;
        try {
            jmxConnector = jmxConnectorFactoryService
                    .getJmxConnector(runtimeComponent);

            // No connector is treated as a warning, not a failure: the method returns normally and
            // the caller cannot tell the operation was skipped.
            if (null == jmxConnector) {
                logger.warn("[SPMOGIW0077]", operationName,
                        runtimeComponent.getId());
                return;
            }

            SubsystemMBean managedSubsystem = this.jmxUtilityRef.get()
                    .getSubsystemMbean(runtimeComponent, jmxConnector);

            // Only start and stop reach this point. Any other name calls nothing on the MBean but
            // is still logged as completed.
            if (ACTION_START.equals(operationName)) {
                managedSubsystem.start();
            } else if (ACTION_STOP.equals(operationName)) {
                managedSubsystem.stop();
            }

            logOperationInfo("[SPMOGII0074]", operationName,
                    runtimeComponent, args);

        } catch (Exception e) {
            // Every failure, including those raised by the MBean, becomes an IOException carrying
            // the operation, component id and cause message, with the cause chained.
            String message = Resources.getMessage("SPMOGIE0081",
                    new Object[] { operationName, runtimeComponent.getId(),
                            e.getMessage() }, LifecycleOperationImpl.class);
            throw new IOException(message, e);
        } finally {
            // The connector is closed on every path. A close failure is logged at debug level so
            // it cannot replace the operation's own result or exception.
            if (null != jmxConnector) {
                try {
                    jmxConnector.close();
                } catch (IOException e) {
                    logger.debug("Closing of JMX connection failed.", e);
                }
            }
        }
    }

    /**
     * Logs information about the operation along with input arguments.
     * 
     * @param messageKey
     * @param operationName
     * @param runtimeComponent
     * @param args
     */
    private void logOperationInfo(String messageKey, String operationName,
            RuntimeComponent runtimeComponent, String args) {
        logger.info(messageKey, operationName, runtimeComponent.getId(), args);
    }

    /**
     * Get the configuration instance which contains the actions
     * 
     * @param runtimeComponent
     * @return Configuration
     * @throws IOException
     */
    private Configuration getConfiguration(RuntimeComponentEx runtimeComponent)
            throws IOException {
        // get the metadata file for this runtime component
        File metadata = this.platformInventoryUtilityRef.get()
                .getCplmMetadata(runtimeComponent);
        // verify if the meta data xml was found
        if (!metadata.exists()) {
            String message = Resources.getMessage("SPMOGIE0008",
                    InventoryUtil.class);
            logger.error(message);
            throw new IOException(message);
        }
        // get the metadata object
        Configurations confs = this.platformInventoryUtilityRef.get()
                .getConfiguration(metadata);
        // iterate through the metadata object to find the supported version
        for (Configuration config : confs.getConfigurations()) {
            // The first configuration whose version equals METADATA_VERSION is used; entries with
            // other versions are ignored.
            if (METADATA_VERSION.equals(config.getVersion())) {
                return config;
            }
        }
        // the supported version not found -- throw exception
        String[] substitute = new String[] { METADATA_VERSION };
        // Reached when the file holds no "1.0" configuration, including when it holds none at all.
        String message = Resources.getMessage("SPMOGIE0009", substitute,
                LifecycleOperationImpl.class);
        logger.error(message);
        throw new IOException(message);
    }

    @Reference(unbind = "unsetJmxConnectorFactoryService")
    public void setJmxConnectorFactoryService(
            JmxConnectorFactoryService service) {
        this.jmxConnectorFactoryService = service;

    }

    public void unsetJmxConnectorFactoryService(
            JmxConnectorFactoryService service) {
        // Unlike the AtomicReference unbinds, this clears the field whatever instance is passed.
        this.jmxConnectorFactoryService = null;
    }
}
