package com.zallador.platform.management.instance.spi;

/**
 * An instance management operation result.
 */
public interface InstanceManagementOperationResult
{
   /**
    * Gets the instance name.
    */
   String getInstanceName();
   
   /**
    * Gets the log alias.
    */
   String getLogAlias();
}
