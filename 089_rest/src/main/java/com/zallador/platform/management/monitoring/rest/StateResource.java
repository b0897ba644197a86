package com.zallador.platform.management.monitoring.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateContainerDTO;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateDTO;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateDTOFactory;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.message.XmlHeader;

/**
 * Provides some basic information of KPIs on monitoring. This resource can be used to check
 * monitoring KPIs via browser.
 * Resource has one endpoint /state. It basically has further parameter runtimecomponentid so the format would
 * looks like: /state/{runtimecomponentid}, where runtimecomponentid is unique runtime component identifier.
 * If no state is known for a runtime component, a default state with status UNKNOWN is returned.
 * This REST resource support following types of outputs: <i>application/xml</i>,
 * <i>application/json</i>, <i>text/tab-separated-values</i> and <i>text/csv</i>. Above is valid for getting state
 * of specific runtime component. However there is possibility to get them for all installed components.
 */
@Path("/monitoring/state")
public class StateResource extends BaseStateResource {

    /**
     * Returns one specific runtime component based on runtime component id. For example
     * {@code http://localhost:8585/spm/monitoring/state/amqp_default}
     *
     * @param runtimeComponentId unique runtime component identifier
     * @param refresh whether the last known state is refreshed first
     * @return response containing the state
     */
    @GET
    @Path("/{runtimeComponentId}")
    @Produces({"application/xml", "application/json", "text/tab-separated-values", "text/csv"})
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/state.xsl\"?>")
    public Object getBasicMonitoringState(
            @PathParam("runtimeComponentId") String runtimeComponentId,
            @DefaultValue("false") @QueryParam("refresh") boolean refresh)
            throws IOException, PlatformManagerException {
        // The refresh runs before the read, so the returned state reflects it. The extension
        // service is required only when refresh is true. This passes false where StateTreeResource
        // passes true.
        if (refresh) {
            getBasicMonitoringExService().refreshLastKnownState(runtimeComponentId, false);
        }
        BasicMonitoringState basicMonitoringState = getBasicMonitoringService().
                getBasicMonitoringState(runtimeComponentId);
        // A component with no known state is not an error: an UNKNOWN default stamped with the
        // current time is returned with status OK.
        if (basicMonitoringState == null) {
            return getDefaultDTO();
        }
        BasicMonitoringStateDTO basicMonitoringStateDTO = BasicMonitoringStateDTOFactory.
                createBasicMonitoringStateDTO(basicMonitoringState);
        // If the factory yields no DTO, the same UNKNOWN default is returned.
        if (basicMonitoringStateDTO != null) {
            return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, basicMonitoringStateDTO);
        } else {
            return getDefaultDTO();
        }
    }

    /**
     * Retrieves the states of every installed runtime component.
     *
     * @param refresh whether the last known states are refreshed first
     * @return Collection container.
     */
    @GET
    @Produces({"application/xml", "application/json", "text/tab-separated-values", "text/csv"})
    @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/states.xsl\"?>")
    public Object getBasicMonitoringState(@DefaultValue("false") @QueryParam("refresh") boolean refresh)
            throws IOException, PlatformManagerException {
        // All last known states are refreshed before the read. The extension service is needed
        // only when refresh is true.
        if (refresh) {
            getBasicMonitoringExService().refreshLastKnownStates();
        }
        BasicMonitoringStateContainer basicMonitoringStates = getBasicMonitoringService().getBasicMonitoringStates();
        Collection<BasicMonitoringStateDTO> dtos = new ArrayList<BasicMonitoringStateDTO>();
        // One DTO is produced per state, in the container's order.
        for (BasicMonitoringState basicMonitoringState : basicMonitoringStates.getBasicMonitoringStates()) {
            BasicMonitoringStateDTO dto = BasicMonitoringStateDTOFactory.createBasicMonitoringStateDTO
                    (basicMonitoringState);
            dtos.add(dto);
        }
        // The list is wrapped in a container DTO, so every media type serializes to a single root.
        BasicMonitoringStateContainerDTO containerDTO = new BasicMonitoringStateContainerDTO();
        containerDTO.setBasicMonitoringStates(dtos);
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, containerDTO);
    }

    /**
     * Used when no state is available: unknown status with current time is returned.
     *
     * @return response containing the default state
     */
    private Object getDefaultDTO() {
        final BasicMonitoringStateDTO basicMonitoringStateDTO = new BasicMonitoringStateDTO();
        // The status is UNKNOWN and the timestamp is the time of this response, not a monitoring
        // time.
        basicMonitoringStateDTO.setRuntimeStatus(RuntimeStatus.UNKNOWN);
        basicMonitoringStateDTO.setTimeStamp(new Date());
        return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, basicMonitoringStateDTO);
    }

}
