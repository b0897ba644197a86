package com.zallador.platform.config.watchdog.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service set selector is a convenience mix-in to demand the specific set
 * of {@link ConfigurationStore} or {@link ConfigurationFilter} to load services from.
 */
public abstract class ServiceSetSelector<S> {
    private static final Logger LOG = LoggerFactory.getLogger(ServiceSetSelector.class);
    private final Class<S> serviceType;
    private final String propServicesRequired;

    /**
     * Keyed by identity, so services that are equal by equals stay separate. Values are their
     * service properties.
     */
    private final IdentityHashMap<S, Map<String, Object>> services = new IdentityHashMap<>();
    private Set<String> servicesRequired;
    private ServiceRegistration<?> reg;

    /**
     * @param serviceType  service type to match in requirements
     * @param propRequired a system property, which lists the service PIDs to use
     *                     the example property may look like this:
     *                     <pre>com.zallador.platform.config.filters=pid1,pid2,pid3</pre>
     */
    protected ServiceSetSelector(Class<S> serviceType, String propRequired) {
        this.serviceType = serviceType;
        this.propServicesRequired = propRequired;
    }

    /**
     * Returns the live map; later additions and removals are visible to callers.
     */
    public IdentityHashMap<S, Map<String, Object>> getServices() {
        return services;
    }

    /**
     * Records a bound service together with its properties.
     *
     * @param service service to consider
     * @param props   service properties
     */
    protected void addService(S service, Map<String, Object> props) {
        services.put(service, props);
    }

    @Activate
    public void activate(BundleContext bc) {
        // Splits on commas with surrounding whitespace and drops empty names. Example: "a, b ,,c"
        // gives {a, b, c}. An unset property gives an empty set, which keeps every bound service.
        servicesRequired = Optional.ofNullable(bc.getProperty(propServicesRequired))
                .map(prop -> Arrays.stream(prop.split("\\s*,\\s*"))
                        .filter(s -> !s.isEmpty())
                        .collect(Collectors.toSet()))
                .orElseGet(() -> Collections.emptySet());
        if (servicesRequired == null) {
            LOG.warn("The list of {} services to use is not specified. No configurations will be loaded. " +
                    "Set the system property {}. ", serviceType.getName(), propServicesRequired);
            return;
        }

        // Disable all the services that we are not supposed to provide
        Set<String> servicesPresent = services.values().stream().map(p -> (String) p.get(Constants.SERVICE_PID))
                .collect(Collectors.toSet());

        Set<String> servicesMissing = new HashSet<>(servicesRequired);
        servicesMissing.removeAll(servicesPresent);
        // While any listed pid is unbound, nothing is registered, so components referencing this
        // class stay unsatisfied.
        if (!servicesRequired.isEmpty() && !servicesMissing.isEmpty()) {
            LOG.info("Waiting for {} services: {}", serviceType.getName(), servicesMissing);
            return;
        }

        Set<String> servicesIgnored = servicesRequired.isEmpty() ? new HashSet<>() : new HashSet<>(servicesPresent);
        servicesIgnored.removeAll(servicesRequired);
        if (!servicesIgnored.isEmpty()) {
            LOG.info("Ignoring {} services, since they are not listed in system property {}: {}",
                    serviceType.getName(), propServicesRequired, servicesIgnored);
        }

        // Remove the ignored services
        for (Iterator<Map.Entry<S, Map<String, Object>>> iter = services.entrySet().iterator(); iter.hasNext(); ) {
            // Removes services whose pid is not listed, so getServices returns only the selected
            // ones.
            if (servicesIgnored.contains(iter.next().getValue().get(Constants.SERVICE_PID))) {
                iter.remove();
            }
        }

        // Advertise for other injectors
        Dictionary<String, Object> props = new Hashtable<>();
        // Advertises the selected pids as String[]. The array is empty when every service is used.
        props.put(propServicesRequired, servicesRequired.stream().toArray(String[]::new));
        // Registered under the concrete class name, which is what ConfigurationWatchdog's
        // references resolve against.
        reg = bc.registerService(getClass().getName(), this, props);
    }

    @Deactivate
    public void deactivate() {
        if (reg != null) {
            try {
                reg.unregister();
            } catch (IllegalStateException ex) {
                // Ignore already unregistered
            }
        }
    }
}
