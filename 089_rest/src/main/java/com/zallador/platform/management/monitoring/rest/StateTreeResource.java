package com.zallador.platform.management.monitoring.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateContainerDTO;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateDTO;
import com.zallador.platform.management.common.monitoring.dto.BasicMonitoringStateDTOFactory;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * REST resource for getting current state of selected runtime component as well as its children.
 * It basically has further parameter runtimecomponentid so the format would looks like: /statetree/{runtimecomponentid},
 * where runtimecomponentid is unique runtime component identifier.
 * This REST resource support following types of outputs: <i>application/xml</i>,
 * <i>application/json</i>, <i>text/tab-separated-values</i> and <i>text/csv</i>
 */
@Path("/monitoring/statetree")
public class StateTreeResource extends BaseStateResource {
    /**
     * Returns the state of selected runtime component and its children for given id. For example
     * {@code http://localhost:8585/spm/monitoring/statetree/amqp_default}
     *
     * @param runtimeComponentId unique runtime component identifier
     * @param refresh whether the last known states are refreshed first
     * @return response containing the states
     */
    @GET
    @Path("/{runtimeComponentId}")
    @Produces({"application/xml", "application/json", "text/tab-separated-values", "text/csv"})
    public Object getBasicMonitoringState(
            @PathParam("runtimeComponentId") String runtimeComponentId,
            @DefaultValue("false") @QueryParam("refresh") boolean refresh)
            throws IOException, PlatformManagerException {
        // The refresh passes true, the flag that StateResource passes as false. It runs before the
        // read so the tree reflects the refreshed states.
        if (refresh) {
            getBasicMonitoringExService().refreshLastKnownState(runtimeComponentId, true);
        }
        // The container holds the selected component and its children. Unlike the single-id
        // endpoint in StateResource, no UNKNOWN default is substituted here.
        BasicMonitoringStateContainer basicMonitoringStates = getBasicMonitoringService().getBasicMonitoringStateIncludingChildren(runtimeComponentId);
        Collection<BasicMonitoringStateDTO> dtos = new ArrayList<BasicMonitoringStateDTO>();
        // One DTO is produced per state, in the order the container returns them.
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
}
