/*
 * Static helpers for fix uninstallation. They open an uninstall session with default options,
 * match requested artifacts to the fixes that session offers, and pass that selection back to the
 * session for dependency resolution. A separate check rejects requests that name fixes marked as
 * not uninstallable. The session steps use a NullProgressMonitor, so they report no progress.
 */
package com.zallador.platform.management.provision.impl;

import com.zallador.fixinstall.spm.api.FixServiceException;
import com.zallador.fixinstall.spm.api.IFixDependencyResult;
import com.zallador.fixinstall.spm.api.IFixProvisionSession;
import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixUnit;
import com.zallador.fixinstall.spm.api.OperationStatus;
import com.zallador.fixinstall.spm.api.ProvisionOptions;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.repository.util.FixRepoHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;

public final class FixDeprovisionTools {

  private FixDeprovisionTools() {}

  public static IFixProvisionSession createFixProvisionSession(IFixService fixService) throws FixServiceException {
    ProvisionOptions options = new ProvisionOptions();
    return fixService.createUnInstallSession(options);
  }

  /**
   * Queries the session once and then, for each artifact, takes the first matching fix; artifacts
   * with no match are dropped, and the HashSet collapses two artifacts that match the same fix.
   */
  public static Collection<IFixUnit> findInstalledFixesForDeprovision(IFixProvisionSession session, Collection<Artifact> artifacts) {
    OperationStatus<Collection<IFixUnit>> installed = session.retrieveFixesForSelection(new NullProgressMonitor());
    Collection<IFixUnit> fixes = new HashSet<>();
    for (Artifact art : artifacts) {
      IFixUnit fix = findInstalledFixForDeprovision(installed.getData(), art);
      if (fix != null) {
        fixes.add(fix);
      }
    }
    return fixes;
  }

  public static OperationStatus<IFixDependencyResult> resolveSelectedFixes(IFixProvisionSession session, Collection<IFixUnit> installedFixesForDeprovision) {
    return session.resolveSelectedFixes(installedFixesForDeprovision, new NullProgressMonitor());
  }

  /**
   * Throws SPMPROE0050 listing the ids of every requested artifact whose id and version match an
   * installed fix flagged not uninstallable. For example, if "fixA" and "fixB" both match, the
   * message argument is "fixA, fixB". A FixServiceException while listing installed fixes is
   * wrapped.
   */
  public static void validateNotUninstallbleFixes(IFixService fixService, Collection<Artifact> artifacts) throws PlatformManagerException {
    Collection<Artifact> notUninstallableFixes;
    try {
      // Each blocked fix becomes an Artifact built from its internal name, so ids and versions are
      // compared in Artifact form.
      notUninstallableFixes = fixService.getInstalledFixUnits().stream()
          .filter(IFixUnit::isNotUninstallable)
          .map(fix -> new Artifact(fix.getInternalName()))
          .collect(Collectors.toList());
    } catch (FixServiceException e) {
      throw new PlatformManagerException(e);
    }

    Collection<Artifact> requestedNotUninstallableArtifacts = artifacts.stream()
        .filter(getNotUninstallableArtifactPredicate(notUninstallableFixes))
        .collect(Collectors.toList());

    if (!requestedNotUninstallableArtifacts.isEmpty()) {
      String requestedNotUninstallableStr = requestedNotUninstallableArtifacts.stream()
          .map(Artifact::getId)
          .collect(Collectors.joining(", "));
      throw new PlatformManagerException("SPMPROE0050", new String[] {requestedNotUninstallableStr}, FixDeprovisionTools.class);
    }
  }

  private static Predicate<Artifact> getNotUninstallableArtifactPredicate(Collection<Artifact> notUninstallableFixes) {
    return artifact -> notUninstallableFixes.stream()
        .anyMatch(notUninstallableFix -> notUninstallableFix.getId().equals(artifact.getId()) && FixRepoHelper.versionMatch(notUninstallableFix.getVersion(), artifact.getVersion()));
  }

  /**
   * Returns the first fix in iteration order whose id equals the artifact's. A support patch is
   * first tried with versionEquals, third argument true. If that fails, the patch still gets the
   * versionMatch test below, which is the only test for other fixes. Returns null when nothing
   * matches.
   */
  private static IFixUnit findInstalledFixForDeprovision(Collection<IFixUnit> fixes, Artifact art) {
    for (IFixUnit fix : fixes) {
      Artifact afix = new Artifact(fix.getInternalName());
      if (afix.getId().equals(art.getId())) {
        if (FixRepoHelper.isSupportPatch(fix) && FixRepoHelper.versionEquals(afix.getVersion(), art.getVersion(), true)) {
          return fix;
        }
        // match the version for normal fix
        if (FixRepoHelper.versionMatch(afix.getVersion(), art.getVersion())) {
          return fix;
        }
      }
    }
    return null;
  }
}
