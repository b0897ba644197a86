/*
 * Declares how logs are listed and retrieved when a runtime component instance is named only by
 * its id string. Both operations may fail with I/O or platform-manager exceptions.
 */
package com.zallador.platform.management.diagnostics.logretrieval.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogSource;

import java.io.IOException;
import java.util.Collection;

/**
 * The API every Log-Access has to implement (direct access to underlying data-provider implementation).
 */
public interface LogAccess
{

  /**
   * Returns the log contents of the component instance with this id, as selected by the filter.
   */
  public LogContents retrieveLog(String runtimeComponentInstanceId, LogFilter logRequest) throws IOException, PlatformManagerException;


  /**
   * Lists log sources without any component argument.
   */
  public Collection<LogSource> getLogSources() throws IOException, PlatformManagerException;

}
