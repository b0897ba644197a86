package com.zallador.platform.management.common.configuration.dto;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a list of configuration types, in DTO form.
 */
@XmlRootElement(name = "configuration")
public class ConfigurationTypeListDTO {

    /**
     * The list of configuration types.
     */
    private Collection<ConfigurationTypeDTO> configurationTypes;

    /**
     * Constructor.
     */
    public ConfigurationTypeListDTO() {
        // Starts as an empty list so the add methods work without a prior setter call.
        this.configurationTypes = new ArrayList<ConfigurationTypeDTO>();
    }

    /**
     * @return the configurationTypes
     */
    @XmlElementWrapper(name = "types")
    @XmlElement(name = "type")
    public Collection<ConfigurationTypeDTO> getConfigurationTypeDTOs() {
        return configurationTypes;
    }

    /**
     * @param configurationTypes
     *            the configuration types to set
     */
    public void setConfigurationTypesDTOs(Collection<ConfigurationTypeDTO> configurationTypes) {
        // Replaces the backing collection with the caller's own, without copying. Later adds fail
        // if it is null or unmodifiable.
        this.configurationTypes = configurationTypes;
    }

    /**
     * Appends to the current list instead of replacing it, unlike setConfigurationTypesDTOs;
     * duplicates are kept.
     */
    public void setConfigurationTypes(Collection<ConfigurationTypeDTO> configurationTypes) {
        for (ConfigurationTypeDTO configurationType : configurationTypes) {
            this.configurationTypes.add(configurationType);
        }
    }

    /**
     * Adds a configuration type to the list
     * 
     * @param configurationType
     *            the configuration type to add to the list.
     */
    public void addConfigurationType(ConfigurationTypeDTO configurationType) {
        this.configurationTypes.add(configurationType);
    }
}
