package com.zallador.platform.management.asset.jobs;

import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.tools.RestartRuntimeComponents;
import com.zallador.platform.management.util.LoggerFactory;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * Decides, for one runtime component, between an immediate restart and setting the
 * restart-required flag.
 */
public class RuntimeRestarter {
  private final static Logger LOGGER = LoggerFactory.getSlf4jLogger(RuntimeRestarter.class);

  private final RuntimeComponentEx runtimeComponent;
  private final List<AcdlCompositeAsset> assets;
  private final DeploymentStateService deploymentStateService;
  private final RestartRuntimeComponents restartRuntimeComponents;

  /**
   * Process result of an asset management operation to restart the given runtime component if needed.
   *
   * @param assets                   List of assets of which one can have the {@code restartRuntimes} property.
   * @param runtimeComponent         The runtime component to restart.
   * @param deploymentStateService   State service to set the restart flag.
   * @param restartRuntimeComponents Service to restart the runtime component.
   */
  public RuntimeRestarter(List<AcdlCompositeAsset> assets, RuntimeComponentEx runtimeComponent, DeploymentStateService deploymentStateService,
    RestartRuntimeComponents restartRuntimeComponents) {
    // Read-only view of the caller's list, not a copy.
    this.assets = Collections.unmodifiableList(assets);
    this.runtimeComponent = runtimeComponent;
    this.deploymentStateService = deploymentStateService;
    this.restartRuntimeComponents = restartRuntimeComponents;
  }

  /**
   * Restarts the configured runtime component or sets the {@link DeploymentStateService restart required} flag.
   *
   * @param result the result of an {@link com.zallador.platform.management.asset.spi.AssetManagement} operation
   * @throws PlatformManagerException if something wrong happens during the interaction with the services to
   *                                  restart components.
   */
  public void process(AssetManagementResult result) throws PlatformManagerException {
    LOGGER.debug("Processing restart of runtime {} if its requested.", runtimeComponent.getId());
    // Both the SPI result and the asset check must agree before the component is actually
    // restarted; a restart the SPI asked for but the assets do not enable is only flagged.
    if (result.restartRuntime() && isRuntimeRestartEnabled(assets)) {
      LOGGER.info("Restarting runtime component {}", runtimeComponent.getId());
      // The restart service takes a collection, so the single id is wrapped in a one-element list.
      restartRuntimeComponents.execute(Arrays.asList(runtimeComponent.getId()), true);
      // Cleared after the restart, since the component is now running the changed assets.
      deploymentStateService.setRestartRequired(runtimeComponent.getId(), Boolean.FALSE);
    } else if (result.restartRuntime()) {
      deploymentStateService.setRestartRequired(runtimeComponent.getId(), Boolean.TRUE);
    }
  }

  private boolean isRuntimeRestartEnabled(List<AcdlCompositeAsset> installedAssets) {
    // Stops at the first asset that enables restarts.
    return installedAssets.stream().anyMatch(this::assetRestartEnabled);
  }

  /**
   * Assets without a restartRuntimes property do not count here, unlike the pull job's default.
   */
  private boolean assetRestartEnabled(final AcdlCompositeAsset asset) {
    return asset.getProperties().stream().anyMatch(this::restartPropertyIsTrue);
  }

  private boolean restartPropertyIsTrue(AcdlAssetProperty acdlAssetProperty) {
    // The name must match exactly; any one of the values equal to "true", ignoring case, is
    // enough.
    return acdlAssetProperty.getName().equals("restartRuntimes")
        && acdlAssetProperty.getValues().stream().anyMatch(Boolean.TRUE.toString()::equalsIgnoreCase);
  }
}
