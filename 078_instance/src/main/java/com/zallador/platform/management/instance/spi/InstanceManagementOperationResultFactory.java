package com.zallador.platform.management.instance.spi;

import com.zallador.platform.management.instance.impl.InstanceManagementOperationResultImpl;

/**
 * Factory for {@link InstanceManagementOperationResult}.
 */
public final class InstanceManagementOperationResultFactory
{
   private InstanceManagementOperationResultFactory()
   {
      // private constructor
   }

   /**
    * Creates result representing a successful instance management operation.
    * 
    * @param instanceName the instance name
    * @param logAlias the log alias
    */
   public static InstanceManagementOperationResult createOkResult(String instanceName, String logAlias)
   {
      return new InstanceManagementOperationResultImpl(instanceName, logAlias);
   }

   /**
    * Creates result representing a failed instance management operation.
    * 
    * @param instanceName the instance name
    * @param logAlias the log alias
    */
   public static InstanceManagementOperationResult createFailResult(String instanceName, String logAlias)
   {
      return new InstanceManagementOperationResultImpl(instanceName, logAlias);
   }
}
