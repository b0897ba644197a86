package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.logretrieval.BufferedLineReader;
import com.zallador.platform.management.common.logretrieval.LogContents;
import com.zallador.platform.management.common.logretrieval.LogFilter;

import java.io.IOException;
import java.util.Collection;

/**
 * Default implementation of {@link LogContents}.
 */

public class LogContentsImpl implements LogContents {
  // The name of the log file.
  private String file = null;
  private LogFilter logFilter = null;

  /**
   * Constructor for LogContentsImpl objects.
   * 
   *@param _file The name of the log file.
   *@param _logFilter The LogFilter to be applied.
   */

  public LogContentsImpl(String _file, LogFilter _logFilter) {
    file = _file;
    logFilter = _logFilter;
  }

  /**
   * Returns the contents of the log.
   * 
   *@see LogContents#getContents()
   */

  public BufferedLineReader getContents() throws IOException {
    BufferedLineReader lineReader = null;
        // logFilter must be non-null. With a pattern, the pivot counts matching lines; without
        // one, it counts lines read.
        if (logFilter.getLogFilterPattern() != null) {
      lineReader = new FilterOccurrencesLineReader(file, logFilter);
    } else {
      lineReader = new FilterNonBlockingBufferedReader(file, logFilter);
    }
    return lineReader;
  }

  /**
   * @see LogContents#getLines()
   */

  public Collection<String> getLines() {
    // Lines are available only through getContents.
    throw new UnsupportedOperationException();
  }
}
