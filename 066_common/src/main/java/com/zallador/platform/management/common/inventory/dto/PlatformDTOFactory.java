/*
 * Builds PlatformDTO and OperatingSystemDTO instances, either from loose values or from a
 * Platform. Every PlatformDTO path ends in initialize, which writes each field onto a given DTO.
 * Subclasses such as ProxyInstallationPlatformDTO reuse it after setting their own fields.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.inventory.Platform;

import java.util.Arrays;
import java.util.Set;

public class PlatformDTOFactory
{
    @Deprecated
    public static PlatformDTO create(String code, String name, String version, String cpuFamily, String[] hardwareIds, int cpuCores, int physicalCpuCores, int logicalCpuCores, String cpuType)
    {
        // Older signature without a metering timestamp; it passes null for that value.
        return create(code, name, version, cpuFamily, hardwareIds, cpuCores,
                physicalCpuCores, logicalCpuCores, cpuType, null);
    }
    
    public static PlatformDTO create(String code, String name, String version, String cpuFamily, String[] hardwareIds, int cpuCores, int physicalCpuCores, int logicalCpuCores, String cpuType, String latestMeteringTimeStamp)
    {
        return initialize(new PlatformDTO(), code, name, version, cpuFamily,
                hardwareIds, cpuCores, physicalCpuCores, logicalCpuCores, cpuType,
                latestMeteringTimeStamp);
    }

    /**
     * Changes and returns the DTO it is given. Hardware ids are added to the DTO's existing set
     * rather than replacing it, so ids already present stay.
     */
    public static PlatformDTO initialize(PlatformDTO dto, String code, String name, String version, String cpuFamily, String[] hardwareIds, int cpuCores, int physicalCpuCores, int logicalCpuCores, String cpuType, String latestMeteringTimeStamp)
    {
        dto.setCode(code);
        dto.setDisplayName(name);
        dto.setVersion(version);
        dto.setCpuArchitecture(cpuFamily);
        if (hardwareIds != null) {
            // getHardwareIds supplies a non-null set. With ["b","a","a"] the TreeSet ends up
            // holding a and b, and a null array skips this step.
            dto.getHardwareIds().addAll(Arrays.asList(hardwareIds));
        }
        dto.setCpuCores(cpuCores);
        dto.setPhysicalCpuCores(physicalCpuCores);
        dto.setLogicalCpuCores(logicalCpuCores);
        dto.setCpuType(cpuType);
        dto.setLatestMeteringTimeStamp(latestMeteringTimeStamp);
        return dto;
    }

    /**
     * Sets only code, name and version, and returns a plain OperatingSystemDTO with no CPU data.
     */
    public static OperatingSystemDTO create(String code, String name, String version)
    {
        OperatingSystemDTO dto = new OperatingSystemDTO();
        dto.setCode(code);
        dto.setDisplayName(name);
        dto.setVersion(version);
        return dto;
    }

    public static PlatformDTO create(Platform platform)
    {
        Set<String> ids = platform.getHardwareIds();
        
        // The hardware id set is turned into an array to fit the value-based overload; a null set
        // throws NullPointerException here.
        return create(platform.getCode(), platform.getDisplayName(), platform.getVersion(), platform.getCpuArchitecture(), ids.toArray(new String[ids.size()]), platform.getCpuCores(), platform.getPhysicalCpuCores(), platform.getLogicalCpuCores(), platform.getCpuType(), platform.getLatestMeteringTimeStamp());
    }
}
