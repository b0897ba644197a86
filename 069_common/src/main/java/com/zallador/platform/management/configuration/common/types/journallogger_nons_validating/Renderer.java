package com.zallador.platform.management.configuration.common.types.journallogger_nons_validating;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The <renderer> element takes two attributes, renderedClass and renderingClass. The first attribute specifies the class of objects to be rendered. The second attribute specifies the class that performs the rendering.
 * 
 * <p>Java class for anonymous complex type.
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
     * Marking the attribute as required affects only the schema and validation. If no schema is
     * set on the unmarshaller, a missing attribute leaves this field null.
     */
    @XmlAttribute(name = "renderedClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderedClass;
    /**
     * anySimpleType is bound to String, so the class name is kept as raw attribute text. Nothing
     * here loads or checks the class.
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
        // Setting null removes the attribute from the marshalled output.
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
