/*
 * Wires a secure-token configuration filter into the OSGi framework. start builds one
 * SecureTokenWriterFilter from three resolvers. It then opens trackers for ConfigurationAdmin,
 * PasswordAdministrator and ConfigurationStore services, so the filter learns about the password
 * service and each store as they come and go. The filter is registered as a ConfigurationFilter
 * last, and that registration is handed to the reinitializer so it can re-register the service
 * later. stop closes the trackers and drops the registrations.
 */
package com.zallador.platform.config.watchdog.filter.secure.internal;

import com.zallador.platform.config.store.ConfigurationFilter;
import com.zallador.platform.config.store.ConfigurationStore;
import com.webmethods.sc.security.passman.PasswordAdministrator;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements BundleActivator {
    private static final String SECURETOKEN_FILTER_PID = "securetoken.config.filter";
    private BundleContext bundleContext;
    private ServiceTracker<ConfigurationAdmin, ConfigurationAdmin> configAdminTracker;
    private ServiceTracker<PasswordAdministrator, PasswordAdministrator> passmanTracker;
    private ServiceTracker<ConfigurationStore, ConfigurationStore> configStoreTracker;
    private ServiceRegistration<ConfigurationFilter> secureTokenFilterServiceReg;
    /**
     * Shares the filter and the config-admin tracker with this activator, and later holds the
     * filter's registration too.
     */
    private SecureTokenFilterReinitializer secureTokenFilterInit;

    public void start(BundleContext context) throws Exception {
        this.bundleContext = context;
        SecureTokenWriterResolver writerResolver = new SecureTokenWriterResolver();
        SecureTokenReaderResolver readerResolver = new SecureTokenReaderResolver();
        SecurePrefixElidingResolver securePrefixElidingResolver = new SecurePrefixElidingResolver();
        final SecureTokenWriterFilter secureTokenFilter = new SecureTokenWriterFilter(writerResolver, readerResolver, securePrefixElidingResolver);
        
        // With a null customizer this tracker only records ConfigurationAdmin services. It is
        // opened before the password tracker because the reinitializer reads configurations
        // through it as soon as a password service is added.
        configAdminTracker = new ServiceTracker<ConfigurationAdmin, ConfigurationAdmin>(bundleContext, ConfigurationAdmin.class.getName(), null);
        configAdminTracker.open();

        secureTokenFilterInit = new SecureTokenFilterReinitializer(bundleContext, configAdminTracker, secureTokenFilter);
        // open() calls addingService right away for a password service that is already present. At
        // that point no registration has been handed over yet, so the reinitializer skips its
        // re-register step on that first arrival.
        passmanTracker = new ServiceTracker<PasswordAdministrator, PasswordAdministrator>(bundleContext, PasswordAdministrator.class, secureTokenFilterInit);
        passmanTracker.open();

        // Stores are keyed by their "service.pid" property, so addStore and removeStore receive a
        // map holding only that property, and an empty map when the reference has none.
        ServiceTrackerCustomizer<ConfigurationStore, ConfigurationStore> configStoreTrackerCustomizer = new ServiceTrackerCustomizer<ConfigurationStore, ConfigurationStore>() {
            @Override
            public ConfigurationStore addingService(ServiceReference<ConfigurationStore> reference) {
                ConfigurationStore store = bundleContext.getService(reference);
                // Routes the first sighting through modifiedService, so adding a store and
                // changing its properties both end in addStore.
                modifiedService(reference, store);
                return store;
            }

            @Override
            public void modifiedService(ServiceReference<ConfigurationStore> reference, ConfigurationStore service) {
                Map<String,Object> props = new HashMap<String,Object>();
                Object servicePidProperty = reference.getProperty("service.pid");
                if(servicePidProperty != null) {
                    props.put("service.pid", servicePidProperty);
                }
                secureTokenFilter.addStore(service, props);
            }

            @Override
            public void removedService(ServiceReference<ConfigurationStore> reference, ConfigurationStore service) {
                Map<String,Object> props = new HashMap<String,Object>();
                Object servicePidProperty = reference.getProperty("service.pid");
                if(servicePidProperty != null) {
                    props.put("service.pid", servicePidProperty);
                }
                secureTokenFilter.removeStore(service, props);
                // Balances the getService call made in addingService.
                bundleContext.ungetService(reference);
            }
        };

        configStoreTracker = new ServiceTracker<ConfigurationStore, ConfigurationStore>(bundleContext, ConfigurationStore.class.getName(), configStoreTrackerCustomizer);
        // Stores that already exist are passed to addStore during open(), before the filter is
        // registered below.
        configStoreTracker.open();

        // Register the secureTokenFilter service with ranking 20.
        secureTokenFilterServiceReg = context.registerService(ConfigurationFilter.class, secureTokenFilter, getSecureTokenServiceRegProps());
        // Lets the reinitializer unregister this registration and replace it when a password
        // service arrives later.
        secureTokenFilterInit.setSecureTokenFilterServiceReg(secureTokenFilterServiceReg);
    }

    /**
     * Closing passmanTracker first calls removedService for the tracked password service, which
     * clears the filter's password service before the filter is unregistered.
     */
    public void stop (BundleContext context) throws Exception {
        if(passmanTracker != null) {
            passmanTracker.close();
        }
        if(configStoreTracker != null) {
            configStoreTracker.close();
        }
        if(configAdminTracker != null) {
            configAdminTracker.close();
        }
        if(secureTokenFilterServiceReg != null) {
            try {
                secureTokenFilterServiceReg.unregister();
            }
            catch (IllegalStateException ignore) {
                // Already unregistered
            }
            finally {
                secureTokenFilterServiceReg = null;
            }
        }
        if(secureTokenFilterInit != null) {
            // The reinitializer may hold a newer registration than the one above. If it holds the
            // same one, its IllegalStateException is swallowed there.
            secureTokenFilterInit.unregisterSecureTokenFilterService();
        }
    }

    /**
     * Both the first registration and every re-registration by the reinitializer use these
     * properties, so the service always has pid "securetoken.config.filter" and ranking 20.
     */
    public static Dictionary<String,?> getSecureTokenServiceRegProps() {
        Dictionary<String,Object> regProps = new Hashtable<String,Object>();
        regProps.put("service.pid", "securetoken.config.filter");
        regProps.put("service.ranking", 20);
        return regProps;
    }

    /**
     * Joins the factory PID and the PID with a colon, for example factory "a.b" and pid "a.b.1"
     * give "a.b:a.b.1", or returns the PID alone. If both are absent, pid.toString() throws
     * NullPointerException.
     */
    public static String configToString(Map<String,Object> config) {
        Object pid = config.get("service.pid");
        Object factPid = config.get("service.factoryPid");
        return factPid != null ? factPid + ":" + pid : pid.toString();
    }
}
