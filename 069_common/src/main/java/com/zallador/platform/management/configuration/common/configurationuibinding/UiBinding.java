package com.zallador.platform.management.configuration.common.configurationuibinding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * 
 * Definition of the user interface
 * 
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
 *       &lt;sequence>
 *         &lt;element ref="{}groupDef" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}configurationInstancesView" minOccurs="0"/>
 *         &lt;element ref="{}configurationDataView" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}singletonConfigurationInstancesView" minOccurs="0"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="contentType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="accept" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "groupDefs", "configurationInstancesView", "configurationDataViews", "singletonConfigurationInstancesView", "any" })
@XmlRootElement(name = "uiBinding")
public class UiBinding {

    // Root "uiBinding" element. When written, elements follow propOrder: groupDef,
    // configurationInstancesView, configurationDataView, singletonConfigurationInstancesView, then
    // the extra element, regardless of the order fields were set. The field name groupDefs is what
    // propOrder refers to.
    @XmlElement(name = "groupDef")
    protected List<GroupDef> groupDefs;
    // No annotation, so it maps to a child element named after the field. At most one such element
    // exists, and null means it is absent.
    protected ConfigurationInstancesView configurationInstancesView;
    // Repeated "configurationDataView" elements, written after configurationInstancesView and
    // before singletonConfigurationInstancesView.
    @XmlElement(name = "configurationDataView")
    protected List<ConfigurationDataView> configurationDataViews;
    // Single optional element, null when absent. It is written after all configurationDataView
    // elements.
    protected SingletonConfigurationInstancesView singletonConfigurationInstancesView;
    // A single Element, not a list, because the schema wildcard here allows at most one element.
    // Only one unmatched child element can be held.
    @XmlAnyElement
    protected Element any;
    // Plain text attribute, not interpreted here. Null when absent.
    @XmlAttribute(name = "contentType")
    protected String contentType;
    @XmlAttribute(name = "accept")
    protected String accept;

    /**
     * Gets the value of the groupDefs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the groupDefs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getGroupDefs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link GroupDef }
     * 
     * 
     */
    public List<GroupDef> getGroupDefs() {
        // Created on first access, so the getter never returns null. The returned list is live.
        if (groupDefs == null) {
            groupDefs = new ArrayList<GroupDef>();
        }
        return this.groupDefs;
    }

    /**
     * Gets the value of the configurationInstancesView property.
     * 
     * @return possible object is {@link ConfigurationInstancesView }
     * 
     */
    public ConfigurationInstancesView getConfigurationInstancesView() {
        return configurationInstancesView;
    }

    /**
     * Sets the value of the configurationInstancesView property.
     * 
     * @param value allowed object is {@link ConfigurationInstancesView }
     * 
     */
    public void setConfigurationInstancesView(ConfigurationInstancesView value) {
        this.configurationInstancesView = value;
    }

    /**
     * Gets the value of the configurationDataViews property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the configurationDataViews property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getConfigurationDataViews().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ConfigurationDataView }
     * 
     * 
     */
    public List<ConfigurationDataView> getConfigurationDataViews() {
        // Lazily created and live, like groupDefs. An empty list writes no configurationDataView
        // elements.
        if (configurationDataViews == null) {
            configurationDataViews = new ArrayList<ConfigurationDataView>();
        }
        return this.configurationDataViews;
    }

    /**
     * Gets the value of the singletonConfigurationInstancesView property.
     * 
     * @return possible object is {@link SingletonConfigurationInstancesView }
     * 
     */
    public SingletonConfigurationInstancesView getSingletonConfigurationInstancesView() {
        return singletonConfigurationInstancesView;
    }

    /**
     * Sets the value of the singletonConfigurationInstancesView property.
     * 
     * @param value allowed object is {@link SingletonConfigurationInstancesView }
     * 
     */
    public void setSingletonConfigurationInstancesView(SingletonConfigurationInstancesView value) {
        this.singletonConfigurationInstancesView = value;
    }

    /**
     * Gets the value of the any property.
     * 
     * @return possible object is {@link org.w3c.dom.Element }
     * 
     */
    public Element getAny() {
        // Unlike the list getters, this can return null when no extra element was present.
        return any;
    }

    /**
     * Sets the value of the any property.
     * 
     * @param value allowed object is {@link org.w3c.dom.Element }
     * 
     */
    public void setAny(Element value) {
        this.any = value;
    }

    /**
     * Gets the value of the contentType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Gets the value of the accept property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAccept() {
        return accept;
    }

    /**
     * Sets the value of the accept property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAccept(String value) {
        this.accept = value;
    }

}
