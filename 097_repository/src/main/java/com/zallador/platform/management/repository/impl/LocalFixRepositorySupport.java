/*
 * Manages a local fix mirror. It derives the mirror's directory, builds the handle that the fix
 * service works with, imports fixes from a source repository as a job, and publishes or withdraws
 * the directory on the web. getRepoLocation derives and caches the directory URI, which
 * getHandler, removeRepository, validate and publish all rely on. getHandler builds a
 * FixRepoDescLocal once and caches it. importArtifacts passes that handle, with the source
 * repository's handler, to a FixMirrorJob started by the job manager. publish and unpublish go
 * through the fix service provider and keep the repository's stored context in step.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;
import com.zallador.fixinstall.spm.api.repo.FixRepoDesc;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescLocal;
import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryState;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * This class contains the methods implementing the Mirror repository creation and management
 *
 */
public class LocalFixRepositorySupport extends BaseFixRepositorySupport {

  private static final String JOB_MANAGER_FIX_MIRROR_GROUP_ID = "FIX-MIRROR";
  private static Logger logger = LoggerFactory.getSlf4jLogger(LocalFixRepositorySupport.class);
  private static final String NO_PUB_SVC = "SPMREPE0093";

  /**
   * Directory compared with the parent folder of the repository's stored location when deriving
   * the mirror's directory.
   */
  private Path defaultRepoLocation;
  /**
   * Cached once derived. It stays null while the parent check fails, so each later call tries
   * again.
   */
  private URI repoLocation;

  public LocalFixRepositorySupport(RepositoryDTO repo, RepositoryServiceEx rs, Path defaultRepoLocation) {
    this.repo = repo;
    this.repoSvc = rs;
    this.defaultRepoLocation = defaultRepoLocation;
  }

  @Override
  public RepositoryType getRepositoryType() {
    return RepositoryType.MIRROR;
  }

  @Override
  public FixRepoDescLocal getHandler(String platform)
      throws PlatformManagerException, IOException {

    if (handler == null) {
      // Only the presence of a fix service is checked here; this error carries literal text rather
      // than a message code.
      IFixService fs = repoSvc.getFixService();
      if (fs == null) {
        throw new PlatformManagerException("No Fix Service available",this);
      }

      URI locaton = getRepoLocation(defaultRepoLocation);
      if (locaton == null) {
        throw new PlatformManagerException("SPMREPE0026",
            new Object[] {repo.getName(), repo.getLocation()}, this);
      }
      // Uses the same FIX-MIRROR group id that importArtifacts later starts the job under.
      handler = new FixRepoDescLocal(JOB_MANAGER_FIX_MIRROR_GROUP_ID, new File(locaton), false);
    }
    return (FixRepoDescLocal) handler;
  }


  @Override
  public void removeRepository(boolean delete) throws PlatformManagerException {
    try {
      URI uri = getRepoLocation(defaultRepoLocation);
      if (uri == null) {
        throw new PlatformManagerException("SPMREPE0026",
            new Object[] {repo.getName(), repo.getLocation()}, this);
      }
      File path = new File(uri);
      // A directory that does not exist is treated as already removed, and the provider is not
      // called.
      if (path.exists()) {
        FixRepoDescLocal fixRepoDesc = getHandler(null);
        IFixServiceProvider fixServiceProvider = getFixServiceProvider();
        fixServiceProvider.removeRepository(fixRepoDesc);
      }
    } catch (FixServiceException | IOException e) {
      throw new PlatformManagerException(e);
    }
  }

  @Override
  public Job<?> importArtifacts(RepositorySupport srcRepo, Collection<Artifact> artifacts,
      boolean includeDeps, RepositoryFilter filter, ProxySelector proxySelector)
          throws PlatformManagerException {
    resolveFilter(filter);
    FixMirrorJob job = null;
    try {
      // The source handler is cast to FixRepoDesc, so a source whose handler is of another type
      // fails with ClassCastException.
      job = new FixMirrorJob(artifacts, (FixRepoDesc) srcRepo.getHandler(null),
          getHandler(null), this.getFixService(), filter, srcRepo.getRepository().getLocation(),
          proxySelector);
    } catch (IOException e) {
      throw new PlatformManagerException(e);
    }
    JobManagerExService jm = repoSvc.getJobSvc();
    // The default mirror timeout constant is parsed as a number of minutes.
    return jm.start(JOB_MANAGER_FIX_MIRROR_GROUP_ID, job,
        Long.parseLong(RepositoryConstants.DEFAULT_MIRROR_TIMEOUT), TimeUnit.MINUTES);
  }

