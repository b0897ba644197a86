package com.zallador.platform.management.common.instance;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.Properties;

/**
 * Extended interface providing Platform Manager related instance management functions. 
 * 
 * 
 */
public interface InstanceManagementExService extends InstanceManagementService {
   /**
    * Synchronously create an instance with the given name.
    *
    * @param instName The name of the instance to create.
    * @param properties Optional configuration values of the new instance.
    * Null must be passed if no properties are associated.
    *
    * @throws PlatformManagerException in case of error.
    */
   public void syncCreateInstance(final String instName, final Properties properties) throws PlatformManagerException;
}
