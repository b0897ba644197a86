package com.zallador.platform.management.common.logretrieval;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.Collection;

/**
 * Provides access to the logs (or similar sources) of a runtime component instance.
 */
public interface LogAccessService
{
  /**
   * Returns the identifying properties of the logs contained in the given runtime component instance.
   * 
   * @param runtimeComponentInstaceID
   *          unique ID of the given runtime component instance.
   * 
   * @return log sources available to be accessed.
   * 
   * @throws IOException
   *           if the underlying active data storage cannot be accessed (it's not a network error)
   * 
   * @throws PlatformManagerException
   *           if the underlying active data storage is inoperative or unusable.
   */
  Collection<LogSource> getLogSources(String runtimeComponentInstaceID) throws IOException, PlatformManagerException;

  /**
   * Examines the contents of one of the logs in a given runtime component instance.
   * 
   * @param runtimeComponentInstaceID
   *          unique ID of the given runtime component instance.
   * 
   * @param alias
   *          log identifier, allowing it to be uniquely located in the given runtime component instance.
   * 
   * @param filter
   *          log filter (defines the contents to be accessed). If no filter is provided, the whole log is returned.
   * 
   * @return contents of the requested log.
   * 
   * @throws IOException
   *           if the underlying active data storage cannot be accessed (it's not a network error)
   * 
   * @throws PlatformManagerException
   *           if the underlying active data storage is inoperative or unusable.
   */
  LogContents retrieveLog(String runtimeComponentInstaceID, String alias, LogFilter filter) throws IOException, PlatformManagerException;
}
