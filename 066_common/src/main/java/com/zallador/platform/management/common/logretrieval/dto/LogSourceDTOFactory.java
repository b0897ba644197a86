/*
 * Copies each LogSource property into a new LogSourceDTO through its setters, giving an
 * XML-bindable object that is separate from the source.
 */
package com.zallador.platform.management.common.logretrieval.dto;

import com.zallador.platform.management.common.logretrieval.LogSource;

public class LogSourceDTOFactory
{

  public static LogSourceDTO createLogSource(LogSource logSource)
  {
    LogSourceDTO logSourceDto = new LogSourceDTO();
    logSourceDto.setId(logSource.getId());
    logSourceDto.setAlias(logSource.getAlias());
    logSourceDto.setDisplayName(logSource.getDisplayName());
    // A null date from the source is stored as 0 ms.
    logSourceDto.setLastModifiedDate(logSource.getLastModifiedDate());
    logSourceDto.setSize(logSource.getSize());
    return logSourceDto;
  }
}
