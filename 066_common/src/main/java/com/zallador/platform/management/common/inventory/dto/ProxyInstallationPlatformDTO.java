/*
 * Adds the host and type of a proxy installation to a platform DTO. Both fields appear only in
 * XML, since they carry no CSV/TSV annotation. Equality and hashing come from PlatformDTO, which
 * does not compare these two fields.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@CsvTsvRootElement
@XmlRootElement(name = "proxyInstallationPlatform")
public class ProxyInstallationPlatformDTO
  extends PlatformDTO
  implements ProxyInstallationPlatform
{
  private static final long serialVersionUID = 5233246298142391936L;
  /**
   * Both proxy fields stay null until their setters run.
   */
  private String installationHost;
  private String installationType;
  
  public void setInstallationHost(String installationHost)
  {
    this.installationHost = installationHost;
  }
  
  public void setInstallationType(String installationType)
  {
    this.installationType = installationType;
  }
  
  @XmlElement
  public String getInstallationHost()
  {
    return this.installationHost;
  }
  
  @XmlElement
  public String getInstallationType()
  {
    return this.installationType;
  }
}
