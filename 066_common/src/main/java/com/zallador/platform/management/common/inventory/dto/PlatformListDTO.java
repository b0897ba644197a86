/*
 * Groups PlatformDTO entries for output: in XML as platform elements inside a platforms wrapper
 * under an inventory root, and in CSV/TSV as an element list.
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
@XmlRootElement(name = "inventory")
public class PlatformListDTO
{
    /**
     * Starts as an empty ArrayList, so addPlatform works without calling setPlatforms first.
     * Passing null to setPlatforms makes the next add throw NullPointerException.
     */
    private Collection<PlatformDTO> platforms = new ArrayList();

    @CsvTsvElementWrapper
    @XmlElementWrapper(name = "platforms")
    @XmlElement(name = "platform")
    public Collection<PlatformDTO> getPlatforms()
    {
        return this.platforms;
    }

    public void setPlatforms(Collection<PlatformDTO> platforms)
    {
        this.platforms = platforms;
    }

    public void addPlatform(PlatformDTO platform)
    {
        this.platforms.add(platform);
    }
}
