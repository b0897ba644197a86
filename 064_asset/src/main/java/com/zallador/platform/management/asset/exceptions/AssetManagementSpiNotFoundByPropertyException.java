package com.zallador.platform.management.asset.exceptions;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Exception to indicate that there is no installed implementation of the SPI contract provided for a component by the product component.
 *
 */
public class AssetManagementSpiNotFoundByPropertyException extends PlatformManagerException {

    private static final long serialVersionUID = 7549524784363978828L;

    public AssetManagementSpiNotFoundByPropertyException(String propKey, String propValue) {
        // Key and value are passed in this order as message arguments, so message SPMSAME0002 can
        // name the lookup that found no SPI.
        super("SPMSAME0002", new String[] { propKey, propValue }, AssetManagementSpiNotFoundByPropertyException.class);
    }
}
