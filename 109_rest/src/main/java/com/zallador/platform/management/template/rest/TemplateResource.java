package com.zallador.platform.management.template.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobManagerService;
import com.zallador.platform.management.common.template.TemplateMetadata;
import com.zallador.platform.management.common.template.TemplateOperationResult;
import com.zallador.platform.management.common.template.TemplateService;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTO;
import com.zallador.platform.management.common.template.dto.TemplateMetadataDTOFactory;
import com.zallador.platform.management.common.template.dto.TemplateOperationResultDTO;
import com.zallador.platform.management.common.template.dto.TemplateOperationResultDTOFactory;
import com.zallador.platform.management.common.util.AtomLink;
import com.zallador.platform.management.remote.core.hypermedia.Links;
import com.zallador.platform.management.template.TemplateMetadataFactory;
import com.zallador.platform.management.util.FileSystemTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.message.XmlHeader;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Web resource for template operations.
 */
// The DS instance only fills the static service references; Jersey creates the instances that serve requests.
@Component(service = {}, immediate = true)
@Path("/templates")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/tab-separated-values", "text/csv"})
public class TemplateResource
{
  @Context private UriInfo uriInfo;
  @Context private SecurityContext securityContext;
  // Static, so a service set through any instance is seen by every instance of this resource,
  // including those the runtime creates per request. Until the setter runs, get() returns null and
  // every endpoint fails.
  private static AtomicReference<TemplateService> tmplService = new AtomicReference<TemplateService>();
  private static AtomicReference<JobManagerService> jobManagerService = new AtomicReference<JobManagerService>();

  /**
   * Creates a template according to the data in the provided metadata object.
   * @param templateMetadataDto Template data object
   * @return a link to the resource representing the template creation job
   * @throws PlatformManagerException If an exception occurs during the template creation
   */
  @POST
  @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
  public Response createTemplate(TemplateMetadataDTO templateMetadataDto) throws PlatformManagerException
  {
    Principal userPrincipal = securityContext.getUserPrincipal();
    // The caller's principal and the current time are recorded on the new template. The apply
    // endpoint uses the overload without them.
    TemplateMetadata templateMetadata = TemplateMetadataFactory.createDomainObject(templateMetadataDto, userPrincipal, new Date());
    TemplateOperationResult createTemplate = tmplService.get().createTemplate(templateMetadata);
    return createResponse(createTemplate);
  }

  /**
   * Creates a snapshot template with the provided data.
   * @param alias Template alias; a timestamp based alias is generated if not set
   * @param description Template description
   * @param sharedSecret Optional shared secret passed on to the snapshot template metadata
   * @return a link to the resource representing the snapshot creation job
   * @throws PlatformManagerException If an exception occurs during the template creation
   */
  @POST
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response createTemplate(@FormParam("alias") String alias,
                                 @FormParam("description") @DefaultValue("Snapshot template") String description,
                                 @FormParam("sharedSecret") String sharedSecret) throws PlatformManagerException
  {
    // Without an alias, one is made from the current millis, e.g. "snapshot-1234". Two requests in
    // the same millisecond get the same alias. The description default applies only when the form
    // field is absent.
    TemplateMetadata templateMetadata = TemplateMetadataFactory.createSnapshotTemplateMetadata(
        alias != null ? alias : "snapshot-" + System.currentTimeMillis(),
        description, securityContext.getUserPrincipal(), new Date(), sharedSecret);

    return createResponse(tmplService.get().createTemplate(templateMetadata));
  }

