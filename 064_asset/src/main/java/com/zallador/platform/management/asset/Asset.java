package com.zallador.platform.management.asset;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps the {@link AcdlCompositeAsset} and its binary too allow on-demand access
 * therefore not always keeping the binary in memory
 *
 */
public final class Asset {

    private AcdlCompositeAsset acdlCompositeAsset;
    /**
     * Called on every getBinary, so the binary is fetched only when asked for instead of being
     * held by this object.
     */
    private BinarySupplier<InputStream> binarySupplier;

    /**
     * Consturtur that creates the instance.
     *
     * @param acdlCompositeAsset ACDL describing the asset
     * @param binarySupplier
     *            Lambda expression that will be used to retrieve the binary of the asset
     */
    public Asset(AcdlCompositeAsset acdlCompositeAsset, BinarySupplier<InputStream> binarySupplier) {
        this.acdlCompositeAsset = acdlCompositeAsset;
        this.binarySupplier = binarySupplier;
    }

    /**
     * Retrieve the ACDL of the asset.
     */
    public AcdlCompositeAsset getAcdlCompositeAsset() {
        return acdlCompositeAsset;
    }

    /**
     * Set the ACDL of the asset.
     *
     * @param acdlCompositeAsset describing the asset
     */
    public void setAcdlCompositeAsset(AcdlCompositeAsset acdlCompositeAsset) {
        this.acdlCompositeAsset = acdlCompositeAsset;
    }

    /**
     * Retrieve the binary of the asset.
     *
     * @return {@link InputStream} of the asset
     * @throws PlatformManagerException some arbitrary exception
     */
    public InputStream getBinary() throws PlatformManagerException, IOException {
        // Each call goes back to the supplier. Nothing here closes the returned stream, so the
        // caller has to.
        return binarySupplier.getBinaryInputStream();
    }

    /**
     * Alter the supplier of the asset.
     */
    public void setBinarySupplier(BinarySupplier<InputStream> binarySupplier) {
        // Only later getBinary calls use the new supplier. Streams already returned are
        // unaffected.
        this.binarySupplier = binarySupplier;
    }
}
