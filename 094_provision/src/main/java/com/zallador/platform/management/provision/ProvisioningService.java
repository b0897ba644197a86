package com.zallador.platform.management.provision;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.InventoryArtifact;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

/**
 * Service for provisioning operations (products and fixes).
 */
public interface ProvisioningService {

  /**
   * Name of property used to point at the SUM installation directory. It is used for provisioning products
   * and fixes.
   */
  public static final String PATH_TO_SUM = "com.zallador.plm.spm.provisioning.pathtosum";

  /**
   * Key of the user id used for downloading fixes.
   */
  public static final String EMPOWER_USERID = "empowerUser";

  /**
   * Key of the password used for downloading fixes.
   */
  public static final String EMPOWER_PWD = "empowerPwd";

  /**
   * Install product or fix.
   *
   * @param artifacts Artifacts to install.
   * @param products Products to install.
   * @param languages Languages to install.
   * @param repoId Repository to install from.
   *
   * @return Job.
   * @throws PlatformManagerException Failed to schedule job.
   * @throws IOException For file system issues.
   */
  Job<?> install(Collection<Artifact> artifacts, Collection<String> products, Collection<Language> languages,
    String repoId) throws IOException, PlatformManagerException;
  
  /**
   * Implementations that don't override this ignore options and run the four-argument install. In
   * that case a set holding AUTO_SUPPORT_PATCH_UNINSTALL has no effect.
   */
  default Job<?> install(Collection<Artifact> artifacts, Collection<String> products, Collection<Language> languages,
                 String repoId, Set<Options>  options) throws IOException, PlatformManagerException {
    return install(artifacts, products, languages, repoId);
  }

  /**
   * Complete reinstall.
   *
   * 1. Stop container 2. Uninstall 3. Install 4. Start container
   *
   * @param productId Product Id of the instance to reinstall; must not be null.
   * @param repositoryName Repository to reinstall to.
   *
   * @return Job.
   * @throws PlatformManagerException Failed to schedule job.
   * @throws IOException For file system issues.
   */
  Job<?> reinstall(String productId, String repositoryName) throws IOException, PlatformManagerException;

  /**
   * Complete reinstall.
   *
   * 1. Stop container 2. Uninstall 3. Install 4. Start container
   *
   * @param productId Product Id of the instance to reinstall; must not be null.
   * @param repositoryName Repository to reinstall to.
   *
   * @throws PlatformManagerException Failed to schedule job.
   * @throws IOException For file system issues.
   */
  void syncReinstall(String productId, String repositoryName) throws IOException, PlatformManagerException;

  /**
   * Run a provisioning script.
   *
   * @param script Path of the provisioning script; must not be null.
   * @param repoId Id of the repository the script installs from, or null.
   * @param type Artifact type of the script, "product" or "fix".
   *
   * @return Job.
   * @throws PlatformManagerException Failed to schedule job.
   * @throws IOException If anything goes wrong during execution.
   */
  Job<?> runScript(String script, String repoId, String type) throws PlatformManagerException, IOException;

  /**
   * Uninstall a product.
   *
   * @param artifacts Artifacts to uninstall; must not be null.
   *
   * @return Job.
   * @throws PlatformManagerException Failed to schedule job.
   * @throws IOException For the file system issues.
   */
  Job<?> uninstall(Collection<InventoryArtifact> artifacts) throws PlatformManagerException, IOException;

  /**
   * Takes installed inventory artifacts and returns repository artifacts for the uninstall. The
   * artifact type, "product" or "fix", is passed through to the implementation.
   */
  Collection<Artifact> getUninstallDependencies(Collection<InventoryArtifact> artifacts, String type) throws PlatformManagerException;
  
  /**
   * Returns the repository artifacts that correspond to the given installed artifacts for an
   * uninstall.
   */
  Collection<Artifact> getUninstallArtifacts(Collection<InventoryArtifact> artifacts) throws PlatformManagerException;
  

  /**
   * Find already installed artifacts that depend on the provided ones.
   *
   * @param artifacts Artifacts to check for dependencies; must not be null.
   *
   * @return Installed dependents for the provided artifacts.
   * @throws PlatformManagerException For system problems or runtime errors.
   */
  Collection<Artifact> getInstalledDependencies(Collection<Artifact> artifacts, String type) throws PlatformManagerException;
}
