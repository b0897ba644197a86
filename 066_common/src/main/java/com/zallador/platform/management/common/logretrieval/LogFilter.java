package com.zallador.platform.management.common.logretrieval;

import java.util.regex.Pattern;

/**
 * Defines a filter (head or tail operations) on a log, whose scope is to be defined by a reference value (pivot) based on the type of the filter. There are as well constants holding the default
 * pivot of the filters.
 * 
 */
public interface LogFilter
{
  /**
   * The default number of entries of an newly created 'head' <code>LogFilter</code> which doesn't define one otherwise.
   */
  final static Long DEFAULT_HEAD_LOG_ENTRY_NUMBER = 100L;

  /**
   * The default number of entries of an newly created 'tail' <code>LogFilter</code> which doesn't define one otherwise.
   */
  final static Long DEFAULT_TAIL_LOG_ENTRY_NUMBER = DEFAULT_HEAD_LOG_ENTRY_NUMBER;

  /**
   * @return the log filtering method (entry number, entry timestamp).
   * 
   * @see LogFilterType
   */
  LogFilterType getLogFilterType();

  /**
   * @return the numeric pivot of the filter (number of log entries or timestamp, depending on the filtering mechanism used).
   * 
   * @see #getLogFilterType()
   */
  Long getLogFilterPivot();

  /**
   * @return the pattern used for filtering log entries.
   * 
   * @see #getLogFilterType()
   */
  Pattern getLogFilterPattern();
}
