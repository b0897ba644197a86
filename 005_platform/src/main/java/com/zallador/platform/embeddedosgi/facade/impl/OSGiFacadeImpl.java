package com.zallador.platform.embeddedosgi.facade.impl;

import com.zallador.platform.embeddedosgi.facade.BundleState;
import com.zallador.platform.embeddedosgi.facade.OSGiFacade;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Service interface implementation with syntactic sugar for common service-related operations.
 */
public class OSGiFacadeImpl implements OSGiFacade {

    /**
     * Lookups go through this bundle's context, not the one passed in, so they see the framework's
     * service registry as the system bundle does.
     */
    private Bundle systemBundle;

    /**
     * We store the system bundle obtained through the given bundle context.
     *
     * @param bc Bundle context used to obtain the system bundle
     */
    public OSGiFacadeImpl(BundleContext bc) {
        // The system bundle always has id 0, so this resolves to the framework's own bundle.
        systemBundle = bc.getBundle(Constants.SYSTEM_BUNDLE_ID);
    }

    /**
     * Looks up an OSGi service in this OSGi framework in a synchronous way.
     *
     * @param serviceType Service type to lookup. Cannot be null if the service filter is null or empty.
     * @param serviceFilter Service filter, in LDAP format. Cannot be null or empty if the service type is null.
     * @param timeout Timeout to wait for the service if it is not available yet. Cannot be <= 0.
     * @return instance of the service when it is available or null if it the timeout expired.
     * @throws InterruptedException InterruptedException if the thread is interrupted while waiting for the service.
     * @throws java.lang.IllegalArgumentException if the timeout or the filter is invalid
     * @throws java.lang.IllegalStateException if the platform is not running.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public <T> T lookupService(Class<T> serviceType, String serviceFilter, long timeout) throws InterruptedException {
        // ServiceTracker.waitForService treats 0 as "wait forever" and rejects negatives, so both
        // are refused here to keep the wait bounded.
        if (timeout <= 0) {
            throw new IllegalArgumentException("The timeout must be > 0");
        }

        // Checked before creating the tracker, because the system bundle's context is only
        // available while the framework is running.
        Filter flt = resolveFilter(serviceType, serviceFilter);

        ServiceTracker<T, T> tracker = null;
        try {
            tracker = new ServiceTracker<T, T>(systemBundle.getBundleContext(), flt, null);
            tracker.open();
            // Returns null once the timeout (in milliseconds) passes without a matching service.
            return tracker.waitForService(timeout);
        } finally {
            // The tracker is null only when its constructor threw, so there is nothing to close.
            if (tracker != null) {
                tracker.close();
            }
        }
    }

    /**
     * Looks up OSGi services in this OSGi framework in a synchronous way.
     * It will only obtain the services currently available, it will not wait for services that are not yet registered.
     *
     * @param serviceType Service type to lookup. Cannot be null if the service filter is null or empty.
     * @param serviceFilter Service filter, in LDAP format. Cannot be null or empty if the service type is null.
     * @return list of the currently available services; empty if none could be found.
     * @throws java.lang.IllegalArgumentException if the filter is invalid
     * @throws java.lang.IllegalStateException if the platform is not running.
     */
    @Override
    public <T> List<T> getServices(Class<T> serviceType, String serviceFilter) {
        Filter flt = resolveFilter(serviceType, serviceFilter);
        ServiceTracker<T, T> tracker = null;
        try {
            tracker = new ServiceTracker<T, T>(systemBundle.getBundleContext(), flt, null);
            // With true, services are tracked even when their class is not compatible with the
            // system bundle's class space, unlike the plain open() above.
            tracker.open(true);

            List<T> servicesList = new ArrayList<T>();
            // getServices returns null, not an empty array, when nothing is tracked.
            Object[] services = tracker.getServices();
            if ((services != null) && (services.length > 0)) {
                for (Object osgiService : services) {
                    servicesList.add((T) osgiService);
                }
            }

            return servicesList;
        } finally {
            if (tracker != null) {
                tracker.close();
            }
        }
    }

    /**
     * Get the state of the system bundle.
     *
     * @return Enum object representing the state of the system bundle.
     */
    @Override
    public BundleState getSystemBundleState() {
        return BundleState.valueOf(systemBundle.getState());
    }


    /**
     * Resolves a service filter appropriately taking service name and filter into account.
     * <p/>
     * Summary:
     * <ul>
     * <li>service name is not null AND service filter is null or empty -> filter will be (objectClass=$serviceName)</li>
     * <li>service name is not null AND service filter is not null -> filter will be (&(objectClass=$serviceName)SERVICE_FILTER)</li>
     * <li>service name is null AND service filter is not null -> filter will be SERVICE_FILTER</li>
     * <li>service name is null AND service filter is null -> fault condition</li>
     * </ul>
     *
     * @param serviceType The service type
     * @param serviceFilter The service filter
     * @return The filter to be used to lookup the service
     */
    private Filter resolveFilter(Class<?> serviceType, String serviceFilter) {
        if (systemBundle.getState() != Bundle.ACTIVE) {
            throw new IllegalStateException("Platform is not running");
        }

        if (serviceType == null && (serviceFilter == null || serviceFilter.isEmpty())) {
            throw new IllegalArgumentException("Either type or filter must be present");
        }

        String resolved = null;
        if (serviceType == null) {
            resolved = serviceFilter;
        } else if (serviceFilter == null || serviceFilter.isEmpty()) {
            // Example: String.class gives "(objectClass=java.lang.String)".
            resolved = "(objectClass=" + serviceType.getName() + ")";
        } else {
            // Example: String.class with "(a=1)" gives "(&(objectClass=java.lang.String)(a=1))";
            // the caller's filter must carry its own parentheses.
            resolved = "(&(objectClass=" + serviceType.getName() + ")" + serviceFilter + ")";
        }

        try {
            return FrameworkUtil.createFilter(resolved);
        } catch (InvalidSyntaxException e) {
            // The message shows the caller's filter, not the combined expression.
            throw new IllegalArgumentException("Invalid service filter: " + serviceFilter, e);
        }
    }

}
