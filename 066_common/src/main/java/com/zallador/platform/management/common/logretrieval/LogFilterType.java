package com.zallador.platform.management.common.logretrieval;

/**
 * Defines the log filtering multiple methods (scope types).
 * 
 */
public enum LogFilterType
{
  /**
   * Together with a given {@link LogFilter}, it defines that the filter pivot locates the limit of the log interval being considered based on the count of its entries (to be counted from start or end,
   * based on head or tail operation).
   */
  ENTRY_NUMBER,

  /**
   * Together with a given {@link LogFilter}, it defines that the filter pivot locates the limit of the log interval being considered based on the timestamp (UTC milliseconds) of its entries (to be
   * read from start or end, based on head or tail operation).
   */
  ENTRY_TIMESTAMP
}
