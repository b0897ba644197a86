package com.zallador.platform.management.monitoring.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.PluginStateException;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.dto.RuntimeStateDTO;
import com.zallador.platform.management.common.monitoring.dto.RuntimeStateDtoFactory;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.message.XmlHeader;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Provides state of the selected runtime component.
 * Resource has one endpoint /runtimestate. It basically has further parameter runtimecomponentid so the format would
 * looks like: /runtimestate/{runtimecomponentid}, where runtimecomponentid is unique runtime component identifier.
 * This REST resource support following types of outputs: <i>application/xml</i>,
 * <i>application/json</i>, <i>text/tab-separated-values</i> and <i>text/csv</i>.
 */
@Path("/monitoring/runtimestate")
@Component(service = {})
public class RuntimeStateResource {
    /**
     * The static reference is shared by all instances of this resource and is separate from the
     * other resources' references.
     */
    private static AtomicReference<BasicMonitoringService> basicMonitoring = new AtomicReference<>();

    /**
     * Returns the KPIs of the runtime component for the given runtime component id. For example:
     * {@code http://localhost:8585/spm/monitoring/runtimestate/amqp_default}
     *
     * @param runtimeComponentId unique runtime component identifier
     * @return response containing the runtime state
     */

    @GET
    @Path("/{runtimeComponentId}")
    @Produces({"application/xml", "application/json", "text/tab-separated-values", "text/csv"})
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/runtimestate.xsl\"?>")
    public Object getKpi(@PathParam("runtimeComponentId") String runtimeComponentId) throws IOException,
            PlatformManagerException {
        // An unknown id is reported as PluginStateException rather than as an empty response.
        RuntimeState runtimeState = basicMonitoring.get().getRuntimeState(runtimeComponentId);
        if (runtimeState == null) {
            throw new PluginStateException(PluginStateException.Error.PLUGIN_IMPL_NOT_AVAILABLE, runtimeComponentId);
        }
        // The runtime state is converted to a DTO so it can be written in any of the listed media
        // types. The stylesheet header applies to XML output.
        RuntimeStateDTO runtimeStateDto = RuntimeStateDtoFactory.createRuntimeStateDto(runtimeState);
        // A found state always produces an OK response.
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, runtimeStateDto);
    }

    /**
     * Sets base monitoring Service
     *
     * @param basicMonitoringService the service to bind
     */
    @Reference
    public void setBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        // Binding replaces any previously bound service.
        basicMonitoring.set(basicMonitoringService);
    }

    /**
     * Unsets base monitoring Service
     *
     * @param basicMonitoringService the service to unbind
     */
    public void unsetBasicMonitoringService(BasicMonitoringService basicMonitoringService) {
        // The reference is cleared only if it still holds this service, so a newer binding
        // survives the unbind of an older one.
        basicMonitoring.compareAndSet(basicMonitoringService, null);
    }
}
