package com.zallador.platform.management.asset;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Common interface for asset management operations
 */
public interface AssetManagementService {

    /**
     * The method is used to create an asset installation job
     * @param runtimeComponentId of the runtime where the os it to be installed
     * @param assets a list representing {@link AcdlCompositeAsset} assets to be installed.
     * @return Job the job for the installation
     * @throws PlatformManagerException
     */
    Job<Void> install(String runtimeComponentId, List<Asset> assets) throws PlatformManagerException;

    /**
     * The method is used to create an asset installation job.
     * Assets are passed as deployer acdl definitions.
     * @param assets the assets to be installed.
     * @param registry the Registry where the assets can be found.
     * @return Job the job for the asset installation.
     * @throws PlatformManagerException
     */
    Job<Void> install(Collection<AcdlCompositeAsset> assets,
            Registry<AcdlCompositeAsset> registry)
        throws PlatformManagerException;

    /**
     * The method is used to create an asset uninstallation job.
     * @param runtimeComponentId runtimeComponentId runtimeComponentId of the runtime from where the os it to be uninstalled
     * @param assets the assets to be uninstalled.
     * @return Job the job for the uninstallation.
     * @throws PlatformManagerException
     */
    Job<Void> uninstall(String runtimeComponentId, List<String> assets) throws PlatformManagerException;

    /**
     * The method is used to create an asset uninstallation job.
     * Assets are passed as deployer acdl definitions.
     * @param assets the assets to be uninstalled.
     * @return Job the job for the asset uninstallation.
     * @throws PlatformManagerException
     */
    Job<Void> uninstall(Collection<AcdlCompositeAsset> assets) throws PlatformManagerException;

    /**
     * The method is used to obtain all available asset ACDLs for all available Registries in the provided {@link RuntimeComponentEx}.
     * @param runtimeComopnent the component from which the assets are suppose to be listed.
     * @return Collection the list of assets.
     * @throws PlatformManagerException
     */
    Collection<AcdlCompositeAsset> list(RuntimeComponentEx runtimeComopnent) throws IOException, PlatformManagerException;
}
