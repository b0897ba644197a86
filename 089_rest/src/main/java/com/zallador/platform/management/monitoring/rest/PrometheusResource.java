package com.zallador.platform.management.monitoring.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.PluginStateException;
import com.zallador.platform.management.common.inventory.InventoryService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.util.converters.PrometheusConverter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Provides some basic information of KPIs on monitoring. This resource can be used to check
 * monitoring KPIs via browser.
 * Resource has one endpoint /prometheus. It basically has further parameter runtimecomponentid so the format would
 * looks like: /prometheus/{runtimecomponentid}, where runtimecomponentid is unique runtime component identifier.
 * This resource has support of Prometheus format which is described <a href="https://prometheus.io/docs/practices/naming/">here</a>.
 */
@Path("/monitoring/prometheus")
@Component(service = {})
public class PrometheusResource {
    /**
     * These static references belong to this class alone. Binding a service in BaseStateResource
     * or in another resource does not bind it here.
     */
    private static AtomicReference<BasicMonitoringService> basicMonitoringService = new AtomicReference<>();
    private static AtomicReference<InventoryService> inventoryService = new AtomicReference<>();

    /**
     * Retrieves KPIs from every installed runtime component.
     * Following sample provided:
     * # TYPE amqp.version_info{va_product="AMQP",va_instance="amqp_default",va_type="amqp_resource"} 1
     * sag_um_cumulocity_inbound_column_count{va_product="SUM",va_instance="Cumulocity",va_type="PSP"} 1
     * nmon_cpu_load_15_min{amqp.resource_state="AVAILABLE",va_product="NMON",va_instance="nmon_default",va_type="nmon_resource"} 0.06640625
     *
     * @return KPIs and runtime status of all runtime components in Prometheus format
     */
    @GET
    @Produces("text/plain")
    public String getPrometheus() throws PlatformManagerException, IOException {
        StringBuilder result = new StringBuilder();
        // A null container gives an empty body rather than an error. An unbound service still
        // throws IllegalStateException.
        BasicMonitoringStateContainer basicMonitoringStates = getMonitoringService().getBasicMonitoringStates();
        if (basicMonitoringStates != null) {
            // The body is each component's block joined in the container's iteration order.
            // Components without a runtime state add nothing.
            for (BasicMonitoringState basicMonitoringState : basicMonitoringStates.getBasicMonitoringStates()) {
                result.append(preparePrometheusFormat(basicMonitoringState));
            }
        }
        return result.toString();
    }

    /**
     * Returns the KPIs of one specific runtime component based on runtime component id. For example
     * {@code http://localhost:8585/spm/monitoring/prometheus/amqp_default}
     *
     * @param runtimeComponentId unique runtime component identifier
     * @return KPIs and runtime status of the runtime component in Prometheus format
     */
    @GET
    @Path("/{runtimeComponentId}")
    @Produces("text/plain")
    public String getPrometheus(@PathParam("runtimeComponentId") String runtimeComponentId) throws IOException,
            PlatformManagerException {
        // The runtime state is checked first, so an unknown id ends in PluginStateException. The
        // monitoring state to format is then fetched in a separate service call.
        RuntimeState runtimeState = getMonitoringService().getRuntimeState(runtimeComponentId);
        if (runtimeState == null) {
            throw new PluginStateException(PluginStateException.Error.PLUGIN_IMPL_NOT_AVAILABLE, runtimeComponentId);
        }
        return preparePrometheusFormat(getMonitoringService().getBasicMonitoringState(runtimeComponentId));
    }

    private String preparePrometheusFormat(final BasicMonitoringState basicMonitoringState) throws
            PlatformManagerException {
        final RuntimeState runtimeState = basicMonitoringState == null ? null : basicMonitoringState.getRuntimeState();
        StringBuilder prometheusData = new StringBuilder();
        // With no cached state (none polled yet) or no runtime state, neither KPI lines nor a
        // status line are written and the inventory is not queried, so an empty string is returned.
        if (runtimeState != null) {
            String runtimeComponentId = basicMonitoringState.getRuntimeComponentId();
            // The product id is looked up once per component and reused for every KPI line and for
            // the status line.
            String productId = getInventoryService().getRuntimeComponent(runtimeComponentId).getProductId();
            RuntimeStatus runtimeStatus = basicMonitoringState.getRuntimeStatus();
            // Each KPI becomes one converted entry, labelled with the component id and the product
            // id.
            runtimeState.getKpis().
                    forEach(kpis -> prometheusData.append(PrometheusConverter.convert(runtimeComponentId, productId,
                            kpis.getId(), kpis.getValue())));
            // The runtime status entry is always appended after all KPI entries of the component.
            prometheusData.append(PrometheusConverter
                    .convertRuntimeStatus(runtimeStatus.name(), productId, runtimeComponentId));
        }
        return prometheusData.toString();
    }

    /**
     * Sets base monitoring Service
     *
     * @param basicMonitoringService the service to bind
     */
    @Reference
    public void setBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        this.basicMonitoringService.set(basicMonitoringService);
    }

    /**
     * Unsets base monitoring Service
     *
     * @param basicMonitoringService the service to unbind
     */
    public void unsetBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        // The reference is cleared only if it still holds the service being unbound.
        this.basicMonitoringService.compareAndSet(basicMonitoringService, null);
    }

    /**
     * Set inventory Service
     *
     * @param service the service to bind
     */
    @Reference
    public void setInventoryService(InventoryService service) {
        this.inventoryService.set(service);
    }

    /**
     * Unset inventory Service
     *
     * @param service the service to unbind
     */
    public void unsetInventoryService(InventoryService service) {
        // Same rule as above: a newer inventory service bound in between is kept.
        inventoryService.compareAndSet(service, null);
    }

    /**
     * This fails fast when no monitoring service is bound, so the endpoints never work with a null
     * service.
     */
    private BasicMonitoringService getMonitoringService() {
        BasicMonitoringService basicMonitoringService = this.basicMonitoringService.get();
        if (basicMonitoringService == null) {
            throw new IllegalStateException("BasicMonitoringService not present.");
        }
        return basicMonitoringService;
    }

    /**
     * This fails fast when no inventory service is bound. It is reached only for components that
     * have a runtime state.
     */
    private InventoryService getInventoryService() {
        InventoryService inventoryService = this.inventoryService.get();
        if (inventoryService == null) {
            throw new IllegalStateException("InventoryService not present.");
        }
        return inventoryService;
    }
}
