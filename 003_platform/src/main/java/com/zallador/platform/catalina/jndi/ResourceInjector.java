/*
 * Applies the shared injection logic to one web application's naming resources. On configure start
 * of a Context with a non-empty name it waits for the application's host bundle to be active and
 * starts injection under the context name. It then registers a JNDIResourceInvoker built on the
 * current thread's context class loader, tagged with that name. On configure stop it withdraws
 * that service and then cleans up. Bind and unbind key each map by its name entry alone, with no
 * context filter.
 */
package com.zallador.platform.catalina.jndi;

import com.zallador.platform.catalina.jndi.osgi.JNDIResourceInvoker;

import java.util.Dictionary;
import java.util.Map;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.deploy.NamingResourcesImpl;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;
import org.osgi.framework.ServiceRegistration;

public class ResourceInjector extends AbstractResourceInjector {
    private static final Log LOG = LogFactory.getLog(ResourceInjector.class);

    /**
     * Milliseconds to wait for the host bundle to become active, and the sleep between its state
     * checks.
     */
    private long appStartupTimeout;
    private long appStartupPoll;

    private ServiceRegistration<JNDIResourceInvoker> registration;

    private String contextName;

    public void setApplicationStartupTimeout(final long timeout) {
        appStartupTimeout = timeout;
    }

    public void setApplicationStartupPoll(final long poll) {
        appStartupPoll = poll;
    }

    @Override
    public void lifecycleEvent(final LifecycleEvent event) {
        // The cast sits before the try, so attached to something other than a Context the listener
        // throws instead of logging.
        final Context ctx = (Context) event.getSource();

        try {
            // A context with a null or empty name gets no injection at all.
            if (isEmpty(ctx.getName())) {
                return;
            }

            switch (event.getType()) {
                case Lifecycle.CONFIGURE_START_EVENT: {
                    final NamingResourcesImpl naming = ctx.getNamingResources();
                    final BundleContext hostBc = resolveHostBundleContext(ctx);

                    // Blocks until the pending names are bound or the injection timeout passes,
                    // before the invoker service is registered.
                    init(ctx.getName(), naming, hostBc);

                    final Dictionary serviceProps = new Properties();
                    serviceProps.put("context", ctx.getName());
                    registration = hostBc.registerService(JNDIResourceInvoker.class,
                            new JNDIResourceInvoker(Thread.currentThread().getContextClassLoader()), serviceProps);

                    break;
                }
                case Lifecycle.CONFIGURE_STOP_EVENT:
                    // registration is null when configure start never reached the registration;
                    // unregister throws IllegalStateException once the service is already gone.
                    if (registration != null) {
                        try {
                            registration.unregister();
                        } catch (IllegalStateException poss) {
                            //can happen
                        }
                    }

                    clean();

                    break;
                default:
                    break;
            }
        } catch (final Exception e) {
            LOG.error(this + ": Error invoking JNDI injection for application "
                    + ctx.getName(), e);
        }
    }

    @Override
    public void bind(final Map<String, String> resource) {
        LOG.debug(this + ": bind(" + resource + ")");

        final String name = resource.get("name");

        // Restores any earlier injection of the name first, so a rebind backs up the declared
        // values rather than the previous injected ones.
        unbindInternal(name);
        if (!bindInternal(name, resource)) {
            LOG.debug(this + ": Resource '"
                    + name + "' is not required by this JNDI context");
        }
    }

    @Override
    public void unbind(final Map<String, String> resource) {
        LOG.debug(this + ": unbind(" + resource + ")");

        final String name = resource.get("name");
        if (!unbindInternal(name)) {
            LOG.debug(this + ": Resource '"
                    + name + "' was not found in this JNDI context");
        }
    }

    private BundleContext resolveHostBundleContext(final Context context) {
        final ClassLoader loader = BundleLoaderFinder.getBundleLoader(context);
        final Bundle bundle = ((BundleReference) loader).getBundle();
        // Example: a timeout of 5000 and a poll of 200 check about every 200 ms for 5 seconds;
        // with a timeout of 0 or less the loop never runs and the exception follows at once.
        final long deadline = System.currentTimeMillis() + appStartupTimeout;
        for (long remaining = appStartupTimeout; remaining > 0; remaining = deadline - System.currentTimeMillis()) {
            if (bundle.getState() == Bundle.ACTIVE) {
                return bundle.getBundleContext();
            }
            try {
                Thread.sleep(appStartupPoll);
            } catch (InterruptedException ex) {
                // An interrupt ends the wait early and leads to the same IllegalStateException.
                break;
            }
        }
        throw new IllegalStateException("The web application " + context.getName()
                + " host Bundle " + bundle + " did not start in "
                + appStartupTimeout + " millisconds.");
    }
}
