package com.zallador.platform.management.common.metering;

/**
 * The contract item, metric and metering identifiers that a runtime component's measurements are
 * assigned to.
 */
public interface ContractAssignment
{

  /**
   * get unique identifier for contract metric
   * 
   * @return identifier
   */
  public abstract String getMetric();

  /**
   * get unique identifier for contract metering
   * 
   * @return identifier
   */
  public abstract String getMetering();

  /**
   * get unique identifier for contract item
   * 
   * @return identifier
   */
  public abstract String getContractItemIdentifier();

}
