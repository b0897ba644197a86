package com.zallador.platform.management.configuration.common.types.log4j;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Attributes only. Both must be set for output to satisfy the schema, because marshalling does not
 * check them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "renderer")
public class Renderer {

    /**
     * Both attributes are class names held as text. No class loading or checking happens here.
     */
    @XmlAttribute(name = "renderedClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderedClass;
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
