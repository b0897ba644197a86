package com.zallador.platform.management.asset;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

@FunctionalInterface
/**
 * The interface is used for checking if the component is online
 */
public interface ComponentStatusChecker {

    /**
     * The return type is void, so failure to come online can only be reported through the declared
     * exceptions.
     */
    void waitForComponentOnline(String componentId) throws PlatformManagerException, IOException;

}
