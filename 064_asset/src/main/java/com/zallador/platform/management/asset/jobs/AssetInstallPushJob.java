package com.zallador.platform.management.asset.jobs;

import com.zallador.platform.management.asset.Asset;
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
 * Installs a set of {@link Asset}s on a single runtime component.
 */
public class AssetInstallPushJob implements JobCallable<Void> {

  /**
   * Shared by all instances of this job.
   */
  private static final Logger LOGGER = LoggerFactory.getSlf4jLogger(AssetInstallPushJob.class);

  /**
   * Read-only view, but the caller's list still backs it, so outside edits stay visible.
   */
  private final List<Asset> assetsToInstall;
  private final AssetManagement assetManagement;
  private final RuntimeComponentEx runtimeComponent;
  private final RuntimeRestarter runtimeRestarter;

  /**
   * Creates an asset install job to install all assets in the given list.
   *
   * @param assets                   Assets to install.
   * @param assetManagement          SPI to be used to install assets.
   * @param runtimeComponent         The runtime component on which assets needs to be installed.
   * @param deploymentStateService   Deployment state service.
   * @param restartRuntimeComponents Restart the runtime components.
   */
  public AssetInstallPushJob(final List<Asset> assets, final AssetManagement assetManagement, final RuntimeComponentEx runtimeComponent,
    final DeploymentStateService deploymentStateService, final RestartRuntimeComponents restartRuntimeComponents) {
    // Wraps the given list without copying; the same view feeds the restarter below.
    assetsToInstall = Collections.unmodifiableList(assets);
    this.assetManagement = assetManagement;
    this.runtimeComponent = runtimeComponent;
    // The restarter is built once, from the same assets, and consulted only after the install
    // returns.
    runtimeRestarter = new RuntimeRestarter(getAcdlCompositeAssets(assetsToInstall), runtimeComponent,
      deploymentStateService, restartRuntimeComponents);
  }

  /**
   * Includes the component id, because each job serves exactly one component.
   */
  public String getDescription() {
    return String.format("Installing assets on runtime component %s.", runtimeComponent.getId());
  }

  private static List<AcdlCompositeAsset> getAcdlCompositeAssets(List<Asset> assets) {
    return assets.stream().map(Asset::getAcdlCompositeAsset).collect(Collectors.toList());
  }

  @Override
  public Void call(JobContextEx jobContext) throws PlatformManagerException {
    try {
      // Names are collected only for the log line; the SPI receives the full Asset objects.
      List<String> assetNames = assetsToInstall.stream()
        .map(x -> x.getAcdlCompositeAsset().getName())
        .collect(Collectors.toList());
      LOGGER.info("Installing {} on runtime {}.", assetNames, runtimeComponent.getId());
      AssetManagementResult result = assetManagement.install(runtimeComponent, assetsToInstall);
      LOGGER.info("Installation completed.");
      // Skipped when the SPI throws, so a failed install never triggers restart handling.
      runtimeRestarter.process(result);
    } catch (IOException e) {
      // IOException is wrapped so callers deal with a single exception type.
      throw new PlatformManagerException(e);
    }
    return null;
  }
}
