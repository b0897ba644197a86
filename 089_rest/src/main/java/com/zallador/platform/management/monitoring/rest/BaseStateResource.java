package com.zallador.platform.management.monitoring.rest;

import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.monitoring.spi.BasicMonitoringServiceEx;

import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The service references are static, so every instance and both subclasses (StateResource,
 * StateTreeResource) share one binding. A service bound through any instance is visible to all of
 * them.
 */
@Component(service = {})
public class BaseStateResource {
    private static AtomicReference<BasicMonitoringService> basicMonitoring = new AtomicReference<>();
    private static AtomicReference<BasicMonitoringServiceEx> basicMonitoringEx = new AtomicReference<>();

    /**
     * Getting basic monitoring service
     *
     * @return the bound basic monitoring service
     * @throws IllegalStateException if no service is bound
     */
    public BasicMonitoringService getBasicMonitoringService() {
        // This getter fails with IllegalStateException instead of returning null, so callers can
        // use the result directly.
        if (basicMonitoring.get() != null) {
            return basicMonitoring.get();
        } else {
            throw new IllegalStateException("BasicMonitoringService not present.");
        }
    }

    /**
     * Getting basic monitoring extension service
     *
     * @return the bound basic monitoring extension service
     * @throws IllegalStateException if no service is bound
     */
    public BasicMonitoringServiceEx getBasicMonitoringExService() {
        if (basicMonitoringEx.get() != null) {
            return basicMonitoringEx.get();
        } else {
            throw new IllegalStateException("BasicMonitoringServiceEx not present.");
        }
    }

    /**
     * Sets base monitoring Service
     *
     * @param basicMonitoringService the service to bind
     */
    @Reference
    public void setBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        // A new binding replaces whatever service was bound before, with no comparison.
        basicMonitoring.set(basicMonitoringService);
    }

    /**
     * Unsets base monitoring Service
     *
     * @param basicMonitoringService the service to unbind
     */
    public void unsetBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        // The slot is cleared only if it still holds this exact service. If a newer service was
        // bound before the old one is unbound, the newer one stays.
        basicMonitoring.compareAndSet(basicMonitoringService, null);
    }

    /**
     * Set extended monitoring Service
     *
     * @param service the service to bind
     */
    @Reference
    public void setBasicMonitoringServiceEx(BasicMonitoringServiceEx service) {
        basicMonitoringEx.set(service);
    }

    /**
     * Unset extended monitoring Service
     *
     * @param service the service to unbind
     */
    public void unsetBasicMonitoringServiceEx(BasicMonitoringServiceEx service) {
        // This follows the same rule as the basic service: only the currently bound instance is
        // cleared.
        basicMonitoringEx.compareAndSet(service, null);
    }
}
