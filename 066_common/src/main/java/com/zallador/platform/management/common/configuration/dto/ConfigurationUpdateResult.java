package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.configuration.ConfigurationStatus;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The result object of a configuration update, containing the updated ConfigurationStatus of the configuration and the outcome
 * of the deletion of any platform configuration instances that may not have been deleted beforehand.
 * 
 */
@XmlRootElement(name = "ConfigurationUpdateResult")
public class ConfigurationUpdateResult {

    /**
     * configurationStatus stays null until it is set. The entry lists start null and are created
     * by their getters.
     */
    private ConfigurationStatus configurationStatus;

    private Collection<ConfigurationUpdateResultEntry> deletedEntries;

    private Collection<ConfigurationUpdateResultEntry> createdEntries;

    private Collection<ConfigurationUpdateResultEntry> updatedEntries;

    private Collection<ConfigurationUpdateResultEntry> deletionInProgressEntries;

    private Collection<ConfigurationUpdateResultEntry> deletionFailedEntries;

    /**
     * Returns the updated ConfigurationStatus of the configuration that has been updated.
     * 
     * @return the updated ConfigurationStatus of the configuration that has been updated
     */
    @XmlElement
    public ConfigurationStatus getConfigurationStatus() {
        return configurationStatus;
    }

    /**
     * Sets the updated ConfigurationStatus of the configuration that has been updated.
     * 
     * @param configurationStatus
     *            the updated ConfigurationStatus of the configuration that has been updated
     */
    public void setConfigurationStatus(ConfigurationStatus configurationStatus) {
        this.configurationStatus = configurationStatus;
    }

    /**
     * The list is created on first access, so this getter never returns null. With no setter,
     * callers and JAXB unmarshalling add entries to the returned live list.
     */
    @XmlElement(name = "deleted")
    public Collection<ConfigurationUpdateResultEntry> getDeleted() {
        if (deletedEntries == null) {
            this.deletedEntries = new ArrayList<>();
        }
        return deletedEntries;
    }

    /**
     * Created lazily like getDeleted; never returns null.
     */
    @XmlElement(name = "created")
    public Collection<ConfigurationUpdateResultEntry> getCreated() {
        if (createdEntries == null) {
            this.createdEntries = new ArrayList<>();
        }
        return createdEntries;
    }

    /**
     * Created lazily like getDeleted; never returns null.
     */
    @XmlElement(name = "updated")
    public Collection<ConfigurationUpdateResultEntry> getUpdated() {
        if (updatedEntries == null) {
            this.updatedEntries = new ArrayList<>();
        }
        return updatedEntries;
    }

    /**
     * Created lazily like getDeleted; never returns null.
     */
    @XmlElement(name = "deletionInProgress")
    public Collection<ConfigurationUpdateResultEntry> getDeletionInProgress() {
        if (deletionInProgressEntries == null) {
            this.deletionInProgressEntries = new ArrayList<>();
        }
        return deletionInProgressEntries;
    }

    /**
     * Created lazily like getDeleted; never returns null.
     */
    @XmlElement(name = "deletionFailed")
    public Collection<ConfigurationUpdateResultEntry> getDeletionFailed() {
        if (deletionFailedEntries == null) {
            this.deletionFailedEntries = new ArrayList<>();
        }
        return deletionFailedEntries;
    }
}
