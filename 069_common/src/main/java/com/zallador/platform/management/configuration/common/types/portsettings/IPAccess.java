package com.zallador.platform.management.configuration.common.types.portsettings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Allow" minOccurs="0"/>
 *         &lt;element ref="{}Deny" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="accessType" type="{}AccessType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "allow",
    "deny"
})
@XmlRootElement(name = "IPAccess")
public class IPAccess {

    // Optional. Null means no Allow element is written.
    @XmlElement(name = "Allow")
    protected IPAccess.Allow allow;
    // Optional. When both lists are present, propOrder always writes Allow before Deny.
    @XmlElement(name = "Deny")
    protected IPAccess.Deny deny;
    // The field stays null when the attribute is absent. Marshalling reads the field, not the
    // getter, so the getter's default is never written out.
    @XmlAttribute(name = "accessType")
    protected AccessType accessType;

    /**
     * Gets the value of the allow property.
     * 
     * @return
     *     possible object is
     *     {@link IPAccess.Allow }
     *     
     */
    public IPAccess.Allow getAllow() {
        return allow;
    }

    /**
     * Sets the value of the allow property.
     * 
     * @param value
     *     allowed object is
     *     {@link IPAccess.Allow }
     *     
     */
    public void setAllow(IPAccess.Allow value) {
        this.allow = value;
    }

    /**
     * Gets the value of the deny property.
     * 
     * @return
     *     possible object is
     *     {@link IPAccess.Deny }
     *     
     */
    public IPAccess.Deny getDeny() {
        return deny;
    }

    /**
     * Sets the value of the deny property.
     * 
     * @param value
     *     allowed object is
     *     {@link IPAccess.Deny }
     *     
     */
    public void setDeny(IPAccess.Deny value) {
        this.deny = value;
    }

    /**
     * Gets the value of the accessType property.
     * 
     * @return
     *     possible object is
     *     {@link AccessType }
     *     
     */
    public AccessType getAccessType() {
        // A missing attribute reads as USE_GLOBAL_DEFAULT, and setting null brings that reading
        // back.
        if (accessType == null) {
            return AccessType.USE_GLOBAL_DEFAULT;
        } else {
            return accessType;
        }
    }

    /**
     * Sets the value of the accessType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AccessType }
     *     
     */
    public void setAccessType(AccessType value) {
        this.accessType = value;
    }


    /**
     * A Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}IP" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "ip"
    })
    public static class Allow {

        // The schema needs at least one IP under Allow. An empty list marshals an Allow with no
        // IP, which a validating reader rejects.
        @XmlElement(name = "IP", required = true)
        protected List<String> ip;

        /**
         * Gets the value of the ip property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the ip property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIP().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getIP() {
            // Created on first call and never null. Each string is written as one IP element in
            // list order, and no address format is checked.
            if (ip == null) {
                ip = new ArrayList<String>();
            }
            return this.ip;
        }

    }


    /**
     * A Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}IP" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "ip"
    })
    public static class Deny {

        // Unlike Allow, Deny may hold zero IP elements, so an empty Deny is valid.
        @XmlElement(name = "IP")
        protected List<String> ip;

        /**
         * Gets the value of the ip property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the ip property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIP().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getIP() {
            // Uses the same lazy creation as Allow.getIP(), so it never returns null.
            if (ip == null) {
                ip = new ArrayList<String>();
            }
            return this.ip;
        }

    }

}
