package com.zallador.platform.management.configuration.common.types.messagingsettings;

import java.math.BigInteger;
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
 *         &lt;element ref="{}Messaging"/>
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
    "messaging"
})
@XmlRootElement(name = "MessagingSettings")
public class MessagingSettings {

    // Required by the schema, but the setter accepts null and nothing here checks it. JAXB
    // enforces required only when a schema is set for validation.
    @XmlElement(name = "Messaging", required = true)
    protected MessagingSettings.Messaging messaging;

    /**
     * Gets the value of the messaging property.
     * 
     * @return
     *     possible object is
     *     {@link MessagingSettings.Messaging }
     *     
     */
    public MessagingSettings.Messaging getMessaging() {
        // Returns null until a Messaging is set or unmarshalled.
        return messaging;
    }

    /**
     * Sets the value of the messaging property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessagingSettings.Messaging }
     *     
     */
    public void setMessaging(MessagingSettings.Messaging value) {
        this.messaging = value;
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
     *         &lt;element ref="{}Description" minOccurs="0"/>
     *         &lt;element ref="{}ClientPrefix" minOccurs="0"/>
     *         &lt;element ref="{}ShareClientPrefix" minOccurs="0"/>
     *         &lt;element ref="{}Enabled" minOccurs="0"/>
     *         &lt;element ref="{}Provider"/>
     *         &lt;element ref="{}ExtendedProperties" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="alias" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "description",
        "clientPrefix",
        "shareClientPrefix",
        "enabled",
        "provider",
        "extendedProperties"
    })
    public static class Messaging {

        // Optional free text. It is null when the element is absent.
        @XmlElement(name = "Description")
        protected String description;
        // Optional and null when absent. It is set independently of ShareClientPrefix, and no link
        // between the two is kept here.
        @XmlElement(name = "ClientPrefix")
        protected String clientPrefix;
        // The default of false applies only when the element is present but empty. When the
        // element is absent the field stays null, so callers must treat null as unset rather than
        // false.
        @XmlElement(name = "ShareClientPrefix", defaultValue = "false")
        protected Boolean shareClientPrefix;
        // Follows the same rule as ShareClientPrefix: an absent Enabled element gives null, not
        // false.
        @XmlElement(name = "Enabled", defaultValue = "false")
        protected Boolean enabled;
        // Required in the schema, but a document without Provider unmarshals with this left null
        // unless schema validation is on.
        @XmlElement(name = "Provider", required = true)
        protected MessagingSettings.Messaging.Provider provider;
        // This block may repeat, unlike the single one in KeystoreTruststoreSettings. Each element
        // becomes one list entry, in document order.
        @XmlElement(name = "ExtendedProperties")
        protected List<ExtendedProperties> extendedProperties;
        // Required attribute of plain string type. No whitespace collapsing is applied, unlike the
        // NCName alias on Key, so spaces are kept as read.
        @XmlAttribute(name = "alias", required = true)
        protected String alias;

        /**
         * Gets the value of the description property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets the value of the description property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDescription(String value) {
            this.description = value;
        }

        /**
         * Gets the value of the clientPrefix property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getClientPrefix() {
            return clientPrefix;
        }

        /**
         * Sets the value of the clientPrefix property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setClientPrefix(String value) {
            this.clientPrefix = value;
        }

        /**
         * Gets the value of the shareClientPrefix property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isShareClientPrefix() {
            // Returns the Boolean as stored, so null comes back when the element was absent.
            // Unboxing that result directly throws NullPointerException.
            return shareClientPrefix;
        }

        /**
         * Sets the value of the shareClientPrefix property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setShareClientPrefix(Boolean value) {
            this.shareClientPrefix = value;
        }

        /**
         * Gets the value of the enabled property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isEnabled() {
            // As with isShareClientPrefix, a null result means the element was absent, and
            // unboxing it throws NullPointerException.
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
         * Gets the value of the provider property.
         * 
         * @return
         *     possible object is
         *     {@link MessagingSettings.Messaging.Provider }
         *     
         */
        public MessagingSettings.Messaging.Provider getProvider() {
            // May be null even though the schema requires Provider.
            return provider;
        }

        /**
         * Sets the value of the provider property.
         * 
         * @param value
         *     allowed object is
         *     {@link MessagingSettings.Messaging.Provider }
         *     
         */
        public void setProvider(MessagingSettings.Messaging.Provider value) {
            // Replaces the whole Provider, including its Auth and Encryption. Nothing is merged.
            this.provider = value;
        }

        /**
         * Gets the value of the extendedProperties property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the extendedProperties property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getExtendedProperties().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ExtendedProperties }
         * 
         * 
         */
        public List<ExtendedProperties> getExtendedProperties() {
            // Created on first call so callers can append, and never returns null. An empty list
            // writes no ExtendedProperties elements.
            if (extendedProperties == null) {
                extendedProperties = new ArrayList<ExtendedProperties>();
            }
            return this.extendedProperties;
        }

        /**
         * Gets the value of the alias property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAlias() {
            // Null only if the alias was never set, or the attribute was missing and no validation
            // ran.
            return alias;
        }

        /**
         * Sets the value of the alias property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAlias(String value) {
            // Accepts null without complaint, even though the attribute is required.
            this.alias = value;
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
         *         &lt;element ref="{}URL" minOccurs="0"/>
         *         &lt;element ref="{}MaxRetryAttempts" minOccurs="0"/>
         *         &lt;element ref="{}RetryInterval" minOccurs="0"/>
         *         &lt;element ref="{}ClientGroup" minOccurs="0"/>
         *         &lt;element ref="{}Auth" minOccurs="0"/>
         *         &lt;element ref="{}Encryption" minOccurs="0"/>
         *       &lt;/sequence>
         *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "url",
            "maxRetryAttempts",
            "retryInterval",
            "clientGroup",
            "auth",
            "encryption"
        })
        public static class Provider {

            // Stored as a plain string. No URL syntax is checked on read or write.
            @XmlElement(name = "URL")
            protected String url;
            // BigInteger keeps any integer the document holds. Converting with intValue() keeps
            // only the low 32 bits, so 4294967297 becomes 1; intValueExact() throws
            // ArithmeticException instead.
            @XmlElement(name = "MaxRetryAttempts")
            protected BigInteger maxRetryAttempts;
            // Has the same unbounded range as MaxRetryAttempts, so the same care is needed when
            // narrowing. No unit is fixed here.
            @XmlElement(name = "RetryInterval")
            protected BigInteger retryInterval;
            @XmlElement(name = "ClientGroup")
            protected String clientGroup;
            // Optional. Null means no Auth element is written.
            @XmlElement(name = "Auth")
            protected MessagingSettings.Messaging.Provider.Auth auth;
            // Optional. When present, the schema requires it to carry a TruststoreDefinition.
            @XmlElement(name = "Encryption")
            protected MessagingSettings.Messaging.Provider.Encryption encryption;
            // Free-form attribute string. No set of allowed values is enforced here.
            @XmlAttribute(name = "type")
            protected String type;

            /**
             * Gets the value of the url property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getURL() {
                // Bean introspection names this property URL, not url, because the name starts
                // with two capitals. Tools that look for getUrl will not find it.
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
             * Gets the value of the maxRetryAttempts property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getMaxRetryAttempts() {
                // Returns null when the element was absent. A caller that wants a default must
                // apply it itself.
                return maxRetryAttempts;
            }

            /**
             * Sets the value of the maxRetryAttempts property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setMaxRetryAttempts(BigInteger value) {
                this.maxRetryAttempts = value;
            }

            /**
             * Gets the value of the retryInterval property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getRetryInterval() {
                return retryInterval;
            }

            /**
             * Sets the value of the retryInterval property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setRetryInterval(BigInteger value) {
                this.retryInterval = value;
            }

            /**
             * Gets the value of the clientGroup property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getClientGroup() {
                return clientGroup;
            }

            /**
             * Sets the value of the clientGroup property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setClientGroup(String value) {
                this.clientGroup = value;
            }

            /**
             * Gets the value of the auth property.
             * 
             * @return
             *     possible object is
             *     {@link MessagingSettings.Messaging.Provider.Auth }
             *     
             */
            public MessagingSettings.Messaging.Provider.Auth getAuth() {
                return auth;
            }

            /**
             * Sets the value of the auth property.
             * 
             * @param value
             *     allowed object is
             *     {@link MessagingSettings.Messaging.Provider.Auth }
             *     
             */
            public void setAuth(MessagingSettings.Messaging.Provider.Auth value) {
                this.auth = value;
            }

            /**
             * Gets the value of the encryption property.
             * 
             * @return
             *     possible object is
             *     {@link MessagingSettings.Messaging.Provider.Encryption }
             *     
             */
            public MessagingSettings.Messaging.Provider.Encryption getEncryption() {
                return encryption;
            }

            /**
             * Sets the value of the encryption property.
             * 
             * @param value
             *     allowed object is
             *     {@link MessagingSettings.Messaging.Provider.Encryption }
             *     
             */
            public void setEncryption(MessagingSettings.Messaging.Provider.Encryption value) {
                this.encryption = value;
            }

            /**
             * Gets the value of the type property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setType(String value) {
                this.type = value;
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
             *         &lt;element ref="{}User" minOccurs="0"/>
             *         &lt;element ref="{}Password" minOccurs="0"/>
             *         &lt;element ref="{}KeystoreDefinition" minOccurs="0"/>
             *       &lt;/sequence>
             *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "user",
                "password",
                "keystoreDefinition"
            })
            public static class Auth {

                // Optional. It is null when the element is absent.
                @XmlElement(name = "User")
                protected String user;
                // Held as a plain string and written out as text exactly as set.
                @XmlElement(name = "Password")
                protected String password;
                // Optional nested definition. Null means none is written.
                @XmlElement(name = "KeystoreDefinition")
                protected Keystore keystoreDefinition;
                // Free-form attribute string. No allowed values are checked here.
                @XmlAttribute(name = "type")
                protected String type;

                /**
                 * Gets the value of the user property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getUser() {
                    return user;
                }

                /**
                 * Sets the value of the user property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setUser(String value) {
                    this.user = value;
                }

                /**
                 * Gets the value of the password property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getPassword() {
                    return password;
                }

                /**
                 * Sets the value of the password property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setPassword(String value) {
                    this.password = value;
                }

                /**
                 * Gets the value of the keystoreDefinition property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Keystore }
                 *     
                 */
                public Keystore getKeystoreDefinition() {
                    return keystoreDefinition;
                }

                /**
                 * Sets the value of the keystoreDefinition property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Keystore }
                 *     
                 */
                public void setKeystoreDefinition(Keystore value) {
                    this.keystoreDefinition = value;
                }

                /**
                 * Gets the value of the type property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getType() {
                    return type;
                }

                /**
                 * Sets the value of the type property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setType(String value) {
                    this.type = value;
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
             *         &lt;element ref="{}TruststoreDefinition"/>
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
                "truststoreDefinition"
            })
            public static class Encryption {

                // Required by the schema, but the setter accepts null, and only schema validation
                // would catch it.
                @XmlElement(name = "TruststoreDefinition", required = true)
                protected Truststore truststoreDefinition;

                /**
                 * Gets the value of the truststoreDefinition property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Truststore }
                 *     
                 */
                public Truststore getTruststoreDefinition() {
                    return truststoreDefinition;
                }

                /**
                 * Sets the value of the truststoreDefinition property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Truststore }
                 *     
                 */
                public void setTruststoreDefinition(Truststore value) {
                    this.truststoreDefinition = value;
                }

            }

        }

    }

}
