package com.zallador.platform.management.monitoring.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.dto.RuntimeStatusDTO;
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
 * Main REST resource for getting runtime status of specific runtime components.
 * Resource has one endpoint /runtimestatus. It basically has further parameter runtimecomponentid so the format would
 * looks like: /runtimestatus/{runtimecomponentid}, where runtimecomponentid is unique runtime component identifier.
 * This REST resource support following types of outputs: <i>application/xml</i>,
 * <i>application/json</i>, <i>text/tab-separated-values</i> and <i>text/csv</i>
 */
@Path("/monitoring/runtimestatus")
@Component(service = {})
public class RuntimeStatusResource {
    /**
     * The static reference is shared by all instances of this resource and is separate from the
     * other resources' references.
     */
    private static AtomicReference<BasicMonitoringService> basicMonitoring = new AtomicReference<>();

    /**
     * Returns the status of the runtime component for the given runtime component id. For example:
     * {@code http://localhost:8585/spm/monitoring/runtimestatus/amqp_default}
     *
     * @param runtimeComponentId unique runtime component identifier
     * @return response containing the runtime status
     */
    @GET
    @Path("/{runtimeComponentId}")
    @Produces({"application/xml", "application/json", "text/tab-separated-values", "text/csv"})
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/runtimestatus.xsl\"?>")
    public Object getRuntimeStatus(@PathParam("runtimeComponentId") String runtimeComponentId)
            throws IOException, PlatformManagerException {
        // The response status is always OK. For a null id, null is passed as the entity.
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, createResult(runtimeComponentId));
    }

    private Object createResult(String runtimeComponentId) throws IOException, PlatformManagerException {
        // The service is consulted only for a non-null id.
        if (runtimeComponentId != null) {
            RuntimeStatusDTO dto = new RuntimeStatusDTO();
            // A new DTO is built on each call and holds only the status the service reports.
            dto.setRuntimeStatus(getBasicMonitoringService().getRuntimeStatus(runtimeComponentId));
            return dto;
        }
        return null;
    }

    private BasicMonitoringService getBasicMonitoringService() {
        // An unbound service is reported as a plain RuntimeException, not as IllegalStateException
        // as in the other resources.
        if (basicMonitoring.get() == null) {
            throw new RuntimeException("BasicMonitoringService is not set!");
        }
        return basicMonitoring.get();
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
        // The reference is cleared only if it still holds this service.
        basicMonitoring.compareAndSet(basicMonitoringService, null);
    }
}
