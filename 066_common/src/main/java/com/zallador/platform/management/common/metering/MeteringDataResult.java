package com.zallador.platform.management.common.metering;

/**
 * The metering results of one runtime component for its current and previous period, with the
 * inherited contract identifiers.
 */
public interface MeteringDataResult extends ContractAssignment
{

  /**
   * get component identifier to identify component in metering library
   * 
   * @return component identifier
   */
  public abstract String getRuntimeComponentId();

  /**
   * get current period of measuring values for this component
   * 
   * @return current period
   */
  public abstract MeteringData getCurrentHour();

  /**
   * get previous period of measuring values for this component
   * 
   * @return previous period
   */
  public abstract MeteringData getPreviousHour();

}
