/*
 * Installs assets on runtime components through their asset management SPIs, and adds each asset's
 * dependencies that a component does not have yet. For every invocation info and each of its
 * components, call waits until the component is online and lists what the component already has.
 * It then collects the missing dependencies in the info's target namespace, sorts the combined
 * list and hands it to the SPI with binaries fetched lazily. The results per component, and the
 * ids of components whose assets enable restarts, are gathered across the whole loop. Only then
 * are they passed to processRuntimesRestart, which restarts components or marks them as needing a
 * restart.
 */
package com.zallador.platform.management.asset.jobs;

import com.zallador.platform.lar.api.Lar;
import com.zallador.platform.lar.api.LarService;
import com.zallador.platform.lar.api.management.asset.AssetGetBinaryBuilder;
import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.asset.BinarySupplier;
import com.zallador.platform.management.asset.ComponentStatusChecker;
import com.zallador.platform.management.asset.impl.SpiInvocationInfo;
import com.zallador.platform.management.asset.sort.AssetSorter;
import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.lifecycleoperations.tools.RestartRuntimeComponents;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.asset.management.AssetDependencyFinder;
import com.zallador.platform.management.util.asset.management.AssetManagementTools;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * This job installs or deploys assets, together with their not yet installed
 * dependencies, to runtime components.
 */
public class AssetInstallPullJob implements JobCallable<Void> {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(AssetInstallPullJob.class);
	private final DeploymentStateService deploymentStateService;
	private final RestartRuntimeComponents restartRuntimeComponents;
	private final Collection<SpiInvocationInfo> spiInvocationInfos;
	private final ComponentStatusChecker componentStatusChecker;
	private final Registry<AcdlCompositeAsset> assetsRegistry;
	/**
	 * Fallback used when an asset has no restartRuntimes property; its single value "true" makes
	 * such an asset count as enabling a restart.
	 */
	private final AcdlAssetProperty defaultAcdlPropRestartRuntimes;	
	private final LarService larService;

	public AssetInstallPullJob(final Collection<SpiInvocationInfo> spiInvocationInfos,
			final RestartRuntimeComponents restartRuntimeComponents, final DeploymentStateService deploymentStateService,
			final ComponentStatusChecker componentStatusChecker, final Registry<AcdlCompositeAsset> assetsRegistry,
			LarService larService) {
		// Copies the caller's collection so that later changes to it do not alter which invocation
		// infos the job walks; the infos themselves are shared.
		this.spiInvocationInfos = new ArrayList<>(spiInvocationInfos);
		this.restartRuntimeComponents = restartRuntimeComponents;
		this.deploymentStateService = deploymentStateService;
		this.componentStatusChecker = componentStatusChecker;
		this.assetsRegistry = assetsRegistry;
		this.larService = larService;
		defaultAcdlPropRestartRuntimes = new AcdlAssetProperty("restartRuntimes");
		defaultAcdlPropRestartRuntimes.setType("boolean");
		defaultAcdlPropRestartRuntimes.addValue("true");
	}

	public String getDescription() {
		return "Deploying asset(s)";
	}

	@Override
	public Void call(final JobContextEx jobContext) throws PlatformManagerException {
		final Map<RuntimeComponentEx, AssetManagementResult> installResult = new HashMap<>();
		// Holds component ids rather than components, because processRuntimesRestart matches it
		// against the ids of the result map's keys.
		final Set<String> runtimesRestartEnabled = new HashSet<>();
		for (final SpiInvocationInfo spiInvocationInfo : spiInvocationInfos) {
			for (final RuntimeComponentEx runtimeComponent : spiInvocationInfo.getRuntimeComponents()) {
				try {
					// Listing and installing happen only after the component is reported online.
					componentStatusChecker.waitForComponentOnline(runtimeComponent.getId());
					logger.debug("Installing assets for runtimeComonentId {}", runtimeComponent.getId());
					// This component's current contents decide which dependencies are still
					// missing, so the list is taken per component even when one info spans several
					// components.
					final Collection<AcdlCompositeAsset> installedAssets = spiInvocationInfo.getSpi().list(runtimeComponent);
					final Collection<AcdlCompositeAsset> assetsToInstall = spiInvocationInfo.getAssets();
					final AssetDependencyFinder dependencyFinder = new AssetDependencyFinder(assetsToInstall, larService.createAcdlLarBuilder(), assetsRegistry);
					// Dependencies outside the info's target namespace are dropped; the requested
					// assets themselves are not filtered by namespace.
					final List<AcdlCompositeAsset> notInstalledAssetsDependencies = dependencyFinder
							.getNotInstalledAssetsDependencies(installedAssets).stream().filter(a->a.getTargetNamespace().equals(spiInvocationInfo.getTargetNamespace())).collect(Collectors.toList());
					final Collection<AcdlCompositeAsset> allAssetsToInstall = new ArrayList<>();
					allAssetsToInstall.addAll(assetsToInstall);
					allAssetsToInstall.addAll(notInstalledAssetsDependencies);
					// The SPI receives the assets in exactly the order AssetSorter.sort returns.
					final List<AcdlCompositeAsset> sortedAcdlCompositeAssets = AssetSorter.sort(allAssetsToInstall);
					final List<Asset> sortedAssetObjectsToInstall = createSortedAssetObjects(sortedAcdlCompositeAssets);
					// Decided from the full list, dependencies included, so a single dependency
					// without the restartRuntimes property is enough to enable a restart. Once an
					// id is added it stays, even if a later info for the same component has no
					// enabling asset.
					if (isRuntimeRestartEnabled(sortedAssetObjectsToInstall)) {
						runtimesRestartEnabled.add(runtimeComponent.getId());
					}
					final AssetManagementResult result = spiInvocationInfo.getSpi().install(runtimeComponent, sortedAssetObjectsToInstall);
					// Keyed by component; if two invocation infos name equal components, the later
					// result replaces the earlier one unless only the earlier one asks for a restart.
					installResult.merge(runtimeComponent, result, (earlier, later) -> earlier.restartRuntime() ? earlier : later);
				} catch (final IOException e) {
					// An I/O failure on any component ends the job at once. Remaining components
					// are not processed and processRuntimesRestart is not reached, so components
					// already installed are neither restarted nor flagged.
					throw new PlatformManagerException(e);
				}
			}
		}

		// Runs once after every component has been installed, so restarts happen together after
		// all installs and never between them.
		processRuntimesRestart(installResult, runtimesRestartEnabled);

		return null;
	}
	
