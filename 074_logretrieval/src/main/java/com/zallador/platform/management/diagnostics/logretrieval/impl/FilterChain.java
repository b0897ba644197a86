/*
 * Decides, line by line, whether a log line passes a LogFilter. A line passes when it falls within
 * the pivot's entry-number window and, if a pattern is set, matches that pattern in full. The
 * pivot's sign selects head mode (positive) or tail mode (negative), and its absolute value bounds
 * how many lines are counted.
 */
package com.zallador.platform.management.diagnostics.logretrieval.impl;

import com.zallador.platform.management.common.logretrieval.LogFilter;
import com.zallador.platform.management.common.logretrieval.LogFilterType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FilterChain {

  private LogFilter logFilter = null;

  FilterChain(LogFilter _logFilter) {
    logFilter = _logFilter;
  }

  boolean isTailMode() {
    return (0 > logFilter.getLogFilterPivot());
  }

  /**
   * The sign is ignored here, so a pivot of -50 ends the read once 50 lines have been counted,
   * exactly as a pivot of 50 does.
   */
  boolean isFilterEndReached(int _lineCount) {
    long pivot = logFilter.getLogFilterPivot();
    return (_lineCount >= Math.abs(pivot));
  }

  boolean applyFilter(String _line, int _lineCount) {
    // An entry-timestamp filter throws UnsupportedOperationException here. For any filter type
    // other than entry number the window test is false, so the line is rejected before the pattern
    // is tried.
    return ((entryNumber(_lineCount) || entryTimestamp()) && matchPattern(_line));
  }

  private boolean entryNumber(int _lineCount) {
    if (logFilter.getLogFilterType() == LogFilterType.ENTRY_NUMBER)
      return (headEntryNumber(_lineCount) || tailEntryNumber(_lineCount));
    return false;
  }

  private boolean headEntryNumber(int _lineCount) {
    long pivot = logFilter.getLogFilterPivot();
    return ((0 < pivot) && (_lineCount < pivot));
  }

  private boolean tailEntryNumber(int _lineCount) {
    long pivot = logFilter.getLogFilterPivot();
    return ((0 > pivot) && (_lineCount < Math.abs(pivot)));
  }

  private boolean entryTimestamp() {
    if (logFilter.getLogFilterType() == LogFilterType.ENTRY_TIMESTAMP)
      throw new UnsupportedOperationException();
    return false;
  }

  private boolean matchPattern(String _line) {
    Pattern pattern = logFilter.getLogFilterPattern();
    if (null != pattern) {
      Matcher matcher = pattern.matcher(_line);
      // matches() requires the whole line to match, not just a substring; a null pattern accepts
      // every line.
      return matcher.matches();
    }
    return true;
  }
}