  /**
   * Retrieves a collection of all templates available in the platform.
   * @return a collection of templates available
   */
  @GET  @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/templates.xsl\"?>")
  public Collection<TemplateMetadataDTO> retrieveTemplates()
  {
    Collection<TemplateMetadata> retrieveTemplatesMetadata = tmplService.get().retrieveTemplatesMetadata();
    // Presized to the number of templates. The order follows the service's collection.
    Collection<TemplateMetadataDTO> templatesMetadataDtos = new ArrayList<TemplateMetadataDTO>(retrieveTemplatesMetadata.size());

    for (TemplateMetadata templateMetadata: retrieveTemplatesMetadata) {
      TemplateMetadataDTO templateMetadataDTO = TemplateMetadataDTOFactory.createTemplateTransferObject(templateMetadata);
      templatesMetadataDtos.add(templateMetadataDTO);
    }

    return templatesMetadataDtos;
  }

  /**
   * Applies a template according to the data in the provided metadata object.
   * @param templateAlias Template alias
   * @param templateMetadataDto Additional data for the application of the template
   * @return a link to the resource representing the template application job
   * @throws PlatformManagerException If an exception occurs during the template application
   */
  @POST
  @Path("/apply/{templateAlias}")
  @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
  public Response applyTemplate(@PathParam("templateAlias") String templateAlias, TemplateMetadataDTO templateMetadataDto) throws PlatformManagerException
  {
    TemplateMetadata templateMetadata = TemplateMetadataFactory.createDomainObject(templateMetadataDto);
    return createResponse(tmplService.get().applyTemplate(templateAlias, templateMetadata));
  }

  /**
   * Exports a template as a file to be downloaded by the client.
   * @param templateAlias Alias of the template to export
   * @return a file stream
   * @throws PlatformManagerException if the template cannot be exported
   * @throws IOException if an I/O error occurs
   */
  @GET
  @Path("/export/{templateAlias}")
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  public Response exportTemplate(@PathParam("templateAlias") String templateAlias) throws PlatformManagerException, IOException {
    final File downloadTemplate = tmplService.get().exportTemplate(templateAlias);
    // The file is resolved before the response is built, so an export failure surfaces before any
    // headers are sent. The copy itself happens later, when the runtime writes the entity.
    StreamingOutput fileStream = new StreamingOutput() {
      @Override
      public void write(OutputStream output) throws IOException, WebApplicationException {
      FileSystemTools.writeFileToOutputStream(downloadTemplate, output);
      }
    };
    return Response
      .ok(fileStream, MediaType.APPLICATION_OCTET_STREAM)
      .header("Content-Disposition", String.format("attachment; filename=%s", downloadTemplate.getName()))
      .build();
  }

  // Returns void, so a successful import answers 204 No Content.
  @POST
  @Path("/import")
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  public void importTemplate(File template) throws PlatformManagerException, IOException {
    tmplService.get().importTemplate(template);
  }


  // Answers 200 with an empty body once the service call returns without throwing.
  @DELETE
  @Path("/{templateAlias}")
  public Response deleteTemplate(@PathParam("templateAlias") String templateAlias) throws PlatformManagerException, IOException {
    tmplService.get().deleteTemplate(templateAlias);
    return Response.status(Response.Status.OK).build();
  }

  /**
   * Creates Response using job ID.
   * @param result result of template operation
   * @return a response containing the location of the resource representing the job of the operation
   */
  private Response createResponse(TemplateOperationResult result)
  {
    Integer id = result.getJobId();

    UriBuilder ub = uriInfo.getRequestUriBuilder();
    // Clears the request's query string so it is not carried over onto the job URI.
    ub.replaceQuery(null);

    URI uri = ub.replacePath("/spm/jobmanager/jobs/{id}").build(id);

    TemplateOperationResultDTO resultDto = TemplateOperationResultDTOFactory.createTemplateOperationResult(result);

    // The job must already be registered under the returned id when this runs, because its context
    // data is read right away to build the links.
    Job<?> job = jobManagerService.get().getJob(id);
    Map<String, Object> data = job.getContext().getData();
    // The links come from the job's context data, not from the template result.
    Collection<AtomLink> links = Links.createLinks(uriInfo, data, false);
    resultDto.setLinks(links);

    // 202 because the operation continues as a job. The client follows Location or the links to
    // track it.
    return Response.status(Response.Status.ACCEPTED).location(uri).entity(resultDto).build();
  }

  @Reference
  public void setTemplateService(TemplateService templateService)
  {
    tmplService.set(templateService);
  }

  @Reference
  public void setJobManagerService (JobManagerService jobMngrService) {
    jobManagerService.set(jobMngrService);
  }
}