	private List<Asset> createSortedAssetObjects(List<AcdlCompositeAsset> sortedAcdlCompositeAssets) throws PlatformManagerException {
		List<Asset> sortedAssetsToInstall = new ArrayList<Asset>(sortedAcdlCompositeAssets.size());
		for (final AcdlCompositeAsset acdlCompositeAsset : sortedAcdlCompositeAssets) {
			BinarySupplier<InputStream> binarySupplier = getAssetBinarySupplier(acdlCompositeAsset);
			sortedAssetsToInstall.add(new Asset(acdlCompositeAsset, binarySupplier));
		}
		return sortedAssetsToInstall;
	}

	/**
	 * Builds the request for the asset's binary, addressed by short target namespace and name, but
	 * does not run it. The returned method reference calls execute only when the supplier is
	 * invoked, so nothing is fetched here.
	 */
	private BinarySupplier<InputStream> getAssetBinarySupplier(final AcdlCompositeAsset asset) throws PlatformManagerException {
		final String shortTargetNamespace = AssetManagementTools.getShortTargetNamespace(asset);
		final Lar<AcdlCompositeAsset> lar = larService.createAcdlLarBuilder();
		final AssetGetBinaryBuilder<AcdlCompositeAsset> streamBuilder = lar.manageAssets(assetsRegistry).getBinary(shortTargetNamespace, asset.getName());
		return streamBuilder::execute;
	}

	private void processRuntimesRestart(final Map<RuntimeComponentEx, AssetManagementResult> assetManagementSpiResult,
			final Set<String> runtimesAutoRestartEnabled) throws PlatformManagerException {
		// Only components whose SPI result asked for a restart are touched in either branch; the
		// rest keep their flag. Each component's own assets decide whether it is restarted.
		/* Restart all runtime components for which the flag is set to true. */
		final Set<String> runtimeComponentIdsToRestart = assetManagementSpiResult.entrySet().stream()
				.filter(e -> e.getValue().restartRuntime())
				.map(e -> (e.getKey().getId()))
				.filter(runtimesAutoRestartEnabled::contains)
				.collect(Collectors.toSet());
		// Called even when the set is empty; all selected ids go to a single call, with true as
		// the second argument.
		restartRuntimeComponents.execute(runtimeComponentIdsToRestart, true);
		runtimeComponentIdsToRestart.forEach(r -> deploymentStateService.setRestartRequired(r, Boolean.FALSE));
		// Example: the results for X and Y both ask for a restart and Z's does not, and only X's
		// assets enable restarts. X is restarted and its flag cleared, Y only gets the flag set to
		// true, and Z is left alone.
		assetManagementSpiResult.entrySet().stream().filter(e -> e.getValue().restartRuntime())
				.map(e -> (e.getKey().getId()))
				.filter(r -> !runtimesAutoRestartEnabled.contains(r))
				.forEach(r -> {
					deploymentStateService.setRestartRequired(r, Boolean.TRUE);
					logger.info("Restart required flag is set to true for runtimeComonentId {}", r);
				});
	}

	private boolean isRuntimeRestartEnabled(final Collection<Asset> assetsToInstall) {
		if (assetsToInstall.isEmpty()) {
			/* Empty assets list. Return false. */
			return false;
		}

		boolean isRuntimeRestartEnabled = false;
		for (final Asset asset : assetsToInstall) {
			final List<AcdlAssetProperty> properties = asset.getAcdlCompositeAsset().getProperties();
			final Optional<AcdlAssetProperty> restartRuntimesOpt = properties.stream()
					.filter(aap -> "restartRuntimes".equals(aap.getName())).findAny();
			// One enabling asset is enough, because the flag is ORed across the assets and never
			// reset. Only the property's first value is read, and it is parsed case-insensitively,
			// so "TRUE" enables and "yes" does not. Example: an asset with restartRuntimes=false
			// and one with no such property give false || true = true.
			isRuntimeRestartEnabled = isRuntimeRestartEnabled
					|| Boolean.parseBoolean(restartRuntimesOpt.orElse(defaultAcdlPropRestartRuntimes).getValues().get(0));
		}

		return isRuntimeRestartEnabled;
	}

}
