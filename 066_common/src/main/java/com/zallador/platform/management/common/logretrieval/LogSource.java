package com.zallador.platform.management.common.logretrieval;

import java.util.Date;

/**
 * Parametric information regarding a log itself (such as full size, age), excluding the actual data.
 * 
 */
public interface LogSource
{
  /**
   * @return the identifier of the log (unique within the given runtime component instance domain).
   */
  int getId();

  /**
   * @return the alias, whose scope is global.
   */
  String getAlias();

  /**
   * @return the log displayable name.
   */
  String getDisplayName();

  /**
   * @return the Date when the log was last modified.
   */
  Date getLastModifiedDate();

  /**
   * @return the size of the log (in bytes).
   */
  long getSize();
}
