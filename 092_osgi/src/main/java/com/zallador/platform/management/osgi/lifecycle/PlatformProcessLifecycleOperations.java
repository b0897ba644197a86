/*
 * Starts, stops or restarts a platform runtime by running the startup or shutdown script in its
 * profile's bin directory, using the .bat file on Windows and the .sh file elsewhere. start and
 * stop find the script through getPlatformShellScript, turn its file name into a command and pass
 * it to ProcessTools with the script's folder as working directory. restart runs stop and then
 * start, and debug start is not supported.
 */
package com.zallador.platform.management.osgi.lifecycle;

import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

import org.slf4j.Logger;

/**
 * LifecycleOperations implementation for Platform default lifecycle operations. This class handles lifecycle operations on Platform.
 * <p>
 * Platform startup and shutdown scripts are located in the bin directory of the Platform profile directory.
 */
public class PlatformProcessLifecycleOperations implements LifecycleOperations {

    /** Holds the LOGGER for the current class */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(PlatformProcessLifecycleOperations.class);

    /**
     * Base script names. getPlatformShellScript adds the extension for the operating system, so
     * "startup" becomes "startup.sh" when not on Windows.
     */
    private static final String PLATFORM_STARTUP_SCRIPT = "startup";
    private static final String PLATFORM_SHUTDOWN_SCRIPT = "shutdown";
    private static final String PLATFORM_PROFILE_BIN_DIR = "bin";
    private static final String SCRIPT_FILE_EXTENION_WIN = ".bat";
    private static final String SCRIPT_FILE_EXTENION_UNIX = ".sh";
    private static final String SCRIPT_PREFIX_PATH_UNIX = "./";


    @Override
    public void start(RuntimeComponentEx runtimeComponent, String args) throws IOException {
        File shellScript = getStartupShellScript(runtimeComponent);

        // Only the file name is used, so the command depends on the working directory passed next
        // being the script's own folder.
        String command = joinCommandName(shellScript.getName());

        try {
            ProcessTools.startProcessAndConsumeOutput(command, shellScript.getParentFile());
        } catch (InterruptedException e) {
            logger.debug("Starting runtime coponent with id {} interrupted.",
                    runtimeComponent.getId(), e);
            // Sets the interrupt flag again before rethrowing, so callers higher up can still see
            // the interruption; initCause keeps the original exception attached.
            Thread.currentThread().interrupt();
            throw (IOException) new InterruptedIOException("Starting runtime component interrupted.").initCause(e);
        }
    }

    /**
     * When not on Windows, the "./" prefix points the command at the working directory, so
     * "shutdown.sh" becomes "./shutdown.sh"; on Windows the bare name is returned.
     */
    private String joinCommandName(String shellScript) {
        if (PlatformTools.isWindows()) {
            return shellScript;
        } else {
            return SCRIPT_PREFIX_PATH_UNIX + shellScript;
        }
    }

    @Override
    public void startInDebugMode(RuntimeComponentEx runtimeComponent, String args) {
        // Throws for every call, whatever the component or arguments.
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(RuntimeComponentEx runtimeComponent, String args) throws IOException {
        File shellScript = getShutdownShellScript(runtimeComponent);

        String command = joinCommandName(shellScript.getName());
        try {
            ProcessTools.startProcessAndConsumeOutput(command, shellScript.getParentFile());
        } catch (InterruptedException e) {
            logger.debug("Stopping of runtime with id {} interrupted.",
                    runtimeComponent.getId(), e);
            Thread.currentThread().interrupt();
            throw (IOException) new InterruptedIOException("Stopping runtime component interrupted.").initCause(e);
        }
    }

    @Override
    public void restart(RuntimeComponentEx runtimeComponent, String args) throws IOException {
        // stop runs first, and an exception from it means start never runs; the args value is
        // passed to neither call.
        stop(runtimeComponent, null);
        start(runtimeComponent, null);
    }

    protected File getStartupShellScript(RuntimeComponentEx runtimeComponent) {
        return getPlatformShellScript(runtimeComponent, PLATFORM_STARTUP_SCRIPT);
    }

    protected File getShutdownShellScript(RuntimeComponentEx runtimeComponent) {
        return getPlatformShellScript(runtimeComponent, PLATFORM_SHUTDOWN_SCRIPT);
    }

    protected File getPlatformShellScript(RuntimeComponentEx runtimeComponent, String scriptFileName) {

        // Components with no profile directory are rejected here, because the bin directory is
        // built from that path.
        if (runtimeComponent.getProduct().getProfileDir() == null) {
            throw new IllegalArgumentException("Not common runtime product.");
        }

        File binDir = getProfileBinDirectory(runtimeComponent);
        File script = null;

        if (PlatformTools.isWindows()) {
            script = new File(binDir, scriptFileName + SCRIPT_FILE_EXTENION_WIN);
        } else {
            script = new File(binDir, scriptFileName + SCRIPT_FILE_EXTENION_UNIX);
        }

        // A missing script is reported as an unchecked IllegalArgumentException rather than the
        // IOException that start and stop declare.
        if (!script.exists()) {
            throw new IllegalArgumentException("Shell script does not exist.");
        }

        return script;

    }

    /**
     * Returns the profile directory plus "bin" without checking that it exists; only the script
     * file is checked later.
     */
    protected File getProfileBinDirectory(RuntimeComponentEx runtimeComponent) {

        File profileDirectory = runtimeComponent.getProduct().getProfileDir();

        return new File(profileDirectory, PLATFORM_PROFILE_BIN_DIR);
    }
}
