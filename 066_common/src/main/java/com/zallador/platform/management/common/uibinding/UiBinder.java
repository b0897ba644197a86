package com.zallador.platform.management.common.uibinding;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.Map;

/**
 * A binder's result is returned as a plain Object, so each implementation decides its concrete
 * type.
 */
public interface UiBinder {

    /**
     * Load the UI binding file according to the specified properties.
     * 
     * @param properties the binding properties
     * @return the loaded UI binding
     * @throws IOException
     * @throws PlatformManagerException
     */
    Object loadUIBinding(Map<String, String> properties) throws IOException, PlatformManagerException;

}
