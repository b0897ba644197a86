package com.zallador.platform.management.configuration.common.types.dbfunctionsettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Description" minOccurs="0"/>
 *         &lt;element ref="{}PoolAlias"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="alias" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "description",
        "poolAlias",
        "any"
})
@XmlRootElement(name = "Function")
public class Function {

    @XmlElement(name = "Description")
    protected String description;
    // With field access the element names come from these annotations. Renaming a field does not
    // change the XML, but changing a name here does.
    @XmlElement(name = "PoolAlias")
    protected String poolAlias;
    // Unknown elements that follow PoolAlias are kept here as DOM elements, so they survive a read
    // and write cycle. The field is null until unmarshalling or getAny creates it.
    @XmlAnyElement
    protected List<Element> any;
    // The schema marks the alias attribute as required, but the setter does no checking. A null
    // alias is simply omitted from the output.
    @XmlAttribute(name = "alias", required = true)
    protected String alias;
    // This map is created eagerly so it is never null. It collects every attribute except alias,
    // so unknown attributes are written back unchanged.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the poolAlias property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPoolAlias() {
        return poolAlias;
    }

    /**
     * Sets the value of the poolAlias property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPoolAlias(String value) {
        this.poolAlias = value;
    }

    /**
     * Gets the value of the any property.
     * <p/>
     * <p/>
     * The returned list is live, so there is no setter for the any property.
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAny().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Element }
     * {@link Object }
     */
    public List<Element> getAny() {
        // The list is created lazily, so getAny never returns null. The list returned is the field
        // itself, so anything added to it is marshalled.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }

    /**
     * Gets the value of the alias property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     * <p/>
     * <p/>
     * the map is keyed by the name of the attribute and
     * the value is the string value of the attribute.
     * <p/>
     * <p/>
     * the map returned by this method is live, and you can add new attribute
     * by updating the map directly. Because of this design, there's no setter.
     *
     * @return always non-null
     */
    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
