/*
 * Carries a summary of one plugin for XML output and is marked as a CsvTsvRootElement. It holds
 * the owning product's ID and display name, the product version, a separate plugin version string,
 * and the bundle's symbolic name, state and activation flag. Every field is a plain value filled
 * through its setter, and unset fields stay null, 0 or false.
 */
package com.zallador.platform.management.spm.diagnostics.administration.impl;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.inventory.dto.VersionAdapter;
import com.zallador.platform.management.common.inventory.dto.VersionDTO;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "pluginInfo")
@XmlType(name = "pluginInfo")
@CsvTsvRootElement
public class PluginInfoDTO {
    private String productId;
    private VersionDTO version;
    private boolean activated;
    private String productDisplayName;
    private String pluginVersion;
    private String bundleSymbolicName;
    private String bundleStateString;
    /**
     * Set separately from bundleStateString; nothing here keeps the two forms in agreement.
     */
    private int bundleStateInteger;

    public int getBundleStateInteger() {
        return bundleStateInteger;
    }

    public void setBundleStateInteger(final int bundleStateInteger) {
        this.bundleStateInteger = bundleStateInteger;
    }

    public String getBundleStateString() {
        return bundleStateString;
    }

    public void setBundleStateString(final String bundleStateString) {
        this.bundleStateString = bundleStateString;
    }

    public String getBundleSymbolicName() {
        return bundleSymbolicName;
    }

    public void setBundleSymbolicName(final String bundleSymbolicName) {
        this.bundleSymbolicName = bundleSymbolicName;
    }

    public String getProductDisplayName() {
        return productDisplayName;
    }

    public void setProductDisplayName(final String displayName) {
        this.productDisplayName = displayName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(final String version) {
        this.pluginVersion = version;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    /**
     * Marshalled through VersionAdapter rather than as a nested bean, while pluginVersion stays a
     * plain string.
     */
    @XmlJavaTypeAdapter(VersionAdapter.class)
    public VersionDTO getVersion() {
        return version;
    }

    public void setVersion(final VersionDTO version) {
        this.version = version;
    }

    /**
     * This boolean getter is named with get rather than is, which JavaBeans and JAXB still accept
     * as the reader of the activated property.
     */
    public boolean getActivated() {
        return activated;
    }

    public void setActivated(final boolean activated) {
        this.activated = activated;
    }
}
