/*
 * Declares the same two operations scoped to a component: callers pass the RuntimeComponentEx
 * object itself rather than an instance id.
 */
package com.zallador.platform.management.diagnostics.logretrieval.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogSource;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.util.Collection;

/**
 * Log access that is given the runtime component whose logs are listed and retrieved.
 */
public interface LogAccessProvider
{

  /**
   * Unlike LogAccess.retrieveLog, this also takes a log source id, so the filter is applied to one
   * named source of the component.
   */
  public LogContents retrieveLog(RuntimeComponentEx runtimeComponent, String logSourceId, LogFilter logRequest) throws IOException, PlatformManagerException;


  /**
   * Lists the log sources of the given component.
   */
  public Collection<LogSource> getLogSources(RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException;

}
