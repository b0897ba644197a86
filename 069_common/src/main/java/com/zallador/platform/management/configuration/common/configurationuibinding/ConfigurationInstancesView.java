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
 * <p>
 * Java class for anonymous complex type.
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="createAction" minOccurs="0"/>
 *         &lt;element ref="deleteAction" minOccurs="0"/>
 *         &lt;element ref="column" maxOccurs="unbounded"/>
 *         &lt;any namespace='##other' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="forceConfigurationDataRefresh" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="clientSideFiltering" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "createAction",
    "deleteAction",
    "columns",
    "any"
})
@XmlRootElement(name = "configurationInstancesView")
public class ConfigurationInstancesView {

    // ConfigurationInstancesView maps the configurationInstancesView root element. The propOrder
    // fixes the written order: createAction, deleteAction, every column, then any. Both actions
    // are optional and are left out when null.
    protected CreateAction createAction;
    protected DeleteAction deleteAction;
    // The XML element is "column" (singular) while the field is plural. The schema asks for at
    // least one, but nothing here enforces it. An empty or null list writes no column elements.
    @XmlElement(name = "column", required = true)
    protected List<Column> columns;
    // Foreign-namespace elements after the columns are kept as DOM Elements. The field is null
    // until filled or getAny() is called.
    @XmlAnyElement
    protected List<Element> any;
    // Both flags stay as Strings. No boolean parsing happens here, so any text round-trips
    // unchanged.
    @XmlAttribute(name = "forceConfigurationDataRefresh")
    protected String forceConfigurationDataRefresh;
    @XmlAttribute(name = "clientSideFiltering")
    protected String clientSideFiltering;

    /**
     * Gets the value of the createAction property.
     *
     * @return
     *     possible object is
     *     {@link CreateAction }
     *
     */
    public CreateAction getCreateAction() {
        return createAction;
    }

    /**
     * Sets the value of the createAction property.
     *
     * @param value
     *     allowed object is
     *     {@link CreateAction }
     *
     */
    public void setCreateAction(final CreateAction value) {
        this.createAction = value;
    }

    /**
     * Gets the value of the deleteAction property.
     *
     * @return
     *     possible object is
     *     {@link DeleteAction }
     *
     */
    public DeleteAction getDeleteAction() {
        return deleteAction;
    }

    /**
     * Sets the value of the deleteAction property.
     *
     * @param value
     *     allowed object is
     *     {@link DeleteAction }
     *
     */
    public void setDeleteAction(final DeleteAction value) {
        this.deleteAction = value;
    }

    /**
     * Gets the value of the columns property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the columns property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getColumns().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Column }
     *
     *
     */
    public List<Column> getColumns() {
        // Lazy creation. The returned list is live, and adding to it is the only way to add
        // columns, since there is no setter.
        if (columns == null) {
            columns = new ArrayList<Column>();
        }
        return this.columns;
    }

    /**
     * Gets the value of the any property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the any property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Element }
     *
     *
     */
    public List<Element> getAny() {
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the forceConfigurationDataRefresh property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getForceConfigurationDataRefresh() {
        return forceConfigurationDataRefresh;
    }

    /**
     * Sets the value of the forceConfigurationDataRefresh property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setForceConfigurationDataRefresh(final String value) {
        this.forceConfigurationDataRefresh = value;
    }

    /**
     * Gets the value of the clientSideFiltering property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClientSideFiltering() {
        return clientSideFiltering;
    }

    /**
     * Sets the value of the clientSideFiltering property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClientSideFiltering(final String value) {
        this.clientSideFiltering = value;
    }

}
