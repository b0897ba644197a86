package com.zallador.platform.management.common.metering;

/**
 * One collected sample: a timestamp with its value, both as boxed Long.
 */
public interface MeasuringPoint
{

  /**
   * get the timestamp when the value was collected
   * 
   * @return timestamp
   */
  public abstract Long getTimestamp();

  /**
   * get the value for this measuring point
   * 
   * @return value
   */
  public abstract Long getValue();

}
