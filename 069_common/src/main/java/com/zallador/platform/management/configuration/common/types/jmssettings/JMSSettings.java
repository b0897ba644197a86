package com.zallador.platform.management.configuration.common.types.jmssettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}JMS"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{"jms"})
@XmlRootElement(name = "JMSSettings")
public class JMSSettings
{

    /**
     * Element which holds the details of a single JMS object.
     */
    @XmlElement(name = "JMS", required = true)
    protected JMS jms;

    /**
     * Gets the value of the jms property.
     *
     * @return possible object is {@link JMS }
     *
     */
    public JMS getJMS()
    {
        // Holds exactly one JMS entry, not a list. It is null on a newly created instance until
        // setJMS is called, despite required=true.
        return jms;
    }

    /**
     * Sets the value of the jms property.
     *
     * @param value allowed object is {@link JMS }
     *
     */
    public void setJMS(JMS value)
    {
        this.jms = value;
    }

}
