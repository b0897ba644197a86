package com.zallador.platform.management.configuration.common.types.clustersettings;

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
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "enabled",
    "name",
    "servers",
    "extendedProperties",
    "any"
})
@XmlRootElement(name = "ClusterSettings")
public class ClusterSettings {

    // When an Enabled element is present but empty, the schema default of true applies. When the
    // element is absent, this field stays null, so isEnabled can return null.
    @XmlElement(name = "Enabled", defaultValue = "true")
    protected Boolean enabled;
    // Fields are bound directly under the field access type, so logic added to a setter does not
    // run when a document is read.
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Servers")
    protected Servers servers;
    @XmlElement(name = "ExtendedProperties")
    protected ExtendedProperties extendedProperties;
    // Collects child elements that match no named property, kept as DOM elements so they survive a
    // read followed by a write. propOrder puts them last, after ExtendedProperties.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnabled() {
        // Unboxing this straight into a boolean throws NullPointerException when Enabled was
        // absent.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the servers property.
     * 
     * @return
     *     possible object is
     *     {@link Servers }
     *     
     */
    public Servers getServers() {
        return servers;
    }

    /**
     * Sets the value of the servers property.
     * 
     * @param value
     *     allowed object is
     *     {@link Servers }
     *     
     */
    public void setServers(Servers value) {
        // Passing null makes the Servers element disappear from the written document, because a
        // null element that is not nillable is left out.
        this.servers = value;
    }

    /**
     * Gets the value of the extendedProperties property.
     * 
     * @return
     *     possible object is
     *     {@link ExtendedProperties }
     *     
     */
    public ExtendedProperties getExtendedProperties() {
        return extendedProperties;
    }

    /**
     * Sets the value of the extendedProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExtendedProperties }
     *     
     */
    public void setExtendedProperties(ExtendedProperties value) {
        this.extendedProperties = value;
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
        // Null until the first call, so an object read without extra elements holds no list. Once
        // created, an empty list writes nothing, so the output is the same either way.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "server",
        "any"
    })
    public static class Servers {

        // Each Server element read appends one entry in document order. Entries with the same name
        // attribute are kept side by side, and nothing here looks them up by name.
        @XmlElement(name = "Server")
        protected List<ClusterSettings.Servers.Server> server;
        @XmlAnyElement
        protected List<Element> any;

        /**
         * Gets the value of the server property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the server property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getServer().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ClusterSettings.Servers.Server }
         * 
         * 
         */
        public List<ClusterSettings.Servers.Server> getServer() {
            // Every later call returns this same instance, so a reference kept by a caller stays
            // in step with the object.
            if (server == null) {
                server = new ArrayList<ClusterSettings.Servers.Server>();
            }
            return this.server;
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
         * <p>Java class for anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "url",
            "extendedProperties",
            "any"
        })
        public static class Server {

            // required is only checked when a schema is set on the unmarshaller. Without one, and
            // through setURL, url can still be null.
            @XmlElement(name = "URL", required = true)
            protected String url;
            @XmlElement(name = "ExtendedProperties")
            protected ExtendedProperties extendedProperties;
            @XmlAnyElement
            protected List<Element> any;
            // Bound as an attribute on the Server start tag, not as a child element, so it is not
            // listed in propOrder. ClusterSettings.name, in contrast, is an element.
            @XmlAttribute(name = "name")
            protected String name;

            /**
             * Gets the value of the url property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getURL() {
                return url;
            }

            /**
             * Sets the value of the url property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setURL(String value) {
                this.url = value;
            }

            /**
             * Gets the value of the extendedProperties property.
             * 
             * @return
             *     possible object is
             *     {@link ExtendedProperties }
             *     
             */
            public ExtendedProperties getExtendedProperties() {
                return extendedProperties;
            }

            /**
             * Sets the value of the extendedProperties property.
             * 
             * @param value
             *     allowed object is
             *     {@link ExtendedProperties }
             *     
             */
            public void setExtendedProperties(ExtendedProperties value) {
                this.extendedProperties = value;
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
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

        }

    }

}
