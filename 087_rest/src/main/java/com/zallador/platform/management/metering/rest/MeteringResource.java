package com.zallador.platform.management.metering.rest;

import com.zallador.platform.management.common.exceptions.MeteringInstanceNotFoundException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.metering.MeteringService;
import com.zallador.platform.management.common.metering.dto.ContractAssignmentDTO;
import com.zallador.platform.management.common.metering.dto.ContractAssignmentDTOFactory;
import com.zallador.platform.management.common.metering.dto.MeteringDataResultDTO;
import com.zallador.platform.management.common.metering.dto.MeteringDataResultDTOFactory;
import com.zallador.platform.management.common.metering.dto.MeteringInstancesDTO;
import com.zallador.platform.management.common.metering.dto.MeteringInstancesDTOFactory;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * REST resource for the metering endpoints
 */
@Path("/metering")
@Component(service = {})
public class MeteringResource
{
  /**
   * Static so every resource instance created by the runtime shares the one service bound through
   * setMeteringService; an AtomicReference lets unsetMeteringService compare and clear atomically.
   */
  private static AtomicReference<MeteringService> meteringService = new AtomicReference<MeteringService>();

  private static MeteringService getMeteringService()
  {
    // Holds null before setMeteringService is called and after the matching unsetMeteringService,
    // and callers here dereference the result directly.
    return meteringService.get();
  }

  
  /**
   * Returns all metering instances
   * 
   * @return the metering instances in the requested format
   * @throws PlatformManagerException 
   */
  @GET
  @Path("/instances")
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  public Object getMeteringInstances() throws PlatformManagerException
  {
    final MeteringInstancesDTO meteringInstances =
        MeteringInstancesDTOFactory.createMeteringInstancesDTO(getMeteringService().getMeteringInstances());
    return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, meteringInstances);
  }

  /**
   * Returns metering data by component id
   * 
   * @param runtimeComponentId The component id to filter by
   * @return the metering data in the requested format
   * @throws MeteringInstanceNotFoundException 
   * @throws PlatformManagerException 
   */
  @GET
  @Path("/data/{runtimeComponentId}")
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  public Object getMeteringDataResult(@PathParam("runtimeComponentId") String runtimeComponentId) throws PlatformManagerException
  {
    final MeteringDataResultDTO meteringDataResult =
        MeteringDataResultDTOFactory.createMeteringDataResultDTO(getMeteringService().getMeteringDataResult(
            runtimeComponentId));
    // A null DTO is reported as not found; the thrown exception is turned into a 404 response by
    // MeteringInstanceNotFoundExceptionMapper.
    if (meteringDataResult == null)
      throw new MeteringInstanceNotFoundException("SPMSMRE0000", new String[] { runtimeComponentId }, this);
    return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, meteringDataResult);
  }

  /**
   * Returns the contract assignment for the runtime component
   * 
   * @param runtimeComponentId The id of the runtime component
   * @return the contract assignment in the requested format
   * @throws PlatformManagerException 
   */
  @GET
  @Path("/contract/assignment/{runtimeComponentId}")
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  public Response getContractAssignment(@PathParam("runtimeComponentId") String runtimeComponentId) throws PlatformManagerException
  {
    // Unlike the data endpoint, no not-found check is made here, so whatever the factory returns
    // is sent with status 200.
    return RemoteTools.setStatusAndBuildResponse(
        Response.Status.OK,
        ContractAssignmentDTOFactory
            .createContractAssignmentDTO(getMeteringService().getContractAssignment(runtimeComponentId)));
  }

  /**
   * Sets the runtime's contract assignment
   * 
   * @param runtimeComponentId The id of the runtime component
   * @param contractAssignment The contract assignment to be set
   * @throws PlatformManagerException 
   */
  @POST
  @Path("/contract/assignment/{runtimeComponentId}")
  @Consumes({ MediaType.APPLICATION_XML })
  public Response setContractAssignment(@PathParam("runtimeComponentId") String runtimeComponentId, ContractAssignmentDTO contractAssignment)
      throws PlatformManagerException
  {
    getMeteringService().setContractAssignment(runtimeComponentId, contractAssignment);
    // Answers 200 with an empty body rather than echoing the stored assignment.
    return Response.status(Status.OK).build();
  }

  @Reference(unbind = "unsetMeteringService")
  public void setMeteringService(MeteringService service)
  {
    meteringService.set(service);
  }

  // Clears the service only if it is still the one currently set
  public void unsetMeteringService(MeteringService service)
  {
    // Clearing by comparison means a late unset for a replaced service leaves a newer service set
    // in between untouched.
    meteringService.compareAndSet(service, null);
  }

}
