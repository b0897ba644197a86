package com.zallador.platform.jaas.internal;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.security.auth.login.Configuration;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ManagedServiceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activator for JAAS support.  If the system property, defined by
 * {@link #ENABLE_PROP} <em>evaluate</em> to "true", is present a
 * {@link LoginModuleFactoryRegistryImpl}, and {@link ManagedConfiguration}
 * are created and hooked into the JAAS framework via
 * {@link Configuration#setConfiguration(javax.security.auth.login.Configuration)}.
 * Furthermore a {@link ManagedServiceFactory} service is registered so other
 * bundles can create named LoginRealm objects via Configuration Admin service.
 */
public class Activator implements BundleActivator {

    private static final String ENABLE_PROP = "com.zallador.platform.jaas.enabled";

    private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

    private LoginModuleFactoryRegistryImpl registry;
    private ManagedConfiguration config;
    private ServiceRegistration<?> configReg;

    @Override
    public void start(final BundleContext bc) {

        // Boolean.valueOf is false for an absent property or any value other than "true" (case
        // ignored), so a disabled bundle leaves every field null and stop() has nothing to
        // release.
        if (!Boolean.valueOf(bc.getProperty(ENABLE_PROP))) {
            LOG.info("JAAS OSGi integration disabled");
            return;
        }

        // The tracker is opened before the configuration is installed, so factory services that
        // already exist are known before any login can reach them.
        registry = new LoginModuleFactoryRegistryImpl(bc);
        registry.open();

        config = new ManagedConfiguration(bc, registry);
        Configuration.setConfiguration(config);

        // Register service to handle creation of realms via Configuration Admin
        Dictionary<String, Object> props = new Hashtable<>();
        // Configuration Admin delivers factory configurations for this PID to
        // ManagedConfiguration.updated/deleted.
        props.put(Constants.SERVICE_PID, "com.zallador.jaas.realm.pid");
        configReg = bc.registerService(ManagedServiceFactory.class, config, props);
        LOG.info("ManagedServiceFactory service registered {}", config);
    }

    @Override
    public void stop(final BundleContext bc) {
        // Unregister first so no further updated/deleted callbacks arrive while the realms are
        // being closed.
        if (configReg != null) {
            LOG.info("Unregistering " + configReg);
            configReg.unregister();
            config.close();
        }
        // Runs only when this bundle installed its configuration.
        if (config != null) {
            Configuration.setConfiguration(null);
        }
        if (registry != null) {
            registry.close();
        }
    }
}
