package com.zallador.platform.management.configuration.common.types.commonproxyinstallationplatform;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Represents platform details of a common proxy installation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"installationHost", "installationType", "code", "displayName", "version", "cpuCores", "physicalCpuCores", "logicalCpuCores", "cpuArchitecture", "cpuType", "hardwareIds"})
@XmlRootElement(name = "CommonProxyInstallationPlatform")
public class CommonProxyInstallationPlatform {

    // The XML element names are capitalized and the fields are not; the name given here, not the
    // field name, is what appears in the document. Child elements are written in propOrder
    // sequence, and every name listed there must match a field exactly or creating the JAXBContext
    // fails.
    @XmlElement(name = "InstallationHost")
    protected String installationHost;

    @XmlElement(name = "InstallationType")
    protected String installationType;

    @XmlElement(name = "Code")
    protected String code;

    @XmlElement(name = "DisplayName")
    protected String displayName;

    @XmlElement(name = "Version")
    protected String version;

    // The three core counts are boxed so an absent element stays null rather than reading as 0,
    // and a null count writes no element at all. Nothing here checks that they agree: physical 4
    // with logical 8, or logical 2 with physical 4, are stored as given.
    @XmlElement(name = "CpuCores")
    protected Integer cpuCores;

    @XmlElement(name = "PhysicalCpuCores")
    protected Integer physicalCpuCores;

    @XmlElement(name = "LogicalCpuCores")
    protected Integer logicalCpuCores;

    @XmlElement(name = "CpuArchitecture")
    protected String cpuArchitecture;

    @XmlElement(name = "CpuType")
    protected String cpuType;

    // Nested wrapper for the repeated HardwareId entries. It is null when the element is absent,
    // which differs from a wrapper that is present but empty.
    @XmlElement(name = "HardwareIds")
    protected HardwareIds hardwareIds;

    // Holds attributes not bound to a field so they are written back unchanged; the map is never
    // null.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the installationHost property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstallationHost() {
        // Strings are stored as given. Empty and null are distinct values, and null omits the
        // element on output.
        return installationHost;
    }

    /**
     * Sets the value of the installationHost property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstallationHost(String value) {
        this.installationHost = value;
    }

    /**
     * Gets the value of the installationType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstallationType() {
        return installationType;
    }

    /**
     * Sets the value of the installationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstallationType(String value) {
        this.installationType = value;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the displayName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the cpuCores property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getCpuCores() {
        // Callers must check for null before unboxing; unboxing a missing count throws
        // NullPointerException.
        return cpuCores;
    }

    /**
     * Sets the value of the cpuCores property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setCpuCores(Integer value) {
        this.cpuCores = value;
    }

    /**
     * Gets the value of the physicalCpuCores property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPhysicalCpuCores() {
        return physicalCpuCores;
    }

    /**
     * Sets the value of the physicalCpuCores property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPhysicalCpuCores(Integer value) {
        this.physicalCpuCores = value;
    }

    /**
     * Gets the value of the logicalCpuCores property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLogicalCpuCores() {
        return logicalCpuCores;
    }

    /**
     * Sets the value of the logicalCpuCores property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLogicalCpuCores(Integer value) {
        this.logicalCpuCores = value;
    }

    /**
     * Gets the value of the cpuArchitecture property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCpuArchitecture() {
        return cpuArchitecture;
    }

    /**
     * Sets the value of the cpuArchitecture property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCpuArchitecture(String value) {
        this.cpuArchitecture = value;
    }

    /**
     * Gets the value of the cpuType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCpuType() {
        return cpuType;
    }

    /**
     * Sets the value of the cpuType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCpuType(String value) {
        this.cpuType = value;
    }

    /**
     * Gets the value of the hardwareIds property.
     * 
     * @return
     *     possible object is
     *     {@link HardwareIds }
     *
     */
    public HardwareIds getHardwareIds() {
        // Returns null when no HardwareIds element was read or set, so check it before calling
        // getHardwareId on it.
        return hardwareIds;
    }

    /**
     * Sets the value of the hardwareIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link HardwareIds }
     *     
     */
    public void setHardwareIds(HardwareIds value) {
        this.hardwareIds = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * 
     * <p>
     * the map is keyed by the name of the attribute and 
     * the value is the string value of the attribute.
     * 
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     * 
     * 
     * @return
     *     always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
