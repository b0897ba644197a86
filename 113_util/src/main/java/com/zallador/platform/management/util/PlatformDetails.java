package com.zallador.platform.management.util;

/**
 * Provides access to various platform-specific details such as:
 * <ul>
 * <li>OS name, version and CPU architecture.</li>
 * <li>number of real and virtual cores.</li>
 * <li>hardware IDs associated with the platform.</li>
 * </ul>
 */
public interface PlatformDetails
{
  public String getOsName();
  public String getOsVersion();
  public String getCpuArchitecture();
  /**
   * Three core counts are declared side by side. This interface does not define how they relate.
   */
  public int getCpuCores();
  public int getPhysicalCores();
  public int getLogicalCores();
  public String getCpuType();
  public String[] getHardwareIds();
}
