/*
 * Extends the operating system DTO with CPU core counts, architecture, type, hardware ids and a
 * metering timestamp, all exposed to JAXB and to the CSV/TSV writer through annotated getters. The
 * CSV/TSV properties carry ids 1 to 5. Physical and logical core counts appear only in XML, and
 * the timestamp appears only in CSV/TSV. PlatformDTOFactory fills instances, and
 * ProxyInstallationPlatformDTO builds on this class.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.Platform;

import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@CsvTsvRootElement
@XmlRootElement(name = "platform")
public class PlatformDTO
        extends OperatingSystemDTO
        implements Platform
{
    private static final long serialVersionUID = 4634920705107036369L;
    /**
     * Being ints, the counts cannot be null, so a count that was never set reads as zero.
     */
    private int cpuCores = 0;
    private int physicalCpuCores = 0;
    private int logicalCpuCores = 0;
    private String cpuArch = null;
    private String cpuType = null;
    /**
     * A TreeSet keeps the ids sorted and free of duplicates; the factory adds to it through
     * getHardwareIds.
     */
    private Set<String> hardwareIds = new TreeSet();
    private String latestMeteringTimeStamp;

    public void setCpuCores(int cpuCores)
    {
        this.cpuCores = cpuCores;
    }

    public void setPhysicalCpuCores(int physicalCpuCores)
    {
        this.physicalCpuCores = physicalCpuCores;
    }

    public void setLogicalCpuCores(int logicalCpuCores)
    {
        this.logicalCpuCores = logicalCpuCores;
    }

    public void setCpuArchitecture(String cpuArchitecture)
    {
        this.cpuArch = cpuArchitecture;
    }

    public void setCpuType(String cpuType)
    {
        this.cpuType = cpuType;
    }

    public void setHardwareIds(Set<String> hardwareIds)
    {
        // Stores the caller's set itself. Null is accepted, because the getter replaces it with a
        // new empty TreeSet on the next read.
        this.hardwareIds = hardwareIds;
    }

    @XmlElement
    @CsvTsvProperty(id = "1", displayName = "Cpu Architecture")
    public String getCpuArchitecture()
    {
        return this.cpuArch;
    }

    @XmlElement
    @CsvTsvProperty(id = "2", displayName = "Cpu Type")
    public String getCpuType()
    {
        return this.cpuType;
    }

    @XmlElement
    @CsvTsvProperty(id = "3", displayName = "Core Count")
    public int getCpuCores()
    {
        return this.cpuCores;
    }

    @XmlElement
    public int getPhysicalCpuCores()
    {
        return this.physicalCpuCores;
    }

    @XmlElement
    public int getLogicalCpuCores()
    {
        return this.logicalCpuCores;
    }

    @XmlElement
    @CsvTsvProperty(id = "4", displayName = "Hardware Ids")
    public Set<String> getHardwareIds()
    {
        // Recreates the set on demand so the getter never returns null, which lets callers add to
        // the result directly.
        if (this.hardwareIds == null) {
            this.hardwareIds = new TreeSet();
        }
        return this.hardwareIds;
    }

    @CsvTsvProperty(id = "5", displayName = "Metering Time Stamp")
    public String getLatestMeteringTimeStamp() {
        return this.latestMeteringTimeStamp;
    }

    public void setLatestMeteringTimeStamp(String latestMeteringTimeStamp) {
        this.latestMeteringTimeStamp = latestMeteringTimeStamp;
    }

    public int hashCode()
    {
        int prime = 31;
        int result = 1;
        // Uses only the inherited code: 31 plus its hash, or 31 when code is null. Any change to
        // equals must keep equal objects sharing this value.
        return prime * result + (this.code == null ? 0 : this.code.hashCode());
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            // Requires an exact class match, so a ProxyInstallationPlatformDTO never equals a
            // plain PlatformDTO.
            return false;
        }
        PlatformDTO other = (PlatformDTO)obj;
        // Besides super.equals, each CPU field and the hardware id set must match through
        // compareMe; latestMeteringTimeStamp is not compared.
        return (super.equals(obj)) && (compareMe(this.cpuArch, other.cpuArch)) && (compareMe(this.cpuCores, other.cpuCores)) && (compareMe(this.physicalCpuCores, other.physicalCpuCores)) && (compareMe(this.logicalCpuCores, other.logicalCpuCores)) && (compareMe(this.cpuType, other.cpuType)) && (compareMe(this.hardwareIds, other.hardwareIds));
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class, not the inherited ones.
        return String.format("PlatformDTO [cpuCores=%s, physicalCpuCores=%s, logicalCpuCores=%s, cpuArch=%s, cpuType=%s, hardwareIds=%s, latestMeteringTimeStamp=%s]", 
    		String.valueOf(this.cpuCores), 
    		String.valueOf(this.physicalCpuCores), String.valueOf(this.logicalCpuCores), 
    		this.cpuArch, this.cpuType, 
    		this.hardwareIds, 
    		this.latestMeteringTimeStamp);
    }
}
