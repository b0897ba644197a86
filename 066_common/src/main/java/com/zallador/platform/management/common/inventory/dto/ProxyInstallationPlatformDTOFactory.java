/*
 * Builds ProxyInstallationPlatformDTO objects from loose values, from a Platform plus a host and
 * type, or from an existing ProxyInstallationPlatform. Each path narrows to the first create. That
 * method sets the two proxy fields and then lets PlatformDTOFactory.initialize fill the inherited
 * platform fields on the same object.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.Platform;
import com.zallador.platform.management.common.inventory.ProxyInstallationPlatform;

import java.util.Set;

public class ProxyInstallationPlatformDTOFactory
{
  public static ProxyInstallationPlatformDTO create(String installationHost, String installationType, String code, String name, String version, String cpuFamily, String[] hardwareIds, int cpuCores, int physicalCpuCores, int logicalCpuCores, String cpuType, String latestMeteringTimeStamp)
  {
    ProxyInstallationPlatformDTO dto = new ProxyInstallationPlatformDTO();
    dto.setInstallationHost(installationHost);
    dto.setInstallationType(installationType);
    // initialize writes only platform fields, so the host and type set above are not overwritten.
    PlatformDTOFactory.initialize(dto, code, name, version, cpuFamily, hardwareIds, cpuCores, physicalCpuCores, logicalCpuCores, cpuType, latestMeteringTimeStamp);
    return dto;
  }
  
  public static ProxyInstallationPlatformDTO create(String installationHost, String installationType, Platform platform)
  {
    // A null hardware id set throws NullPointerException when it is converted to an array below.
    Set<String> ids = platform.getHardwareIds();
    return create(installationHost, installationType, platform
      .getCode(), platform.getDisplayName(), 
      platform.getVersion(), platform.getCpuArchitecture(), 
      ids.toArray(new String[ids.size()]), 
      platform.getCpuCores(), platform.getPhysicalCpuCores(), 
      platform.getLogicalCpuCores(), platform.getCpuType(), 
      platform.getLatestMeteringTimeStamp());
  }
  
  public static ProxyInstallationPlatformDTO create(ProxyInstallationPlatform proxyInstallationPlatform)
  {
    // The source also serves as its own Platform, so its platform fields and proxy fields are
    // copied in one pass.
    return create(proxyInstallationPlatform.getInstallationHost(), proxyInstallationPlatform
      .getInstallationType(), proxyInstallationPlatform);
  }
}
