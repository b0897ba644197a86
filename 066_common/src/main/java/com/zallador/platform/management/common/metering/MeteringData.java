package com.zallador.platform.management.common.metering;

import java.util.List;

/**
 * Aggregates for one metering period, counted from its start timestamp up to now. The measuring
 * points are spaced by the timer interval. The point list is typed only as a wildcard list.
 */
public interface MeteringData
{

  /**
   * get maximum value for full period since beginning period until current point of time
   * 
   * @return maximum value
   */
  public abstract Long getMaximum();

  /**
   * get minimum value for full period since beginning period until current point of time
   * 
   * @return minimum value
   */
  public abstract Long getMinimum();

  /**
   * get total value for full period since beginning period until current point of time
   * 
   * @return total value
   */
  public abstract Long getTotal();

  /**
   * get number of values for full period since beginning period until actual current point of time
   * 
   * @return number of values
   */
  public abstract Long getNumberOfValues();

  /**
   * get latest value collected in this period
   * 
   * @return latest value
   */
  public abstract Long getLatest();

  /**
   * get timestamp of beginning of this period
   * 
   * @return timestamp
   */
  public abstract Long getTimestamp();

  /**
   * get interval between two measuring points
   * 
   * @return interval
   */
  public abstract Long getTimerInterval();

  /**
   * get the list with measuring points
   * 
   * @return list of measuring points
   */
  public abstract List<? extends MeasuringPoint> getMeasuringPointList();

}
