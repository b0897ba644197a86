package com.zallador.platform.management.configuration.common.types.emailsettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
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
 *         &lt;element name="Host" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="PortNumber" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="TLS" type="{}TLSType" default="NONE" minOccurs="0"/>
 *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{}Password" minOccurs="0"/>
 *         &lt;element name="From" type="{}FromType" minOccurs="0"/>
 *         &lt;element name="To" type="{}ToType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Charset" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{}ExtendedProperties" minOccurs="0"/>
 *         &lt;any minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;anyAttribute/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "host",
        "portNumber",
        "tls",
        "user",
        "password",
        "from",
        "to",
        "charset",
        "extendedProperties",
        "any"
})
@XmlRootElement(name = "EmailSettings")
public class EmailSettings {

    // The list is created lazily by getHost. Each entry becomes one repeated Host element, in list
    // order.
    @XmlElement(name = "Host", required = true)
    protected List<String> host;
    // This is a primitive int, so a missing PortNumber reads as 0 and cannot be told apart from an
    // explicit 0. The setter does no range check.
    @XmlElement(name = "PortNumber")
    protected int portNumber;
    // The NONE default is applied only to an element that is present but empty. When TLS is absent
    // the field stays null, so getTLS can return null.
    @XmlElement(name = "TLS", defaultValue = "NONE")
    protected TLSType tls;
    @XmlElement(name = "User")
    protected String user;
    // The password is held as a plain String and is marshalled exactly as stored.
    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "From")
    protected FromType from;
    // Each recipient becomes one repeated To element. An empty or null list writes no To elements.
    @XmlElement(name = "To")
    protected List<ToType> to;
    @XmlElement(name = "Charset")
    protected String charset;
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // Unknown elements after ExtendedProperties are kept here, so content that is not modelled
    // survives a round trip.
    @XmlAnyElement
    protected List<Element> any;
    // This map is eagerly created and never null. Attributes the schema does not name are stored
    // and rewritten here.
    @XmlAnyAttribute
    private Map<javax.xml.namespace.QName, String> otherAttributes = new HashMap<javax.xml.namespace.QName, String>();

    /**
     * Gets the value of the host property.
     * * <p/>
     * <p/>
     * The returned list is live, so there is no setter for the host property.
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHost().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getHost() {
        // Lazy creation means getHost never returns null. Callers change hosts by editing the
        // returned live list, since there is no setter.
        if (host == null) {
            host = new ArrayList<String>();
        }
        return this.host;
    }

    /**
     * Gets the value of the portNumber property.
     */
    public int getPortNumber() {
        return portNumber;
    }

    /**
     * Sets the value of the portNumber property.
     */
    public void setPortNumber(int value) {
        this.portNumber = value;
    }

    /**
     * Gets the value of the tls property.
     *
     * @return possible object is
     * {@link TLSType }
     */
    public TLSType getTLS() {
        return tls;
    }

    /**
     * Sets the value of the tls property.
     *
     * @param value allowed object is
     *              {@link TLSType }
     */
    public void setTLS(TLSType value) {
        this.tls = value;
    }

    /**
     * Gets the value of the user property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the from property.
     *
     * @return possible object is
     * {@link FromType }
     */
    public FromType getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     *
     * @param value allowed object is
     *              {@link FromType }
     */
    public void setFrom(FromType value) {
        this.from = value;
    }

    /**
     * Gets the value of the to property.
     * <p/>
     * <p/>
     * The returned list is live, so there is no setter for the to property.
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTo().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ToType }
     */
    public List<ToType> getTo() {
        // Same live-list rule as getHost: never null, and changes to the list are marshalled.
        if (to == null) {
            to = new ArrayList<ToType>();
        }
        return this.to;
    }

    /**
     * Gets the value of the charset property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Sets the value of the charset property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCharset(String value) {
        this.charset = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     *
     * @return possible object is
     * {@link ExtendedProperties }
     */
    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     *
     * @param value allowed object is
     *              {@link ExtendedProperties }
     */
    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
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
        // Never null. Elements added here are written after ExtendedProperties, because that is
        // their place in propOrder.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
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
    public Map<javax.xml.namespace.QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
