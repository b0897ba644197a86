package com.zallador.platform.management.common.metering;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

/**
 * Metering for a single runtime component. Setting a contract assignment may fail with
 * PlatformManagerException, while stopping declares no checked exception.
 */
public interface MeteringManager
{
  /**
   * get all measured values collected so far
   * 
   * @return MeteringData
   */
  public abstract MeteringDataResult getMeteringDataResult();

  /**
   * set new contract assignment
   * 
   * @param contractAssignment
   *          the contract assignment to set
   */
  public abstract void setContractAssignment(ContractAssignment contractAssignment) throws PlatformManagerException;

  /**
   * get the runtime component identifier
   * 
   * @return runtime component identifier
   */
  public abstract String getRuntimeComponentId();

  /**
   * stop the metering
   */
  public abstract void stop();

  /**
   * check if metering is initialized
   * 
   * @return true or false
   */
  public abstract boolean isInitialized();

}
