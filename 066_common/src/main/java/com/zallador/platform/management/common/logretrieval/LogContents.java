package com.zallador.platform.management.common.logretrieval;

import java.io.IOException;
import java.util.Collection;

/**
 * Allows client components to access log lines as their string representation or to access its contents as-is, using a streaming approach. The streaming approach is recommended for better
 * performance if no further postprocessing is going to be applied to the data.
 */
public interface LogContents
{
  /**
   * @return the whole set of lines contained in the log being accessed, if any.
   */
  Collection<String> getLines();

  /**
   * @return the {@link BufferedLineReader} used for retrieval of the logs contents (as requested through {@link LogAccessService#retrieveLog(String, String, LogFilter)}.
   * 
   * @throws IOException
   *           if any low level error occurs during log access.
   */
  BufferedLineReader getContents() throws IOException;
}
