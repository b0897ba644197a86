/*
 * Checks requests against repositories and hands the work to the RepositorySupport that the
 * repository service resolves for an id. Content, language, dependency and readme queries share
 * one pattern: look up the support, adjust the filter, load it for the filter's platforms, query
 * it, then unload in a finally block only if the load succeeded. Import and export check their
 * ids, the target repository and the export path before returning the Job the support creates.
 * Publish and unpublish write the repository configuration back after the support changes it. Each
 * failure detected here is raised as a PlatformManagerException keyed by one of the message codes
 * below.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RepositoryOperations {
  /**
   * Message codes passed to PlatformManagerException; where an argument is given it is the
   * repository id, the repository name or the path involved.
   */
  private static final String NO_SUCH_REPO = "SPMREPE0065";

  private static final String NULL_IMPORT_ARGS = "SPMREPE0066";

  private static final String NO_IMPORT_SRC = "SPMREPE0067";

  private static final String NO_IMPORT_DEST = "SPMREPE0068";

  private static final String IMPORT_REMOTE_DEST = "SPMREPE0070";

  private static final String INCOMPAT_IMPORT_REPOS = "SPMREPE0069";
  
  private static final String SAME_REPO_IMPORT = "SPMREPE0086";
  
  private static final String NULL_EXPORT_PATH = "SPMREPE0078";
  
  private static final String NULL_EXPORT_SRC = "SPMREPE0077";
  
  private static final String ARCHIVE_EXISTS = "SPMREPE0081";
  
  private static final String UNSUPP_EXPORT_ARCHIVE = "SPMREPE0080";
  
  private static final String NO_SUCH_EXPORT_SRC = "SPMREPE0079";

  private static final String NOT_RELATIVE = "SPMREPE0103";
  
  private static final String NULL_ARTIFACT = "SPMREPE0082";
  
  private static final String NO_SUCH_REPO_DEPENDS = "SPMREPE0084";

  private static final String NULL_DEPENDS_REPO = "SPMREPE0083";
  
  private static final String NO_SUCH_REPO_PUBLISH = "SPMREPE0085";
  
  private static final String NO_SUCH_REPO_UNPUBLISH = "SPMREPE0090";

  private static final String NO_SUCH_REPO_README = "SPMREPE0111";
  
  private static final String FAILED_LOAD = "SPMREPE0107";

  /**
   * Source of repository supports, the repository manager and the password manager; set once in
   * the constructor and shared by every operation.
   */
  private RepositoryServiceEx repoSvc;

  public RepositoryOperations(RepositoryServiceEx repoSvc) {
    this.repoSvc = repoSvc;
  }

  /**
   * Treats the argument as a key for the password manager: if a manager exists and holds an entry
   * for it, the stored characters come back as a String, otherwise the argument is returned
   * unchanged, so a missing manager or unknown key is not an error.
   */
  public String decrypt(String password) {
    PasswordManager pm = repoSvc.getPassman();
    if (pm != null) {
      WmSecureString pwd = pm.retrievePassword(password);
      if (pwd != null) {
        return new String(pwd.getChars());
      }
    }

    return password;
  }

  public Collection<Artifact> getContent(String repoId, RepositoryFilter filter)
      throws PlatformManagerException, IOException {
    RepositorySupport rs = repoSvc.getRepositoryManager().getRepositorySupport(repoId);
    validateAndProcessFilterArftifacts(filter, null);
    // The filter must be non-null, as it is dereferenced below once the repository is found.
    if (rs == null) {
      throw new PlatformManagerException(NO_SUCH_REPO, new Object[] {repoId}, this);
    }
    // Unless the filter asks for the latest applicable versions only, image and mirror
    // repositories are queried with all types enabled; the caller's filter object is changed in
    // place.
    if (!filter.filterLatestApplicable()) {
      if (rs.getRepositoryType() == RepositoryType.IMAGE
          || rs.getRepositoryType() == RepositoryType.MIRROR) {
        filter.setAllTypes(true);
      }
    }
    String platform = filter.getPlatformsAsString();
    // loaded stays false if load throws, so the finally block unloads only a support that really
    // loaded.
    boolean loaded = false;
    try {
      loaded = loadRepo(rs, platform);
      return rs.getContent(filter);
    } finally {
      if (loaded) {
        rs.unload(platform);
      }
    }
  }

  public Collection<Language> getLanguages(String repoId, RepositoryFilter filter)
      throws PlatformManagerException, IOException {
    RepositorySupport rs = repoSvc.getRepositoryManager().getRepositorySupport(repoId);
    if (rs == null) {
      throw new PlatformManagerException(NO_SUCH_REPO, new Object[] {repoId}, this);
    }
    // Language queries always enable all types on the caller's filter, whatever the repository
    // type.
    filter.setAllTypes(true);
    String platform = filter.getPlatformsAsString();
    boolean loaded = false;
    try {
      loaded = loadRepo(rs, platform);
      return rs.getLanguages(filter);
    } finally {
      if (loaded) {
        rs.unload(platform);
      }
    }
  }

  /**
   * A false load never returns because handleFailedLoad always throws, so a returned value is
   * always true.
   */
  private boolean loadRepo(RepositorySupport repositorySupport, String platform)
      throws PlatformManagerException, IOException {
    boolean loaded = repositorySupport.load(platform);
    if (!loaded) {
      handleFailedLoad(repositorySupport);
    }
    return loaded;
  }

  /**
   * Always throws; the message argument is the repository's name, not its id.
   */
  private void handleFailedLoad(RepositorySupport rs) throws PlatformManagerException {
    throw new PlatformManagerException(FAILED_LOAD, new Object[] {rs.getRepository().getName()},
        this);
  }

  /**
   * Both ids are required, and a null id fails before any lookup. Checks run in order: source
   * exists, destination exists, the two differ and hold the same content kind, the destination is
   * local, then the filter is widened when specific artifacts are given. The import runs on the
   * destination support, which is handed the source support.
   */
  public Job<?> importArtifacts(String srcRepoId, String destRepoId, Collection<Artifact> artifacts,
      boolean includeDependencies, RepositoryFilter filter, ProxySelector proxySelector)
      throws PlatformManagerException {
    if (srcRepoId != null && destRepoId != null) {
      RepositorySupport destRS, srcRS = null;
      srcRS = getSrcRS(srcRepoId);
      destRS = getDestRS(destRepoId);
      RepositoryDTO srcRepo = srcRS.getRepository();
      RepositoryDTO destRepo = destRS.getRepository();
      validateSrc(srcRepo, destRepo);
      validateDest(destRepo);
      validateAndProcessFilterArftifacts(filter, artifacts);
      return destRS.importArtifacts(srcRS, artifacts, includeDependencies, filter, proxySelector);
    } else {
      throw new PlatformManagerException(NULL_IMPORT_ARGS, this);
    }
  }

  private void validateDest(Repository destRepo) throws PlatformManagerException {
    if (!destRepo.isLocal()) {
      throw new PlatformManagerException(IMPORT_REMOTE_DEST, new Object[] {destRepo.getName()},
          this);
    }
  }

  private void validateSrc(Repository srcRepo, Repository destRepo)
      throws PlatformManagerException {
    // Sameness is decided by equals on the repository objects; after that the content kinds, such
    // as "fix" and "product", must match exactly.
    if (srcRepo.equals(destRepo)) {
      throw new PlatformManagerException(SAME_REPO_IMPORT, this);
    }
    if (!srcRepo.getContent().equals(destRepo.getContent())) {
      throw new PlatformManagerException(INCOMPAT_IMPORT_REPOS, this);
    }
  }

  private RepositorySupport getDestRS(String destRepoId) throws PlatformManagerException {
    RepositorySupport destRS = repoSvc.getRepositorySupport(destRepoId);
    if (destRS == null) {
      throw new PlatformManagerException(NO_IMPORT_DEST, new Object[] {destRepoId}, this);
    }
    return destRS;
  }

  private RepositorySupport getSrcRS(String srcRepoId) throws PlatformManagerException {
    RepositorySupport srcRS = repoSvc.getRepositorySupport(srcRepoId);
    if (srcRS == null) {
      throw new PlatformManagerException(NO_IMPORT_SRC, new Object[] {srcRepoId}, this);
    }
    return srcRS;
  }

  /**
   * All checks come before any file system change: id, location, then the source support, which
   * must exist and must not be an image support. Only then does validateExportFile create missing
   * parent directories. The support receives the resolved path, not the raw location.
   */
  public Job<?> export(String srcRepoId, String location, Collection<Artifact> artifacts,
      RepositoryFilter filter, boolean includeDependencies, ProxySelector proxySelector)
      throws IOException, PlatformManagerException {
    validateExportSrcRepoId(srcRepoId);
    validateExportLocation(location);
    RepositorySupport srcRS = repoSvc.getRepositoryManager().getRepositorySupport(srcRepoId);
    validateExportsrc(srcRepoId, srcRS);
    File f = getFile(location);
    validateExportFile(f);
    validateAndProcessFilterArftifacts(filter, artifacts);
    return srcRS.export(f.getPath(), artifacts, filter, includeDependencies, proxySelector);
  }

  /**
   * Refuses to overwrite an existing archive. A missing parent is created with mkdirs, and a
   * failed mkdirs raises a plain IOException rather than a PlatformManagerException.
   */
  private void validateExportFile(File f) throws PlatformManagerException, IOException {
    if (f.exists()) {
      throw new PlatformManagerException(ARCHIVE_EXISTS, new Object[] {f.getPath()}, this);
    } 
    if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
      throw new IOException("Unable to create directory, " + f.getParent());
    }
  }

  private void validateExportsrc(String srcRepoId, RepositorySupport srcRS)
      throws PlatformManagerException {
    if (srcRS == null) {
      throw new PlatformManagerException(NO_SUCH_EXPORT_SRC, new Object[] {srcRepoId}, this);
    }
    if (srcRS instanceof ImageRepositorySupport) {
      throw new PlatformManagerException(UNSUPP_EXPORT_ARCHIVE, this);
    }
  }

  private void validateExportLocation(String location) throws PlatformManagerException {
    if (location == null) {
      throw new PlatformManagerException(NULL_EXPORT_PATH, this);
    }
    checkIfAbsolute(location, null);
  }

  private void validateExportSrcRepoId(String srcRepoId) throws PlatformManagerException {
    if (srcRepoId == null) {
      throw new PlatformManagerException(NULL_EXPORT_SRC, this);
    }
  }

  /**
   * When a filter is present and the artifact collection is non-empty, the filter is switched to
   * all types in place; a null filter or a null or empty collection leaves it unchanged.
   */
  private void validateAndProcessFilterArftifacts(RepositoryFilter filter,
      Collection<Artifact> artifacts) {
    if (filter != null && (artifacts != null && !artifacts.isEmpty())) {
      filter.setAllTypes(true);
    } 
  }

  /**
   * Only called with a null URI, so the scheme is always "file". An absolute path whose parent
   * directory does not exist is rejected. Relative paths are not checked here.
   */
  private void checkIfAbsolute(String loc, URI location) throws PlatformManagerException {
    String scheme = location == null ? "file" : location.getScheme();
    File f = new File(loc);
    if ("file".equals(scheme) && f.isAbsolute()) {
      // For "/exports/a.zip" the parent "/exports" must exist; a bare root such as "/" has no
      // parent and passes.
      if (f.getParentFile() != null && !f.getParentFile().exists()) {
        throw new PlatformManagerException(NOT_RELATIVE, new Object[] {loc}, this);
      }
    }
  }

  /**
   * Relative locations resolve under the repositories folder of the manager's config dir, so
   * "out.zip" becomes configDir/repositories/out.zip; absolute locations are kept as given.
   */
  private File getFile(String loc) throws IOException {
    File f = new File(loc);
    if (!f.isAbsolute()) {
      f = new File(repoSvc.getRepositoryManager().getConfigDir(), "repositories/" + loc);
    }
    return f;
  }
  
  /**
   * A null artifact is rejected here; otherwise it is wrapped in a one-element list and passed to
   * the collection overload.
   */
  public Collection<Artifact> getDependencies(String repoId, Artifact artifact, 
      RepositoryFilter filter) throws PlatformManagerException, IOException {
    if (artifact == null) {
      throw new PlatformManagerException(NULL_ARTIFACT, this);
    }
    return getDependencies(repoId, Collections.singletonList(artifact), filter);
  }
  
  public Collection<Artifact> getDependencies(String repoId, Collection<Artifact> artifacts, 
      RepositoryFilter filter) throws PlatformManagerException, IOException {
    // A null or empty collection fails with NULL_ARTIFACT before the id is checked. The filter
    // must be non-null, since its platforms are read to load the support. Load and unload follow
    // the same pairing as getContent, written inline instead of through loadRepo.
    if (artifacts != null && !artifacts.isEmpty()) {
      if (repoId == null) {
        throw new PlatformManagerException(NULL_DEPENDS_REPO, this);
      }
      RepositorySupport rs = repoSvc.getRepositoryManager().getRepositorySupport(repoId);
      if (rs == null) {
        throw new PlatformManagerException(NO_SUCH_REPO_DEPENDS, new Object[] {repoId}, this);
      }
      validateAndProcessFilterArftifacts(filter, artifacts);
      String platform = filter.getPlatformsAsString();
      boolean loaded = false;
      try {
        loaded = rs.load(platform);
        if (!loaded) {
          handleFailedLoad(rs);
        }
        return rs.getDependencies(artifacts, filter);
      } finally {
        if (loaded) {
          rs.unload(platform);
        } 
      }
    } else {
      throw new PlatformManagerException(NULL_ARTIFACT, this);
    }
  }
  
  public List<URL> publish(String repoId, String realm, Collection<String> roles)
      throws PlatformManagerException, IOException {
    RepositorySupport rs = repoSvc.getRepositoryManager().getRepositorySupport(repoId);
    if (rs == null) {
      throw new PlatformManagerException(NO_SUCH_REPO_PUBLISH, new Object[] {repoId}, this);
    }
    // The context path is derived from the id. The configuration is written only after publish
    // returns, so a failing publish leaves the stored config untouched.
    List<URL> url = rs.publish(createContext(repoId), realm, roles);
    repoSvc.getRepositoryManager().writeRepoConfig(repoId, rs);
    return url;
  }

  /**
   * Drops as many leading characters as "REPOSITORY-" has (11) and wraps the rest:
   * "REPOSITORY-abc" gives "/abc/repository". The prefix itself is not compared, and an id shorter
   * than 11 characters makes substring throw.
   */
  private String createContext(String repoId) {
    return '/' + repoId.substring("REPOSITORY-".length()) 
        + "/repository";
  }

  public void unpublish(String repoId) throws PlatformManagerException, 
      IOException {
    RepositorySupport rs = repoSvc.getRepositoryManager().getRepositorySupport(repoId);
    if (rs == null) {
      throw new PlatformManagerException(NO_SUCH_REPO_UNPUBLISH, new Object[] {repoId}, this);
    }
    // As with publish, the config is persisted only after the support has changed its state.
    rs.unpublish();
    repoSvc.getRepositoryManager().writeRepoConfig(repoId, rs);
  }

  public String getReadme(String repoId, Artifact artifact) 
      throws PlatformManagerException, IOException {
    RepositorySupport rs = repoSvc.getRepositoryManager().getRepositorySupport(repoId);
    if (rs == null) {
      throw new PlatformManagerException(NO_SUCH_REPO_README, new Object[] {repoId}, this);
    }
    boolean loaded = false;
    try {
      // The readme lookup is not tied to a platform, so null is passed to both load and unload.
      loaded = rs.load(null);
      if (!loaded) {
        handleFailedLoad(rs);
      }
      return rs.getReadme(artifact);
    } finally {
      if (loaded) {
        rs.unload(null);
      } 
    }
  }
}
