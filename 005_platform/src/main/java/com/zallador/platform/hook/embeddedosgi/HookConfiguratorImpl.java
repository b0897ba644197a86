/*
 * Hooks into the Equinox framework's hook mechanism so that, during framework startup, a bundle
 * activator publishes an OSGiFacadeImpl through EmbeddedOSGiBootstrap and clears it on stop.
 * addHooks must run first: it captures the log services that start later uses for errors, then
 * registers this same object as the activator factory.
 */
package com.zallador.platform.hook.embeddedosgi;

import com.zallador.platform.embeddedosgi.bootstrap.EmbeddedOSGiBootstrap;
import com.zallador.platform.embeddedosgi.facade.impl.OSGiFacadeImpl;

import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.eclipse.osgi.internal.hookregistry.ActivatorHookFactory;
import org.eclipse.osgi.internal.hookregistry.HookConfigurator;
import org.eclipse.osgi.internal.hookregistry.HookRegistry;
import org.eclipse.osgi.internal.log.EquinoxLogServices;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class HookConfiguratorImpl implements BundleActivator, ActivatorHookFactory, HookConfigurator {

    public static final String LOG_TAG = HookConfiguratorImpl.class.getPackage().getName();

    private EquinoxLogServices log;

    @Override
    public void addHooks(HookRegistry hookRegistry) {
        // We first need to get an instance of the log services
        log = hookRegistry.getContainer().getLogServices(); // must exist when addHooks is invoked

        log.log(LOG_TAG, FrameworkLogEntry.INFO, "Registering the Embedded OSGi hook.", null);

        hookRegistry.addActivatorHookFactory(this);
    }

    /* (non-Javadoc)
     * @see org.eclipse.osgi.internal.hookregistry.ActivatorHookFactory#createActivator()
     */
    @Override
    public BundleActivator createActivator() {
        // Returning this same instance lets start and stop share the log field set in addHooks.
        return this;
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) {
        // Any failure, including errors, is logged rather than rethrown, so start returns normally
        // without a facade.
        try {
            EmbeddedOSGiBootstrap.setOSGiFacade(new OSGiFacadeImpl(context));
        } catch (Throwable t) {
            log.log(LOG_TAG, FrameworkLogEntry.ERROR, "Failed to initialize service manager", t);
        }
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) {
        // Passing null undoes the facade set in start.
        EmbeddedOSGiBootstrap.setOSGiFacade(null);
    }

}
