/*
 * OSGi Declarative Services component that publishes host details as a PlatformDetails service.
 * activate takes a snapshot of several values: the processor count from the Runtime, the OS name,
 * version and architecture from system properties, and the CPU type and the physical and logical
 * core counts from the shared SagLicUtilReader. The getters return that snapshot, and deactivate
 * clears it. Hardware ids are read on demand through a MacFinder that activate creates, so
 * getHardwareIds depends on activation having run.
 */
package com.zallador.platform.management.util.impl;

import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformDetails;

import java.net.SocketException;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * Implementation of the {@link PlatformDetails} based on the JVM.
 */
@Component(service = PlatformDetails.class)
public class PlatformDetailsJvmImpl implements PlatformDetails {

  private static final Logger logger = LoggerFactory.getSlf4jLogger(PlatformDetailsJvmImpl.class);
  
  private MacFinder macFinder;
  
  private String osName;
  private String osVersion;
  private String cpuArch;
  private int    cpuCores;
  /**
   * The values -1 and the empty cpuType mark fields that activate has not filled yet. deactivate
   * restores -1 but sets cpuType to null.
   */
  private int    physicalCpuCores = -1;
  private int    logicalCpuCores  = -1;
  private String cpuType          = "";
  
  @Override
  public String getOsName() {    
    return osName;
  }

  @Override
  public String getOsVersion() {    
    return osVersion;
  }

  @Override
  public int getCpuCores() {    
    return cpuCores;
  }
  
  /**
   * @see com.zallador.platform.management.util.PlatformDetails#getPhysicalCores()
   */
  @Override
  public int getPhysicalCores() {
    return physicalCpuCores;
  }

  @Override
  public int getLogicalCores() {
    return logicalCpuCores;
  }

  @Override
  public String getCpuArchitecture() {    
    return cpuArch;
  }

  @Override
  public String getCpuType() {
    return cpuType;
  }

  @Override
  public String[] getHardwareIds() {
    
    String[] returnArray = null;
    
    try {
        
      returnArray = macFinder.getAddresses();
      
    } catch (final SocketException e) {
      
      // The failure is logged and then rethrown unchecked with a localized message built from the
      // same exception class and text, so callers get either the addresses or an exception.
      logger.error("[SPMPROE0004]", 
                   e.getClass().getName(),
                   e.getLocalizedMessage(),
                   e);
      final String msg = Resources.getMessage("SPMPROE0005", 
                                              new String[] {e.getClass().getName(),
                                                            e.getLocalizedMessage()},
                                              this.getClass());
      
      throw new IllegalStateException(msg, e);
    }
    
    return returnArray;
  }

  /**
   * Initialize the platform details.
   */
  @Activate
  public void activate() {
    
    macFinder = new MacFinder();

    // availableProcessors reports the processors the JVM may use, which may differ from the
    // physical and logical counts the reader supplies.
    cpuCores = Runtime.getRuntime().availableProcessors();
    osName = System.getProperty("os.name");
    osVersion = System.getProperty("os.version");
    cpuArch = System.getProperty("os.arch");
    // The reader is a process-wide singleton that caches its results, so a reactivated component
    // gets the values already fetched unless the reader was reset in between.
    SagLicUtilReader sagLicUtilReader = SagLicUtilReader.getInstance();
	cpuType = sagLicUtilReader.getCpuType();
	physicalCpuCores = sagLicUtilReader.getPhysicalCpuCores();
	logicalCpuCores = sagLicUtilReader.getLogicalCpuCores(); 
  }

  /**
   * Removes used structures.
   */
  @Deactivate
  public void deactivate() {
    cpuCores = -1;
    osName = null;
    osVersion = null;
    cpuArch = null;
    macFinder = null;
    cpuType = null; 
    physicalCpuCores = -1;
    logicalCpuCores = -1;
  }

}
