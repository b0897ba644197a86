/*
 * Holds a copy of a log source's properties in plain fields so it can be serialized and bound to
 * XML as a logSource element. Values arrive through the setters and leave through the annotated
 * getters. The modification date is kept as epoch milliseconds rather than as a Date object.
 */
package com.zallador.platform.management.common.logretrieval.dto;

import com.zallador.platform.management.common.logretrieval.LogSource;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "logSource")
public class LogSourceDTO implements LogSource, Serializable
{
  private static final long serialVersionUID = 1L;

  private int id;
  private String alias;
  private String displayName;
  /**
   * Epoch milliseconds, where 0 means a null date was passed to the setter.
   */
  private long lastModifiedDate;
  private long size;

  public LogSourceDTO()
  {
  }

  @Override
  @XmlElement
  public int getId()
  {
    return this.id;
  }

  @Override
  @XmlElement
  public String getAlias()
  {
    return this.alias;
  }

  @Override
  @XmlElement
  public String getDisplayName()
  {
    return this.displayName;
  }

  @Override
  @XmlElement
  public Date getLastModifiedDate()
  {
    // Builds a new Date on each call, so callers cannot change this field through the returned
    // object. A null date set earlier comes back as the epoch start (0 ms), not as null.
    return new Date(this.lastModifiedDate);
  }

  @Override
  @XmlElement
  public long getSize()
  {
    return this.size;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public void setLastModifiedDate(Date lastModifiedDate)
  {
    if (null != lastModifiedDate)
    {
      this.lastModifiedDate = lastModifiedDate.getTime();
    }
    else
    {
      this.lastModifiedDate = 0L;
    }
  }

  public void setSize(long size)
  {
    this.size = size;
  }

}
