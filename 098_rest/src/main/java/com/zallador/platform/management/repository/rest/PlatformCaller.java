/*
 * Collects the OS platforms the repository service supports into an OperatingSystemListDTO for the
 * response.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.OperatingSystem;
import com.zallador.platform.management.common.inventory.dto.OperatingSystemDTO;
import com.zallador.platform.management.common.inventory.dto.OperatingSystemListDTO;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.util.Collection;

public class PlatformCaller extends MethodCaller {

    protected PlatformCaller(RepositoryServiceEx rsvc) {
        super(rsvc);
    }

    @Override
    protected Object call() throws PlatformManagerException {
        Collection<OperatingSystem> osPlatforms = rsvc.getSupportedOSPlatforms();
        OperatingSystemListDTO result = new OperatingSystemListDTO();

        for(OperatingSystem os : osPlatforms) {
            // Each element is cast to OperatingSystemDTO, so every OperatingSystem the service
            // returns must be of that type or a ClassCastException ends the call. An empty
            // collection yields a list DTO with nothing added.
            result.addOSPlatform((OperatingSystemDTO) os);
        }

        return result;
    }
}