  /**
   * The mirror is placed only when the stored location's parent equals the default location. For
   * example, default /repos with stored location /repos/old and display name Fixes gives
   * /repos/fix-Fixes. Any other parent leaves the result null.
   */
  private URI getRepoLocation(Path defaultLocation) {
    if(repoLocation == null) {
      Path originalRepoParentDir = Paths.get(repo.getLocation()).getParent();
      if(defaultLocation.compareTo(originalRepoParentDir) == 0) {
        String fixRepoFileName = String.format( "%s-%s", "fix", repo.getDisplayName());
        File newRepoLocation = new File(defaultLocation.toFile(), fixRepoFileName);
        repoLocation = newRepoLocation.toURI();
      }
    }
    return repoLocation;
  }

  @Override
  public void validate() throws PlatformManagerException {
    super.validate();
    URI location = null;
    location = getRepoLocation(defaultRepoLocation);

    // The location must be derivable and a file URI; the error names the stored location when
    // derivation failed.
    if (location == null || !"file".equals(location.getScheme())) {
      throw new PlatformManagerException("SPMREPE0026",
          new Object[] {repo.getName(), location == null ? repo.getLocation() : location}, this);
    }

    // A repository that already has a context is published again at that context.
    if (repo.getContext() != null) {
      publish(repo.getContext());
    }
  }


/*
 *  @see
 *  com.zallador.platform.management.repository.impl.BaseFixRepositorySupport#publish(java.
 *  lang.String, java.lang.String, java.util.Collection)
 */
  @Override
  public List<URL> publish(String context, String realm, Collection<String> roles)
      throws PlatformManagerException {
    // Publishing is refused when a context is already stored; the repository must be unpublished
    // first.
    if (repo.getContext() != null) {
      throw new PlatformManagerException("SPMREPE0092",
          new Object[] {repo.getName(), context},
          this);
    }
    return publish(context);
  }

  /**
   * Checks the context, publishes the directory, and turns each published id into a URL. The
   * context and the CREATED state are saved only after every conversion succeeds, so a failure
   * leaves the repository unchanged.
   */
  private List<URL> publish(String context) throws PlatformManagerException {
    validateContext(context);
    IFixServiceProvider fixServiceProvider = getFixServiceProvider();
    List<URL> publishedUrls = new ArrayList<>();
    try {
      URI location = getRepoLocation(defaultRepoLocation);
      List<FixRepoDescRemote> fixRepoDescRemoteList =
          fixServiceProvider.publishWebRepository(context, new File(location));
      for (FixRepoDescRemote fixRepoDescRemote : fixRepoDescRemoteList) {
        URI uri = fixRepoDescRemote.getId();
        logger.info("Published repository at {}.", uri);
        publishedUrls.add(uri.toURL());
      }
      repo.setContext(context);
      repo.setState(RepositoryState.CREATED);

      return publishedUrls;
    } catch (FixServiceException | MalformedURLException e) {
      throw new PlatformManagerException("SPMREPE0091", new Object[] {e.toString()}, e, this);
    }
  }

  private IFixServiceProvider getFixServiceProvider() throws PlatformManagerException {
    IFixServiceProvider fixServiceProvider = repoSvc.getFixServiceProvider();
    if (fixServiceProvider == null) {
      throw new PlatformManagerException(NO_PUB_SVC, this);
    }
    return fixServiceProvider;
  }


  /**
   * Requires a stored context. Context, realm and roles are cleared only after the provider's
   * teardown succeeds; on failure they keep their values.
   */
  @Override
  public void unpublish() throws PlatformManagerException {
    String context = repo.getContext();
    if (context == null) {
      throw new PlatformManagerException("SPMREPE0096",
          new Object[] {repo.getName()},
          this);
    }
    IFixServiceProvider fixServiceProvider = getFixServiceProvider();
    try {
      fixServiceProvider.tearDownRepository(context);
      repo.setContext(null);
      repo.setRealm(null);
      repo.setRoles(null);
    } catch (FixServiceException e) {
      throw new PlatformManagerException("SPMREPE0097", new Object[] {e.toString()}, e, this);
    }
  }


  // the context must start with a slash
  private void validateContext(String context) throws PlatformManagerException {
    // A null context is rejected the same way: "fixes" fails, while "/fixes" passes.
    if (context == null || !context.startsWith("/")) {
      throw new PlatformManagerException("SPMREPE0094", new Object[] {context}, this);
    }
  }

}
