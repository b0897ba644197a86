package com.zallador.platform.management.common.inventory;

import java.util.Set;

/**
 * Information about platform.
 * 
 */
public interface Platform extends OperatingSystem{

    /**
     * @return The CPU architecture.
     */
    String getCpuArchitecture();

    /**
     * @return The number of CPU cores, both real and hyper-threaded.
     */
    int getCpuCores();

    /**
     * @return The number of physical CPU cores.
     */
    int getPhysicalCpuCores();

    /**
     * @return The number of logical CPU cores.
     */
    int getLogicalCpuCores();

    /**
     * @return The CPU type.
     */
    public String getCpuType();

    /**
     * Hardware IDs (of each disk) of the current system in the same order as in the license.
     */
    public Set<String> getHardwareIds();

    /**
     * Returns the last updated timestamp, for example "2017-03-29T13:46:25.451".
     */
    public String getLatestMeteringTimeStamp();

}
