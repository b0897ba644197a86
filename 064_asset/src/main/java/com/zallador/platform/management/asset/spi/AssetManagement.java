package com.zallador.platform.management.asset.spi;

import com.zallador.platform.management.asset.Asset;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface for the management of assets in a runtime component.
 *
 */
public interface AssetManagement
{
    /**
     * The default ignores the streams; only implementations that override this overload act on
     * them.
     */
    default void install(RuntimeComponentEx target, Map<AcdlCompositeAsset, InputStream> assets)
            throws IOException, PlatformManagerException {
        // do nothing
    }

    /**
     * A List argument binds to the more specific List overload below, so this one is reached only
     * through other Collection types.
     */
    default void uninstall(RuntimeComponentEx target, Collection<AcdlCompositeAsset> assets)
            throws IOException, PlatformManagerException {
        // do nothing
    }

    /**
     * Deploys the specified assets in the specified runtime component.
     *
     * @param target component
     * @param assets the assets to deploy
     * @return deployment result
     */
    default AssetManagementResult install(RuntimeComponentEx target, List<Asset> assets)
            throws IOException, PlatformManagerException {
        // do nothing
        return new AssetManagementResult();
    }

    /**
     * Un-deploys the specified assets in the specified runtime component.
     *
     * @param target component
     * @param assets the assets to un-deploy
     * @return undeployment result
     */
    default AssetManagementResult uninstall(RuntimeComponentEx target, List<AcdlCompositeAsset> assets)
            throws IOException, PlatformManagerException {
        // do nothing
        return new AssetManagementResult();
    }

    /**
     * This is the only abstract method, so every implementation must supply a listing even if
     * install and uninstall stay no-ops.
     */
    Collection<AcdlCompositeAsset> list(RuntimeComponentEx target) throws IOException, PlatformManagerException;
}
