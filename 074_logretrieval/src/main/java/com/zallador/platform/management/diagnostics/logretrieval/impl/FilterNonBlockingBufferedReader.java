/*
 * Wraps the non-blocking line reader so that each readLine returns only lines that pass a
 * FilterChain built from the LogFilter, and returns null once the pivot's line count is reached.
 */
package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.logretrieval.LogFilter;

import java.io.IOException;
import java.nio.charset.Charset;

public class FilterNonBlockingBufferedReader extends NonBlockingBufferedReader {

  private int lineCount = 0;
  private FilterChain filterChain = null;

  public FilterNonBlockingBufferedReader(String _file, LogFilter _logFilter) throws IOException {
    super(_file);
    init(_logFilter);
  }

  public FilterNonBlockingBufferedReader(String _file, Charset _charset, LogFilter _logFilter)
      throws IOException {
    super(_file, _charset);
    init(_logFilter);
  }

  private void init(LogFilter _logFilter) {
    filterChain = new FilterChain(_logFilter);
    long pivot = _logFilter.getLogFilterPivot();
    setStartLine((0 < pivot) ? 0 : pivot);
  }

  @Override
  public String readLine() throws IOException {
    if (filterChain.isFilterEndReached(lineCount)) return null;
    String line = null;
    while (null != (line = super.readLine())) {
      try {
        if (filterChain.applyFilter(line, lineCount))
          return line;
      } finally {
        // Counting in finally means rejected lines, and lines whose filtering throws, still
        // advance the count that bounds the read.
        lineCount++;
      }
    }
    return line;
  }
}
