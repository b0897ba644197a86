/*
 * Starts a provisioning script job: the path of a script file written earlier, a repository id and
 * an artifact type go to the provisioning service, and the single resulting job comes back in a
 * SimpleJobs with links from the request URI.
 */
package com.zallador.platform.management.provisioning.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.dto.SimpleJobs;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.remote.core.hypermedia.Links;

import java.io.IOException;
import java.util.Collections;

import javax.ws.rs.core.UriInfo;

public class ScriptMethodCaller extends MethodCaller<SimpleJobs> {

  private String path;
  private String repoid;
  private String type;
  private UriInfo uriInfo;

  public ScriptMethodCaller(ProvisioningService service, String path,
      String repoid, String type, UriInfo uriInfo) {
    super(service);
    this.path = path;
    this.repoid = repoid;
    this.type = type;
    this.uriInfo = uriInfo;
  }

  @Override
  protected SimpleJobs call() throws PlatformManagerException, IOException {
    // The type is "fix" or "product" as set by the resource that built this caller.
    Job<?> job = psvc.runScript(path, repoid, type);

    SimpleJobs jobs = new SimpleJobs();
    jobs.setJobs(
        Collections.singleton(Links.createJobDtoWithLinks(job, uriInfo, false)));

    return jobs;
  }

}
