package com.zallador.platform.management.asset.exceptions;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Exception to indicate that selected asset for install has different namespace than the asset management spi.
 *
 */
public class DifferentAssetNamespaceException extends PlatformManagerException {

    private static final long serialVersionUID = 8273241740433996328L;

    public DifferentAssetNamespaceException(String assetNamespace, String assetName, String spiNamespace) {
        // Arguments for SPMSAME0007 are asset namespace, asset name, then SPI namespace.
        // Reordering them changes what the message reports.
        super("SPMSAME0007", new String[] { assetNamespace, assetName, spiNamespace }, DifferentAssetNamespaceException.class);
    }
}
