package com.zallador.platform.management.configuration.common.types.log;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="renderedClass" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="renderingClass" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "renderer")
public class Renderer {

    /**
     * Both attributes are marked required for the schema. The unmarshaller does not enforce that
     * unless a Schema is set, so either getter can still return null.
     */
    @XmlAttribute(name = "renderedClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderedClass;
    /**
     * Both values are bound as anySimpleType and kept as raw text. Nothing here loads a class or
     * checks that the name resolves to one.
     */
    @XmlAttribute(name = "renderingClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderingClass;

    /**
     * Gets the value of the renderedClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRenderedClass() {
        // Returns null when the attribute was absent and validation was off.
        return renderedClass;
    }

    /**
     * Sets the value of the renderedClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRenderedClass(String value) {
        this.renderedClass = value;
    }

    /**
     * Gets the value of the renderingClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRenderingClass() {
        return renderingClass;
    }

    /**
     * Sets the value of the renderingClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRenderingClass(String value) {
        this.renderingClass = value;
    }

}
