package com.zallador.platform.management.configuration.common.types.commonuibinding;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="label" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="navigationMechanism" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "editAction")
public class EditAction {

    /**
     * EditAction maps editAction. It has attributes only, so no propOrder is needed. Unlike
     * DeleteAction, it carries navigationMechanism and no tooltip.
     */
    @XmlAttribute(name = "order")
    protected Integer order;
    @XmlAttribute(name = "label")
    protected String label;
    @XmlAttribute(name = "navigationMechanism")
    protected String navigationMechanism;
    /**
     * Kept nullable so that absence is preserved on a round trip. The getters default null to
     * true.
     */
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "visible")
    protected Boolean visible;
    /**
     * Created eagerly, so the getter never returns null. It collects any attribute not named
     * above.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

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
     * Gets the value of the enabled property.
     *
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isEnabled() {
        // A null (absent) enabled value reads as true. Only an explicit false disables the action.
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
        // A null (absent) visible value reads as true. setVisible(null) restores that default.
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
