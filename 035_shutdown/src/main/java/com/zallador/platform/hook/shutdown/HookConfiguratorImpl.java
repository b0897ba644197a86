/*
 * Registers an Equinox hook that hands Bootstrap a callback for stopping the OSGi framework
 * gracefully. The hook registry calls addHooks, which keeps the container's log services and
 * registers this same object as an activator hook factory, so the activator it returns shares that
 * log. When the activator starts, it passes Bootstrap a lambda that stops the framework, waits up
 * to a configurable number of seconds and returns a message describing how the stop ended.
 */
package com.zallador.platform.hook.shutdown;

import com.zallador.platform.bootstrap.Bootstrap;

import java.util.concurrent.TimeUnit;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.hookregistry.ActivatorHookFactory;
import org.eclipse.osgi.internal.hookregistry.HookConfigurator;
import org.eclipse.osgi.internal.hookregistry.HookRegistry;
import org.eclipse.osgi.internal.log.EquinoxLogServices;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;

public class HookConfiguratorImpl
        implements BundleActivator, ActivatorHookFactory, HookConfigurator {

    public static final String LOG_TAG = HookConfiguratorImpl.class.getPackage().getName();
    private static final String TIMEOUT_PROPERTY = "framework.shutdown.timeout.seconds";
    private static final String DEFAULT_TIMEOUT_SECONDS = "120";

    /**
     * Only addHooks assigns this, and start and the callback read it, so addHooks must run on this
     * instance before start.
     */
    private EquinoxLogServices log;

    @Override
    public void addHooks(HookRegistry hr) {
        log = hr.getContainer().getLogServices();
        log.log(LOG_TAG, FrameworkLogEntry.INFO, "Registering the shutdown hook.", null);
        // Registering this makes the framework call createActivator, whose result is this same
        // instance with its log already set.
        hr.addActivatorHookFactory(this);
    }

    @Override
    public BundleActivator createActivator() {
        // return itself to also handle BundleActivator.stop();
        return this;
    }

    @Override
    public void start(final BundleContext bc) {

        try {
            // The callback returns a human-readable exit message built from the framework event
            // that ended the wait.
            Bootstrap.initShutdown(() -> {
                // The context given to a framework activator hook belongs to the system bundle,
                // which is the Framework object, so the cast reaches the framework itself.
                final Framework fw = (Framework) bc.getBundle();
                log.log(LOG_TAG, FrameworkLogEntry.INFO, "Stopping OSGi framework.", null);
                // Framework.stop returns without waiting for the stop to finish, so waitForStop
                // below is what blocks until shutdown completes or times out.
                fw.stop();
                String timeoutProp =
                        System.getProperty(TIMEOUT_PROPERTY, DEFAULT_TIMEOUT_SECONDS);
                int timeout;
                try {
                    // A value of 0 makes waitForStop wait without limit; a negative value, which
                    // waitForStop rejects, falls back to the default. For example, "120" becomes
                    // 120000 ms.
                    timeout = Integer.parseInt(timeoutProp);
                    if (timeout < 0) {
                        // Throwing here reuses the catch block below, so negative and unparsable
                        // values take the same fallback path.
                        throw new NumberFormatException(timeoutProp);
                    }
                    log.log(LOG_TAG,
                            FrameworkLogEntry.INFO,
                            "Framework shutdown timeout set to " + timeout
                                    + " seconds. Please also check tanuki-wrapper shutdown property, if specified.",
                            null);
                } catch (NumberFormatException e) {
                    log.log(LOG_TAG,
                            16,
                            "Invalid value set for property framework.shutdown.timeout"
                                    + ".  Setting default value "
                                    + DEFAULT_TIMEOUT_SECONDS,
                            null);
                    // For example, a value of "abc" fails to parse and lands here, giving 120
                    // seconds.
                    timeout = Integer.parseInt(DEFAULT_TIMEOUT_SECONDS);
                }

                // The wait takes milliseconds, so the seconds value is converted first.
                FrameworkEvent event =
                        fw.waitForStop(TimeUnit.SECONDS.toMillis(timeout));

                String exitMessage;
                switch (event.getType()) {
                    case FrameworkEvent.STOPPED:
                        exitMessage = "Stopped";
                        break;
                    case FrameworkEvent.STOPPED_UPDATE:
                        exitMessage = "Stopped due to system bundle update";
                        break;
                    case FrameworkEvent.STOPPED_BOOTCLASSPATH_MODIFIED:
                        exitMessage = "Stopped due to boot classpath update";
                        break;
                    case FrameworkEvent.WAIT_TIMEDOUT:
                        exitMessage = "Shutdown timed out after " + timeout
                                + " seconds";
                        break;
                    default:
                        // Any other event type is still reported rather than rejected, so the
                        // callback always returns a message.
                        exitMessage = "Unexpected event type " + event.getType();
                }

                return exitMessage;
            });

            log.log(LOG_TAG,
                    FrameworkLogEntry.INFO,
                    "Initialized graceful shutdown handler.",
                    null);
        } catch (Throwable th) {
            log.log(LOG_TAG,
                    FrameworkLogEntry.ERROR,
                    "Failed to initialize graceful shutdown handler.",
                    th);
        }
    }

    @Override
    public void stop(final BundleContext bc) {
        // nothing to do
    }

}
