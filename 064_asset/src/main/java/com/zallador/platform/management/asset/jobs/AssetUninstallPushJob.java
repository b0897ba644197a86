package com.zallador.platform.management.asset.jobs;

import com.zallador.platform.management.asset.spi.AssetManagement;
import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.tools.RestartRuntimeComponents;
import com.zallador.platform.management.util.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Uninstalls a set of assets from a single runtime component.
 */
public class AssetUninstallPushJob implements JobCallable<Void> {
  /**
   * Shared by all instances of this job.
   */
  private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AssetUninstallPushJob.class);

  /**
   * Read-only view of the caller's list, not a copy; the caller's edits stay visible.
   */
  private final List<AcdlCompositeAsset> assetsToUninstall;
  private final AssetManagement assetManagementSpi;
  private final RuntimeComponentEx runtimeComponent;
  private final RuntimeRestarter runtimeRestarter;

  /**
   * Creates an asset uninstall job to uninstall all assets in the given list.
   *
   * @param assets                   Assets to uninstall.
   * @param assetManagementSpi       SPI to be used to uninstall assets.
   * @param runtimeComponent         The runtime component on which assets needs to be uninstalled.
   * @param deploymentStateService   Deployment state service.
   * @param restartRuntimeComponents Restart runtime components.
   */
  public AssetUninstallPushJob(final List<AcdlCompositeAsset> assets, final AssetManagement assetManagementSpi,
    final RuntimeComponentEx runtimeComponent, final DeploymentStateService deploymentStateService,
    final RestartRuntimeComponents restartRuntimeComponents) {
    // The same assets drive both the uninstall call and the restart decision.
    this.assetsToUninstall = Collections.unmodifiableList(assets);
    this.assetManagementSpi = assetManagementSpi;
    this.runtimeComponent = runtimeComponent;
    // Gets the original list; the restarter wraps it in its own read-only view.
    this.runtimeRestarter = new RuntimeRestarter(assets, runtimeComponent, deploymentStateService, restartRuntimeComponents);
  }

  public String getDescription() {
    // Includes the component id, because each job serves exactly one component.
    return String.format("Uninstalling assets on runtime component %s.", runtimeComponent.getId());
  }

  @Override
  public Void call(JobContextEx jobContext) throws PlatformManagerException {
    try {
      // Names are collected only for logging; the SPI receives the full assets.
      List<String> assetNames = assetsToUninstall.stream().map(AcdlCompositeAsset::getName).collect(Collectors.toList());
      LOGGER.info("Uninstalling {} on runtime {}", assetNames, runtimeComponent.getId());
      AssetManagementResult result = assetManagementSpi.uninstall(runtimeComponent, assetsToUninstall);
      LOGGER.info("Uninstallation completed.");
      // Reached only after uninstall succeeds; an IOException skips restart handling entirely.
      runtimeRestarter.process(result);
    } catch (IOException e) {
      // Wrapped so callers handle a single exception type.
      throw new PlatformManagerException(e);
    }
    return null;
  }
}
