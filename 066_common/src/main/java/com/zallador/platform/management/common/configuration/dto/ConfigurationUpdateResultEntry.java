/*
 * One key and value pair of an update result. JAXB writes both fields directly, with key first.
 */
package com.zallador.platform.management.common.configuration.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One entry of a ConfigurationUpdateResult: the key of a configuration instance and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configurationUpdateResultEntry", propOrder = { "key", "value" })
public class ConfigurationUpdateResultEntry {

    private String key;

    private String value;

    /**
     * Needed by JAXB.
     */
    public ConfigurationUpdateResultEntry() {
    }

    public ConfigurationUpdateResultEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Produces "key=value". For example, key "port" with value "80" gives "port=80", and a
        // null part prints as "null".
        return key + "=" + value;
    }
}
