/*
 * Reacts to a password administration service appearing and leaving. On arrival it gives the
 * service to the shared SecureTokenWriterFilter and walks every ConfigurationAdmin configuration.
 * Each one is re-read from its store, and the filter replaces plain-text passwords wherever
 * @secure keys are found. It then re-registers the filter service if a registration has been
 * handed over. On removal the filter's password service is cleared, but the filter stays
 * registered. The activator creates this object and passes the registration in after tracking
 * starts.
 */
package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.filter.TokenResolver;
import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;
import com.webmethods.sc.security.passman.PasswordAdministrator;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PasswordAdministrator implementation of {@link ServiceTrackerCustomizer}. Triggers the filtering of the plain text passwords
 * in the platform-managed configurations.
 *
 */
public class SecureTokenFilterReinitializer implements ServiceTrackerCustomizer<PasswordAdministrator, PasswordAdministrator> {
    private static final Logger LOG = LoggerFactory.getLogger(SecureTokenFilterReinitializer.class);

    private final BundleContext bc;
    private final ServiceTracker<ConfigurationAdmin, ConfigurationAdmin> configAdminTracker;
    private final SecureTokenWriterFilter secureTokenFilter;
    /**
     * Not final: the activator sets it, and registerSecureTokenFilterService replaces it.
     */
    private ServiceRegistration<ConfigurationFilter> secureTokenFilterServiceReg;
 
    public SecureTokenFilterReinitializer(BundleContext bc, ServiceTracker<ConfigurationAdmin, ConfigurationAdmin> configAdminTracker,
            SecureTokenWriterFilter secureTokenFilter) {
        this.bc = bc;
        this.configAdminTracker = configAdminTracker;
        this.secureTokenFilter = secureTokenFilter;
    }

    /**
     * Synchronized so that two arrivals can't interleave setPassman, the configuration scan and
     * the re-registration.
     */
    @Override
    public synchronized PasswordAdministrator addingService(ServiceReference<PasswordAdministrator> reference) {
        LOG.debug("Adding {} service, plain text passwords will be replaced with Passman IDs in the configuratuion files ...",
                PasswordAdministrator.class.getSimpleName());

        PasswordAdministrator passman = bc.getService(reference);
        // Must come before the scan, because replacePlainTextPasswords throws
        // IllegalStateException while the filter has no password service.
        secureTokenFilter.setPassman(passman);

        // The prefix-eliding resolver is used only as a test here: its canResolve is true when any
        // key matches "@secure.<name>", whatever the value.
        updateSecureTokensInConfigurationFiles(secureTokenFilter.getSecurePrefixElidingResolver());

        // Null when the service arrives during Activator.start, because
        // setSecureTokenFilterServiceReg hasn't run yet. Later, listeners for ConfigurationFilter
        // services see an unregister event followed by a register event.
        if (secureTokenFilterServiceReg != null) {
            unregisterSecureTokenFilterService();
            registerSecureTokenFilterService();
        }

        return passman;
    }

    @Override
    public void modifiedService(ServiceReference<PasswordAdministrator> reference, PasswordAdministrator service) {
        LOG.debug("Modified {} service, configuration updates will not be triggered.",
                PasswordAdministrator.class.getSimpleName());
    }

    @Override
    public void removedService(ServiceReference<PasswordAdministrator> reference, PasswordAdministrator service) {
        LOG.debug("Removed {} service, configuration updates will not be triggered.",
                PasswordAdministrator.class.getSimpleName());
        // Do not unregister secureTokenFilterServiceReg. The filter continues to filter the configurations.
        secureTokenFilter.setPassman(null);
        // Balances the getService call made in addingService.
        bc.ungetService(reference);
        
    }

    /**
     * Only configurations with both the "com.zallador.config.loader.pid" and
     * "com.zallador.config.source" properties are handled. The loader pid picks the store from the
     * filter's store map, which the activator's store tracker fills.
     */
    private void updateSecureTokensInConfigurationFiles(TokenResolver resolver) {
        ConfigurationAdmin configAdmin = configAdminTracker.getService();
        if (configAdmin == null) {
            LOG.debug("ConfigAdmin service is not available, skipping configuration update");
            return;
        }

        Configuration[] configs = null;
        try {
            // A null filter lists all configurations. When none exist, ConfigurationAdmin returns
            // null rather than an empty array, which the check below handles.
            configs = configAdmin.listConfigurations(null);
        }
        catch (InvalidSyntaxException | IOException e) {
            LOG.error("Failed to trigger configuration update, could not list configurations", e);
            return;
        }

        if (configs == null) {
            LOG.debug("No configurations found to update");
            return;
        }

        for (Configuration conf : configs) {
            String configSource = null;
            try {
                String storePid = (String) conf.getProperties().get("com.zallador.config.loader.pid");
                configSource = (String) conf.getProperties().get("com.zallador.config.source");
                if (storePid != null && configSource != null) {
                    ConfigurationStore store = secureTokenFilter.getStore(storePid);
                    if (store == null) {
                        LOG.error("Store with pid {} is missing", storePid);
                    } else {
                        // Reads the current contents from the store at the source URI instead of
                        // using the Configuration's own properties.
                        Map<String, Object> configProps = store.read(URI.create(configSource));
                        if (resolver.canResolve(configProps)) {
                            LOG.debug("Found resolvable tokens in configuration {}. Replace plain text passwords.", configSource);
                            secureTokenFilter.replacePlainTextPasswords(configProps);
                        }
                    }
                }
            }
            catch (IOException e) {
                // An IOException from one configuration is logged with a "factoryPid:pid" label,
                // and the loop moves on to the next configuration.
                String pid = conf.getFactoryPid() != null ? conf.getFactoryPid() + ":" + conf.getPid() : conf.getPid();
                LOG.error("Failed to update the configuration " + pid, e);
            }
        }
    }

    public void setSecureTokenFilterServiceReg(ServiceRegistration<ConfigurationFilter> secureTokenFilterServiceReg) {
        this.secureTokenFilterServiceReg = secureTokenFilterServiceReg;
    }

    private void registerSecureTokenFilterService() {
        // Reuses the activator's properties, so the new registration keeps pid
        // "securetoken.config.filter" and ranking 20.
        secureTokenFilterServiceReg = bc.registerService(ConfigurationFilter.class, secureTokenFilter, Activator.getSecureTokenServiceRegProps());
    }

    /**
     * The field is not cleared afterwards. Unregistering an already unregistered registration
     * throws IllegalStateException, which is swallowed, so Activator.stop can call this after
     * unregistering the same registration.
     */
    public void unregisterSecureTokenFilterService() {
        if (secureTokenFilterServiceReg != null) {
            try {
                secureTokenFilterServiceReg.unregister();
            }
            catch (IllegalStateException ignore) {
                // Already unregistered
            }
        }
    }

}
