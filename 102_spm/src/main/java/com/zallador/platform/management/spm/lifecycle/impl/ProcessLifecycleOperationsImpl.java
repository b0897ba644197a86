package com.zallador.platform.management.spm.lifecycle.impl;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.SimpleProcessExecutor;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;

/**
 * <p>
 * Affects the lifecycle of the SPM.
 * </p>
 */
// The lifecycle of the management server's own runtime component.
@Component(service = LifecycleOperations.class, property = "runtimeComponentId=OSGI-SPM")
public class ProcessLifecycleOperationsImpl
        implements LifecycleOperations
{
    /**
     * Class-wide logger; the stop path logs through it whether stop is enabled or not.
     */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(ProcessLifecycleOperationsImpl.class);

    /**
     * The wrapper internal name for its MBean to control the life cycle
     * operations
     */
    static final String WRAPPER_MANAGER_OBJ_NAME = "org.tanukisoftware.wrapper:type=WrapperManager";

    /**
     * The operation to restart the wrapper/JVM
     */
    private static final String WRAPPER_MANAGER_RESTART_OPERATION = "restart";

    /**
     * The operation to stop the wrapper/JVM
     */
    private static final String WRAPPER_MANAGER_STOP_OPERATION = "stop";

    /**
     * The name of the script to shutdown the server
     */
    private static final String STOP_SCRIPT_NAME = "shutdown";

    /** The system property enabling stop command */
    static final String ENABLE_STOP_SYS_PROP = "com.zallador.platform.management.spm.lifecycle.enable.stop";

    private Bundle bundle = null;
    private MBeanServer mbeanServer = null;

    /**
     * Outside an OSGi framework FrameworkUtil.getBundle returns null, so stopFramework can only
     * work when this class is loaded from a bundle.
     */
    public ProcessLifecycleOperationsImpl()
    {
        bundle = FrameworkUtil.getBundle(ProcessLifecycleOperationsImpl.class);
        mbeanServer = ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * Creates an instance with the given bundle and MBean server.
     * 
     * @param bundle
     *            the bundle used to reach the framework
     * @param mbeanServer
     *            the MBean server hosting the wrapper MBean
     */
    public ProcessLifecycleOperationsImpl(Bundle bundle, MBeanServer mbeanServer)
    {
        this.bundle = bundle;
        this.mbeanServer = mbeanServer;
    }

    /**
     * Restart goes only through the wrapper MBean; there is no script fallback here.
     */
    @Override
    public void restart(RuntimeComponentEx runtimeComponent, String args) throws IOException
    {
        try
        {
            invokeWrapperManagerMbean(WRAPPER_MANAGER_RESTART_OPERATION, null, null);
        }
        catch (InstanceNotFoundException e)
        {
            // A missing wrapper MBean becomes UnsupportedOperationException. Other JMX failures
            // arrive as IOException from invokeWrapperManagerMbean.
            throw new UnsupportedOperationException("Restart cannot be performed because wrapper is not available.", e);
        }
    }

    @Override
    public void start(RuntimeComponentEx runtimeComponent, String args)
    {
        throw new UnsupportedOperationException();

    }

    @Override
    public void startInDebugMode(RuntimeComponentEx runtimeComponent, String args)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(RuntimeComponentEx runtimeComponent, String args) throws IOException
    {
        // Boolean.getBoolean is true only if the property text equals "true", ignoring case. An
        // absent or other value disables stop.
        if (Boolean.getBoolean(ENABLE_STOP_SYS_PROP))
        {
            logger.debug("SPM stop command is enabled and will be executed.");
            try
            {
                // The signature must give the primitive name "int"; "java.lang.Integer" would not
                // match an operation that takes an int.
                invokeWrapperManagerMbean(WRAPPER_MANAGER_STOP_OPERATION,
                        new Integer[] { Integer.valueOf(0) }, new String[] { Integer.TYPE.getName() });
            }
            catch (javax.management.InstanceNotFoundException e)
            {
                logger.debug("{} not found, falling back to profile script invokation.",
                        WRAPPER_MANAGER_OBJ_NAME, e);

                // This fallback runs only when the wrapper MBean is not registered. Any other
                // wrapper failure propagates as IOException without a fallback.
                try
                {
                    invokeProfileScript(STOP_SCRIPT_NAME);
                }
                finally
                {
                    // In finally, so the framework is stopped even if the script fails. The
                    // script's IOException still propagates afterwards.
                    stopFramework();
                }
            }
        }
        else
        {
            logger.debug("SPM stop command is NOT enabled and will NOT be executed.");
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Invokes the operation {@code operation} on the wrapper manager MBean
     * with the given parameters and signature.
     * 
     * @param operation
     *            the method to invoke
     * @param params
     *            the operation parameters, may be null
     * @param signature
     *            the operation signature, may be null
     * 
     * @throws IOException
     *             if the object name is malformed or the invocation fails
     * @throws InstanceNotFoundException
     *             if the wrapper manager MBean is not registered
     */
    private void invokeWrapperManagerMbean(String operation, Object[] params, String[] signature)
            throws IOException, InstanceNotFoundException
    {
        // InstanceNotFoundException is left unwrapped so callers can tell "no wrapper" apart from
        // a failed call.
        try
        {
            mbeanServer.invoke(new ObjectName(WRAPPER_MANAGER_OBJ_NAME), operation, params, signature);
        }
        catch (MalformedObjectNameException | ReflectionException | MBeanException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Invokes the profile script {@code name} from the profile's bin
     * directory.
     * 
     * @param name
     *            the script name without extension
     * @throws IOException
     *             if the script execution is interrupted
     */
    private void invokeProfileScript(String name) throws IOException
    {
        // For example, "shutdown" resolves to <profileDir>/bin/shutdown.sh, or shutdown.bat on
        // Windows.
        String nameWithEx = name + (PlatformTools.isWindows() ? ".bat" : ".sh");
        Path script = Paths.get(Suite.getProfileDir(), "bin", nameWithEx);
        SimpleProcessExecutor spe = new SimpleProcessExecutor(new String[] { script.toAbsolutePath().toString() });

        ProcessExecutionResult result;
        try
        {
            result = spe.execute();
            // The exit code is only logged, never checked, so a failing script does not raise an
            // error here.
            logger.debug("{} exited with {}", name, result.getExitCode());
            logger.debug("{} stdout: {}", name, result.getStandardOut());
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag before wrapping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }

    }

    /**
     * Stops the framework using OSGi API.
     */
    private void stopFramework()
    {
        try
        {
            // Bundle id 0 is the OSGi system bundle; stopping it shuts down the whole framework.
            bundle.getBundleContext().getBundle(0L).stop();
        }
        catch (BundleException e)
        {
            // Only logged, so stop() still returns normally when the framework cannot be stopped.
            logger.error("Cannot stop SPM profile!", e);
        }
    }
}
