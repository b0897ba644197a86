/*
 * Tracks TokenResolver services whose service.pid equals
 * LocationTokenConfigFilter.LOCATION_TOKEN_RESOLVER_VALUE and, for each one it can obtain,
 * registers a LocationTokenConfigFilter wrapping it as a ConfigurationFilter service. The tracker
 * keeps each filter's ServiceRegistration as its tracked object, so when a resolver goes away its
 * filter is unregistered and the resolver released. stop relies on start having created the
 * tracker.
 */
package com.zallador.platform.config.filter.locations.internal;

import com.zallador.platform.config.filter.TokenResolver;
import com.zallador.platform.config.store.ConfigurationFilter;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Used to start and stop the LocationTokenConfigFilter service, which is registered for each {@link TokenResolver}
 * service with the <code>location.token.resolver</code> service PID.
 *
 */
public class Activator implements BundleActivator {
    private ServiceTracker<TokenResolver, ServiceRegistration<?>> tokenResolverTracker;

    @Override
    public void start(final BundleContext bc) throws InvalidSyntaxException {
        // Both objectClass and service.pid must match, so a TokenResolver registered under any
        // other pid is ignored.
        final Filter tokenResolverFilter = bc.createFilter(
            "(&(objectClass=" + TokenResolver.class.getName() + ")" + "(" + "service.pid" + "="
                + LocationTokenConfigFilter.LOCATION_TOKEN_RESOLVER_VALUE + "))");

        // With a null customizer the tracker calls these overridden methods itself, and whatever
        // addingService returns is handed back to removedService.
        this.tokenResolverTracker = new ServiceTracker<TokenResolver, ServiceRegistration<?>>(bc, tokenResolverFilter, null) {
            @Override
            public ServiceRegistration<?> addingService(final ServiceReference<TokenResolver> resolveRef) {
                final TokenResolver resolver = this.context.getService(resolveRef);
                if (resolver == null) {
                    System.err.printf("Unable to get %s from service reference %s. Cannot register %s.\n",
                        TokenResolver.class.getSimpleName(), resolveRef, LocationTokenConfigFilter.class.getName());
                    // Returning null tells the tracker not to track this reference, so
                    // removedService is never called for it.
                    return null;
                }
                final LocationTokenConfigFilter configFilter = new LocationTokenConfigFilter(resolver);
                final Dictionary<String, Object> serviceProps = new Hashtable<>();
                // The filter is published with ranking 10 and the same pid as the resolver it
                // wraps.
                serviceProps.put("service.ranking", 10);
                serviceProps.put("service.pid", LocationTokenConfigFilter.LOCATION_TOKEN_RESOLVER_VALUE);
                return this.context.registerService(ConfigurationFilter.class, configFilter, serviceProps);
            }

            @Override
            public void removedService(final ServiceReference<TokenResolver> resolverRef, final ServiceRegistration<?> filterReg) {
                // The filter is unregistered before the resolver is released, so a registered
                // filter never holds a released resolver.
                filterReg.unregister();
                this.context.ungetService(resolverRef);
            }
        };

        // Opening also runs addingService for matching resolvers that are already registered.
        this.tokenResolverTracker.open();
    }

    @Override
    public void stop(final BundleContext bc) {
        // Closing calls removedService for every tracked resolver, which unregisters all filters
        // this bundle registered.
        this.tokenResolverTracker.close();
    }

}
