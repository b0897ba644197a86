/*
 * Serves job listing, single-job lookup and job cancellation over HTTP at /jobmanager/jobs. The
 * OSGi component's bind and unbind methods store the job manager service in a static reference,
 * and request handlers read it from there. Read handlers build a JobRetriever and cancellation
 * builds a JobCanceler. Each receives the reference itself, not its current value.
 */
package com.zallador.platform.management.jobmanager.rest;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.remote.core.jobs.JobCanceler;
import com.zallador.platform.management.remote.core.jobs.JobRetriever;

import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.message.XmlHeader;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

// Fills the static job manager reference that every request instance uses.
@Component(service = {})
@Path(value = "/jobmanager/jobs")
public class JobManagerResource {

  @Context
  protected UriInfo uriInfo;
  // Static, so the binding made on the component instance is visible to request instances. Atomic,
  // so unbinding can be conditional.
  private static AtomicReference<JobManagerExService> jobManager = new AtomicReference<JobManagerExService>();

  @GET
  @Produces(value = { "application/xml", "application/json", "text/csv", "text/tab-separated-values" })
  @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/jobs.xsl\"?>")
  public Response getJobs() throws NotFoundResourceException {

    // A null id asks for every job rather than one.
    return new JobRetriever(this, "SPMJBRE0000", uriInfo).prepareJobs(jobManager, null, false);
  }

  @GET
  @Path(value = "{id}")
  @Produces(value = { "application/xml", "application/json", "text/csv", "text/tab-separated-values" })
  @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/jobs.xsl\"?>")
  public Response getJob(@PathParam(value = "id") String id) throws NotFoundResourceException {

    // The path segment is passed unchanged as the job id.
    return new JobRetriever(this, "SPMJBRE0000", uriInfo).prepareJobs(jobManager, id, false);
  }

  @DELETE
  @Path(value = "{id}")
  @Produces(value = { "text/csv", "text/tab-separated-values" })
  @XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/jobs.xsl\"?>")
  public Response cancelJob(@PathParam(value = "id") String id) {

    // Cancellation gets only the service reference and id, not the request's UriInfo.
    return new JobCanceler(jobManager, id).cancel();
  }

  @Reference(unbind = "unsetJobManagerService")
  public void setJobManagerService(JobManagerExService jobManagerService) {

    // Replaces whatever service was bound before.
    JobManagerResource.jobManager.set(jobManagerService);
  }

  public void unsetJobManagerService(JobManagerExService jobManagerService) {

    // Clears only if this exact service is still stored. For example, after binding A, then B,
    // then unbinding A, B stays bound.
    JobManagerResource.jobManager.compareAndSet(jobManagerService, null);
  }

}
