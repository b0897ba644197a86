package com.zallador.platform.management.configuration.common.types.jmssettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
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
 *       &lt;sequence>
 *         &lt;element name="JNDIAlias" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="JNDIConnectionFactoryName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="URL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="KeystoreDefinition" type="{}Keystore" minOccurs="0"/>
 *         &lt;element name="TruststoreDefinition" type="{}Truststore" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" type="{}ProviderType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{"jndiAlias", "jndiConnectionFactoryName", "url", "keystoreDefinition", "truststoreDefinition"})
@XmlRootElement(name = "Provider")
public class Provider
{

    /**
     * JNDI alias name of Provider.
     */
    @XmlElement(name = "JNDIAlias")
    protected String jndiAlias;

    /**
     * JNDI connection-factory name of Provider.
     */
    @XmlElement(name = "JNDIConnectionFactoryName")
    protected String jndiConnectionFactoryName;

    /**
     * URL of Provider which holds JMS Object.
     */
    @XmlElement(name = "URL")
    protected String url;

    /**
     * SSL security details of Provider.
     */
    @XmlElement(name = "KeystoreDefinition")
    protected Keystore keystoreDefinition;

    /**
     * SSL security details of Provider.
     */
    @XmlElement(name = "TruststoreDefinition")
    protected Truststore truststoreDefinition;

    /**
     * Type of Provider.
     */
    @XmlAttribute(name = "type")
    protected ProviderType type;

    /**
     * Gets the value of the jndiAlias property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getJNDIAlias()
    {
        // Returns null when the JNDIAlias element was absent.
        return jndiAlias;
    }

    /**
     * Sets the value of the jndiAlias property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setJNDIAlias(String value)
    {
        this.jndiAlias = value;
    }

    /**
     * Gets the value of the jndiConnectionFactoryName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getJNDIConnectionFactoryName()
    {
        return jndiConnectionFactoryName;
    }

    /**
     * Sets the value of the jndiConnectionFactoryName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setJNDIConnectionFactoryName(String value)
    {
        this.jndiConnectionFactoryName = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getURL()
    {
        // Held as a plain String; no URL syntax check is made.
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setURL(String value)
    {
        this.url = value;
    }

    /**
     * Gets the value of the keystoreDefinition property.
     *
     * @return possible object is {@link Keystore }
     *
     */
    public Keystore getKeystoreDefinition()
    {
        // Each provider has a single keystore, unlike the list in KeystoreTruststoreSettings.
        // Returns null when absent.
        return keystoreDefinition;
    }

    /**
     * Sets the value of the keystoreDefinition property.
     *
     * @param value allowed object is {@link Keystore }
     *
     */
    public void setKeystoreDefinition(Keystore value)
    {
        this.keystoreDefinition = value;
    }

    /**
     * Gets the value of the truststoreDefinition property.
     *
     * @return possible object is {@link Truststore }
     *
     */
    public Truststore getTruststoreDefinition()
    {
        return truststoreDefinition;
    }

    /**
     * Sets the value of the truststoreDefinition property.
     *
     * @param value allowed object is {@link Truststore }
     *
     */
    public void setTruststoreDefinition(Truststore value)
    {
        this.truststoreDefinition = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link ProviderType }
     *
     */
    public ProviderType getType()
    {
        // When the type attribute is absent, this reports JNDI, but the field stays null, so
        // marshalling writes no type attribute. A JNDI result therefore does not show whether the
        // attribute was present, and setType(null) restores the default.
        if (type == null)
        {
            return ProviderType.JNDI;
        }
        else
        {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link ProviderType }
     *
     */
    public void setType(ProviderType value)
    {
        this.type = value;
    }

}
