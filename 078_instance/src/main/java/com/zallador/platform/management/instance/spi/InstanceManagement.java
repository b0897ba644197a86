package com.zallador.platform.management.instance.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * <p>
 * Base interface for all classes implementing instance management logic.
 * </p>
 * 
 */
public interface InstanceManagement
{
   /**
    * Creates {@link Callable} which unites all the logic involved to create new instance given product and instance creation parameters.
    * 
    * @param product Product for which new instance will be created. Cannot be null.
    * @param parameters Instance creation parameters. Cannot be null.
    * @return Creator which will create new instance given product.
    * @throws PlatformManagerException If creator cannot be created.
    */
   Callable<InstanceManagementOperationResult> createInstance(ProductEx product, Properties parameters) throws PlatformManagerException;

   /**
    * Creates {@link Callable} which unites all the logic involved to update existing instance based on the ID of {@link RuntimeComponentEx} and instance
    * creation properties.
    * 
    * @param runtimeComponent Runtime component which fully characterizes the instance. Cannot be null.
    * @param parameters Instance parameters. Cannot be null.
    * @return Updater which will update existing instance based on that information.
    * @throws PlatformManagerException If updater cannot be created.
    */
   Callable<InstanceManagementOperationResult> updateInstance(RuntimeComponentEx runtimeComponent, Properties parameters) throws PlatformManagerException;

   /**
    * Creates {@link Callable} which will delete instance based on the ID of {@link RuntimeComponentEx} passed.
    * 
    * @param runtimeComponent Runtime component which fully characterizes the instance.
    * @return Callable which will delete instance based on that information.
    * @throws PlatformManagerException If deletion routine cannot be created.
    */
   Callable<InstanceManagementOperationResult> deleteInstance(RuntimeComponentEx runtimeComponent) throws PlatformManagerException;

   /**
    * Gets the properties of the instance.
    * 
    * @param runtimeComponent {@link RuntimeComponentEx} which fully characterizes the instance.
    * @return {@link Properties} of the instance.
    * @throws PlatformManagerException If read operation could not be executed.
    */
   Properties getInstanceProperties(RuntimeComponentEx runtimeComponent) throws PlatformManagerException;
}
