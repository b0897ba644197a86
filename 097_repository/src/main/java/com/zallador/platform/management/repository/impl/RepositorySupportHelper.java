/*
 * Chooses the RepositorySupport implementation for a repository from its location URI, type and
 * content kind, and sets the repository's initial state. Locations with an http-like scheme get a
 * remote support, image repositories or locations that are existing files get an image support,
 * and everything else gets a local mirror. Within each group, a content of "fix" selects the fix
 * variant. Remote fix repositories also need a descriptor, which is matched against the predefined
 * fix hosts before falling back to the location's URL.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.api.repo.FixRepoHost;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryState;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Collection;

public class RepositorySupportHelper {
  private static final String INVALID_LOCATION2 = "SPMREPE0099";
  private static final String REMOTE_FIX_REPOSITORY = "Remote Fix Repository";
  private RepositoryServiceEx repoSvc;

  public RepositorySupportHelper(RepositoryServiceEx repoSvc) {
    this.repoSvc = repoSvc;
  }

  /**
   * The state is reset to NOT_DEFINED first, and of the branches here only the mirror one changes
   * it. Checks run in order, so an http or https location is treated as remote even when the type
   * is IMAGE.
   */
  RepositorySupport assignRepositorySupport(RepositoryDTO repo, Path defaultRepoLocation)
      throws PlatformManagerException, IOException {
    URI location = repo.getLocation();
    File path = new File(location.getPath());
    String scheme = location.getScheme();

    repo.setState(RepositoryState.NOT_DEFINED);

    // startsWith accepts both http and https schemes.
    if (scheme != null && scheme.startsWith("http")) {
      return assignRemoteRepositorySupport(repo, path);
    } else if (repo.getType() == RepositoryType.IMAGE || (path.exists() && path.isFile())) {
      return assignImageRepositorySupport(repo);
    } else {
      return assignMirrorRepositorySupport(repo, defaultRepoLocation);
    }
  }

  private RepositorySupport assignMirrorRepositorySupport(RepositoryDTO repo,
      Path defaultRepoLocation) {
    repo.setState(RepositoryState.NOT_CREATED);
    if ("fix".equals(repo.getContent())) {
      return new LocalFixRepositorySupport(repo, this.repoSvc, defaultRepoLocation);
    } else {
      return new LocalRepositorySupport(repo, this.repoSvc);
    }
  }

  private RepositorySupport assignImageRepositorySupport(RepositoryDTO repo) {
    if ("fix".equals(repo.getContent())) {
      return new FixImageRepositorySupport(repo, this.repoSvc);
    } else {
      return new ImageRepositorySupport(repo, this.repoSvc);
    }
  }

  private RepositorySupport assignRemoteRepositorySupport(RepositoryDTO repo, File path)
      throws PlatformManagerException {
    RepositorySupport repoSupport;
    // Only "product" content can use the .cgi legacy support; any other content, not just "fix",
    // gets the remote fix support.
    if ("product".equals(repo.getContent())) {
      if (path.getName().endsWith(".cgi")) {
        repoSupport = new LegacySandboxSupport(repo, this.repoSvc);
      } else {
        repoSupport = new RemoteRepoSupport(repo, this.repoSvc);
      }
    } else {
      repoSupport = new RemoteFixRepoSupprt(repo, this.getFixRepoDesc(repo), this.repoSvc);
    }
    return repoSupport;
  }

  /**
   * Takes the host and the last path segment, so a path "/a/fixes" gives "fixes", and returns a
   * descriptor for the first predefined host whose server and repository name both match. A path
   * with no '/' is rejected. An unmatched location gets a descriptor built from its URL, with URL
   * conversion errors wrapped in a PlatformManagerException.
   */
  private FixRepoDescRemote getFixRepoDesc(Repository repo) throws PlatformManagerException {
    String server = repo.getLocation().getHost();
    String path = repo.getLocation().getPath();
    int ndx = path.lastIndexOf('/');
    if (ndx == -1) {
      throw new PlatformManagerException(INVALID_LOCATION2, new Object[] {repo.getLocation()},
          repoSvc);
    } else {
      path = path.substring(ndx + 1);
      Collection<FixRepoHost> hosts = FixRepoHost.getAllPreDefinedRepos();

      for (FixRepoHost host : hosts) {
        if (server.equals(host.getServer()) && path.equals(host.getRepo())) {
          return new FixRepoDescRemote(REMOTE_FIX_REPOSITORY, host);
        }
      }

      try {
        return new FixRepoDescRemote(REMOTE_FIX_REPOSITORY, repo.getLocation().toURL());
      } catch (MalformedURLException | URISyntaxException e) {
        throw new PlatformManagerException(e);
      }
    }
  }
}
