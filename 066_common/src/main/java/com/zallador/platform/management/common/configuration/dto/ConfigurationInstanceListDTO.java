package com.zallador.platform.management.common.configuration.dto;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a list of configuration instances, in DTO form.
 */
@XmlRootElement(name = "configuration")
public class ConfigurationInstanceListDTO {

    /**
     * The list of configuration instances.
     */
    private Collection<ConfigurationInstanceDTO> configurationInstances;

    /**
     * Constructor.
     */
    public ConfigurationInstanceListDTO() {
        // Starts as an empty list so the add methods work without a prior setter call.
        this.configurationInstances = new ArrayList<ConfigurationInstanceDTO>();
    }

    /**
     * @return the configurationInstances
     */
    @XmlElementWrapper(name = "ConfigurationInstances")
    @XmlElement(name = "ConfigurationInstance")
    public Collection<ConfigurationInstanceDTO> getConfigurationInstancesDTOs() {
        return configurationInstances;
    }

    /**
     * @param configurationInstances
     *            the configuration instances to set
     */
    public void setConfigurationInstancesDTOs(Collection<ConfigurationInstanceDTO> configurationInstances) {
        // Replaces the backing collection with the caller's own, without copying. Later adds go
        // into that collection and fail if it is null or unmodifiable.
        this.configurationInstances = configurationInstances;
    }

    /**
     * Unlike setConfigurationInstancesDTOs, this appends to the current list instead of replacing
     * it; duplicates are kept.
     */
    public void setConfigurationInstances(Collection<ConfigurationInstanceDTO> configurationInstances) {
        for (ConfigurationInstanceDTO configurationInstance : configurationInstances) {
            this.configurationInstances.add(configurationInstance);
        }
    }

    /**
     * Adds a configuration instance to the list
     * 
     * @param configurationInstance
     *            the configuration instance to add to the list.
     */
    public void addConfigurationInstance(ConfigurationInstanceDTO configurationInstance) {
        this.configurationInstances.add(configurationInstance);
    }
}
