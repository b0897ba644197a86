/*
 * Wraps LogSourceDTO objects under a logAccess XML root, writing them as logSource elements inside
 * a logSources wrapper.
 */
package com.zallador.platform.management.common.logretrieval.dto;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "logAccess")
public class LogSourceListDTO
{
  private Collection<LogSourceDTO> logSources;

  public LogSourceListDTO()
  {
  }

  @XmlElementWrapper(name = "logSources")
  @XmlElement(name = "logSource")
  public Collection<LogSourceDTO> getLogSources()
  {
    // Creates the list lazily, so this getter never returns null, even after setLogSources(null),
    // and callers can add to it directly.
    if (null == this.logSources)
    {
      this.logSources = new ArrayList<LogSourceDTO>();
    }
    return this.logSources;
  }

  public void setLogSources(Collection<LogSourceDTO> logSources)
  {
    // Keeps the given collection itself rather than a copy of it.
    this.logSources = logSources;
  }

}
