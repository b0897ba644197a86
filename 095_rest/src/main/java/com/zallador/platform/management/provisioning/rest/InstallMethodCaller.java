/*
 * Runs one install request: the comma-separated artifact, product and language strings become
 * sets, the provisioning service starts an install job against the repository, and the job is
 * returned as a one-element SimpleJobs with links built from the request URI.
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

public class InstallMethodCaller extends MethodCaller<SimpleJobs> {

  private String repoId;
  private String artifacts;
  private String products;
  private String languages;
  private UriInfo uriInfo;

  public InstallMethodCaller(ProvisioningService service, String repoId,
      String artifacts, String products, String languages, UriInfo uriInfo,
      String type) {
    super(service);
    this.repoId = repoId;
    this.artifacts = artifacts;
    this.products = products;
    this.languages = languages;
    this.uriInfo = uriInfo;
  }

  @Override
  protected SimpleJobs call() throws PlatformManagerException, IOException {
    // Any null string parses to an empty set, so a fix install gets no languages and a product
    // install no products.
    Job<?> job = psvc.install(ArgumentParser.toArtifactCollection(artifacts),
        ArgumentParser.toSet(products),
        ArgumentParser.toLanguagesCollection(languages), repoId);

    SimpleJobs jobs = new SimpleJobs();
    jobs.setJobs(
        Collections.singleton(Links.createJobDtoWithLinks(job, uriInfo, false)));

    return jobs;
  }

}
