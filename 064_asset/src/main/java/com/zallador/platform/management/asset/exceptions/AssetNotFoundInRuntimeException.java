package com.zallador.platform.management.asset.exceptions;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Exception to indicate that selected asset for uninstall is not found in runtime.
 *
 */
public class AssetNotFoundInRuntimeException extends PlatformManagerException {

    private static final long serialVersionUID = 3091581067610197428L;

    public AssetNotFoundInRuntimeException(String assetName, String runtimeComponendId) {
        // Message arguments for SPMSAME0006 go in as asset name, then runtime component id.
        // Swapping them changes the message.
        super("SPMSAME0006", new String[] { assetName, runtimeComponendId }, AssetNotFoundInRuntimeException.class);
    }
}
