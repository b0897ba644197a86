package com.zallador.platform.management.configuration.common.configurationuibinding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="forceConfigurationDataRefresh" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "singletonConfigurationInstancesView")
public class SingletonConfigurationInstancesView {

  /**
   * Root "singletonConfigurationInstancesView" element with one optional attribute. The value is
   * held as String, so "true" is not parsed as a boolean here. Null means the attribute was
   * absent.
   */
  @XmlAttribute(name = "forceConfigurationDataRefresh")
  protected String forceConfigurationDataRefresh;

  /**
   * Gets the value of the forceConfigurationDataRefresh property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getForceConfigurationDataRefresh() {
    // Returns the raw text or null. Callers choose how to treat a missing or unexpected value.
    return forceConfigurationDataRefresh;
  }

  /**
   * Sets the value of the forceConfigurationDataRefresh property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setForceConfigurationDataRefresh(String value) {
    this.forceConfigurationDataRefresh = value;
  }

}
