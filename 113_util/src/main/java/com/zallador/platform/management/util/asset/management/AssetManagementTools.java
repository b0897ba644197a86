/*
 * Maps a composite asset's full target namespace to the name of the matching application namespace
 * constant, for use as the prefix of a search key.
 */
package com.zallador.platform.management.util.asset.management;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;

import java.util.Arrays;
import java.util.Optional;

public final class AssetManagementTools {

    private AssetManagementTools() {
        //hide utility const
    }

    private static Optional<AcdlConstants.SAGApplicationNs> getTargetNamespace(AcdlCompositeAsset asset) {
        // Compares each constant's full namespace with the asset's target namespace and keeps the
        // first match in declaration order; no match gives an empty Optional.
        return Arrays.stream(AcdlConstants.SAGApplicationNs.values()).filter(ns -> ns.getFullNs().equals(asset.getTargetNamespace())).findFirst();
    }
    
    public static String getShortTargetNamespace(AcdlCompositeAsset asset) throws PlatformManagerException {
        if (asset == null) {
            throw new IllegalArgumentException("Asset is not specified." );
        }

        Optional<AcdlConstants.SAGApplicationNs>  targetNamespace = getTargetNamespace(asset);
        if (targetNamespace.isPresent()) {
            return targetNamespace.get().name();
        }

        // An unmatched namespace is reported with a message key and the asset name as its only
        // argument.
        throw new PlatformManagerException("SPMSAME0003", new String [] {asset.getName()}, AssetManagementTools.class);
    }

}
