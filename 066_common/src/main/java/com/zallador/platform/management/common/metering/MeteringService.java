package com.zallador.platform.management.common.metering;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Entry point for metering, keyed by runtime component ID. Every operation except
 * stopMeteringManager can throw PlatformManagerException. stopMeteringManager declares no checked
 * exception, so callers get no failure signal from it.
 */
public interface MeteringService
{

  /**
   * get the metering instances for all stored runtime components
   * 
   * @return MeteringInstances
   */
  public abstract MeteringInstances getMeteringInstances() throws PlatformManagerException;

  /**
   * get the stored meteringData for runtime component from the metering library
   * 
   * @param runtimeComponentId
   *          of runtime component
   */
  public abstract MeteringDataResult getMeteringDataResult(String runtimeComponentId) throws PlatformManagerException;

  /**
   * stop the metering instance for the runtime component
   * 
   * @param runtimeComponentId
   *          of runtime component
   */
  public abstract void stopMeteringManager(String runtimeComponentId);

  /**
   * get the stored contract assignment for runtime component from the metering library
   * 
   * @param runtimeComponentId
   *          of runtime component
   * @return the stored contract assignment
   */
  public abstract ContractAssignment getContractAssignment(String runtimeComponentId) throws PlatformManagerException;

  /**
   * set a new contract assignment for runtime component in metering library
   * 
   * @param runtimeComponentId
   *          of runtime component
   */
  public abstract void setContractAssignment(String runtimeComponentId, ContractAssignment contractAssignment) throws PlatformManagerException;

}
