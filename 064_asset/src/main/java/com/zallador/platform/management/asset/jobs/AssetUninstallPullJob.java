/*
 * Uninstalls assets from runtime components through their asset management SPIs. For each
 * invocation info, call waits until each of the info's components is online, asks the info's SPI
 * to remove the info's assets there, and keeps the result keyed by component. Once all components
 * are done, restartRuntimesIfNeeded receives the results but only logs the component set at debug
 * level. It neither restarts components nor sets restart flags.
 */
package com.zallador.platform.management.asset.jobs;

import com.zallador.platform.management.asset.ComponentStatusChecker;
import com.zallador.platform.management.asset.impl.SpiInvocationInfo;
import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class AssetUninstallPullJob implements JobCallable<Void> {
    private static final Logger logger = LoggerFactory.getSlf4jLogger(AssetUninstallPullJob.class);

    private final Collection<SpiInvocationInfo> spiInvocationInfos;
    private final ComponentStatusChecker componentStatusChecker;

    public AssetUninstallPullJob(final Collection<SpiInvocationInfo> spiInvocationInfos,
                                 final ComponentStatusChecker componentStatusChecker) {
        // Copies the caller's collection, so later changes to it do not affect the job.
        this.spiInvocationInfos = new ArrayList<>(spiInvocationInfos);
        this.componentStatusChecker = componentStatusChecker;
    }

    public String getDescription() {
        return "Undeploying asset(s)";
    }

    @Override
    public Void call(final JobContextEx jobContext) throws PlatformManagerException {
        final Map<RuntimeComponentEx, AssetManagementResult> uninstallResult = new HashMap<>();
        for (final SpiInvocationInfo spiInvocationInfo : spiInvocationInfos) {
            for (final RuntimeComponentEx runtimeComponent : spiInvocationInfo.getRuntimeComponents()) {
                try {
                    componentStatusChecker.waitForComponentOnline(runtimeComponent.getId());
                    final AssetManagementResult result =
                            spiInvocationInfo.getSpi().uninstall(runtimeComponent, spiInvocationInfo.getAssets());
                    // put overwrites, so when two infos name equal components only the last result
                    // is kept.
                    uninstallResult.put(runtimeComponent, result);
                } catch (final IOException e) {
                    // An I/O failure on any component stops the job; the remaining components are
                    // skipped and the result map is never handed on.
                    throw new PlatformManagerException(e);
                }
            }
        }
        restartRuntimesIfNeeded(uninstallResult);
        return null;
    }

    private void restartRuntimesIfNeeded(final Map<RuntimeComponentEx, AssetManagementResult> assetManagementSpiResult) {
        logger.debug("{}", assetManagementSpiResult.keySet());
    }

}
