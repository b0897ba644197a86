/*
 * Groups OperatingSystemDTO entries for output: in XML as os elements inside a platforms wrapper
 * under a repository root, and in CSV/TSV as an element list.
 */
package com.zallador.platform.management.common.inventory.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@CsvTsvRootElement
@XmlRootElement(name = "repository")
public class OperatingSystemListDTO
{
    /**
     * Starts as an empty list, so addOSPlatform works without a prior call to the setter.
     */
    private Collection<OperatingSystemDTO> osPlatforms = new ArrayList();

    @CsvTsvElementWrapper
    @XmlElementWrapper(name = "platforms")
    @XmlElement(name = "os")
    public Collection<OperatingSystemDTO> getOSPlatforms()
    {
        return this.osPlatforms;
    }

    public void setOSPlatforms(Collection<OperatingSystemDTO> osPlatforms)
    {
        // Replaces the list with the caller's collection, and later adds go into that collection.
        // Passing null here makes the next addOSPlatform throw NullPointerException.
        this.osPlatforms = osPlatforms;
    }

    public void addOSPlatform(OperatingSystemDTO osPlatform)
    {
        this.osPlatforms.add(osPlatform);
    }
}
