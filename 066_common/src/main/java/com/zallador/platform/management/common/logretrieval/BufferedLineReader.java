package com.zallador.platform.management.common.logretrieval;

import java.io.Closeable;
import java.io.IOException;

/**
 * Mimicks the read and close operations of BufferedReader.
 */
public interface BufferedLineReader extends Closeable
{
  /**
   * Operates on a subset of the log, as defined by the corresponding filter.
   * 
   * @return the next line from the current log subset, <code>null</code> if EOF is reached.
   * 
   * @throws IOException
   *           if any low level error occurs during log access.
   */
  String readLine() throws IOException;
}
