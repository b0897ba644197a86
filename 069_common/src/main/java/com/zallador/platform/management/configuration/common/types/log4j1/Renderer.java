package com.zallador.platform.management.configuration.common.types.log4j1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java content class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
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
     * Both attributes are required by the schema but are held as plain text. This class never
     * loads or checks the class names it holds. A null value is left out when marshalled.
     */
    @XmlAttribute(name = "renderedClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderedClass;
    /**
     * The Java field name matches the attribute name, so no rename is needed here, unlike the
     * clazz fields elsewhere.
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
