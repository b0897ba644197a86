package com.zallador.platform.management.common.metering;

import java.util.List;

/**
 * The IDs of the runtime components that have stored metering data.
 */
public interface MeteringInstances
{

  /**
   * get all stored runtime components identifiers for the metering
   * 
   * @return runtime components
   */
  public abstract List<String> getRuntimeComponentIds();

}
