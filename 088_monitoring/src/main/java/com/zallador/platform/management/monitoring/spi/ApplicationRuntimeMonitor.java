package com.zallador.platform.management.monitoring.spi;

import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * The Class ApplicationRuntimeMonitor.
 * 
 * Provides some base functionality for monitoring runtime components. The status is derived from the component's pid file,
 * whether the process is running, and whether the component reports itself online.
 * 
 */
public abstract class ApplicationRuntimeMonitor implements RuntimeMonitor {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(ApplicationRuntimeMonitor.class);

    /** The pid file. */
    private File pidFile;

    /** The configuration service. */
    protected ConfigurationService configurationService;

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.platform.management.monitoring.spi.RuntimeMonitor#getRuntimeStatus(com.zallador.platform.management.inventory.spi.
     * RuntimeComponentEx )
     */
    @Override
    public RuntimeStatus getRuntimeStatus(RuntimeComponentEx runtimeComponent) {
        // The helper checks read this field, so it must be set before any of them run.
        pidFile = createPidFile(runtimeComponent);

        // The order matters. A missing pid file means STOPPED. A pid file whose process is not
        // running means FAILED. Only after that are the online and running checks made.
        if (isStopped()) {
            return RuntimeStatus.STOPPED;
        }

        if (isFailed()) {
            return RuntimeStatus.FAILED;
        }

        boolean online;
        // Any exception from isOnline counts as offline, which leads to UNRESPONSIVE rather than
        // an error.
        try {
            online = isOnline(runtimeComponent);
        } catch (Exception e) {
            online = false;
        }
        // isRunning repeats both file and process checks. It can only be false here if the pid
        // file disappeared or the process ended after the checks above, and that is the only path
        // to UNKNOWN.
        boolean running = isRunning();

        if (running) {
            if (online) {
                return RuntimeStatus.ONLINE;
            } else {
                return RuntimeStatus.UNRESPONSIVE;
            }
        }

        return RuntimeStatus.UNKNOWN;
    }

    /**
     * Checks if is stopped.
     * 
     * @return true, if is stopped
     */
    private boolean isStopped() {
        return !pidFile.exists();
    }

    /**
     * Checks if is failed.
     * 
     * @return true, if is failed
     */
    private boolean isFailed() {
        // Errors reading the pid or probing the process are logged and count as "not failed", so
        // status evaluation continues.
        try {
            // The file is checked again because it may have been removed since isStopped ran.
            if (!pidFile.exists()) {
                return false;
            }
            int pid = RuntimeMonitorTools.readPid(pidFile);
            return !ProcessTools.isRunning(pid);
        } catch (IOException | InterruptedException e) {
            logger.error("Attempt to check process is running failed.", e);
        }
        return false;
    }

    /**
     * Checks if is running.
     * 
     * @return true, if is running
     */
    private boolean isRunning() {
        return !isStopped() && !isFailed();
    }

    /**
     * Sets the configuration service.
     * 
     * @param configurationService
     *            the configuration service
     */
    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Unset configuration service.
     * 
     * @param configurationService
     *            the configuration service
     */
    public void unsetConfigurationService(ConfigurationService configurationService) {
        // The argument is ignored; the reference is always cleared.
        this.configurationService = null;
    }

    /**
     * Checks if it is online.
     * 
     * @param runtimeComponent
     *            the runtime component
     * @return true, if is online
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws PlatformManagerException
     *             the platform manager exception
     */
    protected abstract boolean isOnline(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException;

    /**
     * Creates the pid file.
     * 
     * @param runtimeComponent
     *            the runtime component
     * @return the file
     */
    protected abstract File createPidFile(RuntimeComponentEx runtimeComponent);
}
