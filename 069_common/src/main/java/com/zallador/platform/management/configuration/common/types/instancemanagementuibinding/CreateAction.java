package com.zallador.platform.management.configuration.common.types.instancemanagementuibinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * <p>
 * Java class for anonymous complex type.
 * The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="actionParameter" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="label" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tooltip" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="navigationMechanism" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "actionParameters"
})
@XmlRootElement(name = "createAction")
public class CreateAction {

    // CreateAction maps createAction. Its only child content is a sequence of actionParameter
    // elements. The schema sets no minOccurs, so at least one parameter is expected, but an empty
    // list is accepted and written without complaint.
    @XmlElement(name = "actionParameter", required = true)
    protected List<ActionParameter> actionParameters;
    @XmlAttribute(name = "order")
    protected Integer order;
    @XmlAttribute(name = "label")
    protected String label;
    @XmlAttribute(name = "tooltip")
    protected String tooltip;
    // enabled and visible are kept as Boolean so that an absent attribute stays null. The is...
    // getters turn that null into true, and the raw null is only visible through the field.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "visible")
    protected Boolean visible;
    // Free text. No value is checked here.
    @XmlAttribute(name = "navigationMechanism")
    protected String navigationMechanism;
    // Created eagerly, so the getter never returns null. It collects attributes other than the six
    // named ones.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the value of the actionParameters property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the actionParameters property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getActionParameters().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ActionParameter }
     *
     *
     */
    public List<ActionParameter> getActionParameters() {
        // Lazy creation. The list is live; there is no setter, so callers add through this getter.
        if (actionParameters == null) {
            actionParameters = new ArrayList<ActionParameter>();
        }
        return this.actionParameters;
    }

    /**
     * Gets the value of the order property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setOrder(final Integer value) {
        this.order = value;
    }

    /**
     * Gets the value of the label property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLabel(final String value) {
        this.label = value;
    }

    /**
     * Gets the value of the tooltip property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Sets the value of the tooltip property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTooltip(final String value) {
        this.tooltip = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isEnabled() {
        // An absent enabled attribute counts as enabled. Calling setEnabled(null) restores that
        // default, and on marshal it writes no attribute at all rather than enabled="true".
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setEnabled(final Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the visible property.
     *
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isVisible() {
        // An absent visible attribute counts as visible. Setting null behaves as described for
        // enabled.
        if (visible == null) {
            return true;
        } else {
            return visible;
        }
    }

    /**
     * Sets the value of the visible property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setVisible(final Boolean value) {
        this.visible = value;
    }

    /**
     * Gets the value of the navigationMechanism property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNavigationMechanism() {
        return navigationMechanism;
    }

    /**
     * Sets the value of the navigationMechanism property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNavigationMechanism(final String value) {
        this.navigationMechanism = value;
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
