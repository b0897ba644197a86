/*
 * Holds one configuration instance's identity, its location as URL and encoding, and its
 * attributes. JAXB writes and reads these fields directly, in the propOrder sequence. The data
 * field is left out of the XML, so a reader sets it through setData after unmarshalling. Apart
 * from setData, url is the only field that can change after construction.
 */
package com.zallador.platform.management.common.configuration.dto;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Data Transfer Object for configuration instances. The configuration data itself is not part of
 * the XML form; templates keep it beside the instance file and set it after reading.
 */
@XmlRootElement(name = "configurationInstance")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configurationInstance", propOrder = { "id", "runtimeComponentId", "configurationTypeId", "displayName",
        "description", "url", "encoding", "attributes" })
public class ConfigurationInstanceDTO implements ConfigurationInstance {

    private String id;

    private String runtimeComponentId;

    private String configurationTypeId;

    private String displayName;

    private String description;

    private URL url;

    private String encoding;

    // May be null. getAttribute treats a null map as having no attributes.
    private Map<String, String> attributes;

    // Excluded from the XML form, so it is null after unmarshalling until setData is called.
    @XmlTransient
    private Object data;

    /**
     * Needed by JAXB.
     */
    public ConfigurationInstanceDTO() {
    }

    public ConfigurationInstanceDTO(String id, String runtimeComponentId, String configurationTypeId, String displayName,
            String description, URL url, String encoding, Map<String, String> attributes) {
        this.id = id;
        this.runtimeComponentId = runtimeComponentId;
        this.configurationTypeId = configurationTypeId;
        this.displayName = displayName;
        this.description = description;
        this.url = url;
        this.encoding = encoding;
        this.attributes = attributes;
    }

    /**
     * Copies the given instance; its attributes go into a map of this DTO's own.
     */
    public ConfigurationInstanceDTO(ConfigurationInstance instance) throws PlatformManagerException {
        // A null attributes map stays null rather than becoming empty. Otherwise the entries go
        // into a new HashMap, so later changes to either map do not reach the other. The data
        // field is not copied and stays null.
        this(instance.getId(), instance.getRuntimeComponentId(), instance.getConfigurationTypeId(),
                instance.getDisplayName(), instance.getDescription(), instance.getURL(), instance.getEncoding(),
                instance.getAttributes() == null ? null : new HashMap<String, String>(instance.getAttributes()));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getRuntimeComponentId() {
        return runtimeComponentId;
    }

    @Override
    public String getConfigurationTypeId() {
        return configurationTypeId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public URL getURL() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String getAttribute(String attributeName) {
        // Returns null both for a missing name and when no map is set. For example,
        // getAttribute("x") gives null on a DTO that was built with null attributes.
        return attributes == null ? null : attributes.get(attributeName);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Description and data are not printed.
        return "ConfigurationInstanceDTO [id=" + id + ", runtimeComponentId=" + runtimeComponentId
                + ", configurationTypeId=" + configurationTypeId + ", displayName=" + displayName + ", url=" + url
                + ", encoding=" + encoding + ", attributes=" + attributes + "]";
    }
}
