/*
 * Binds a renderer element that pairs two class names: renderedClass and renderingClass. Both are
 * attributes marked required in the mapping and are held as strings, and the element has no
 * children.
 */
package com.zallador.platform.management.configuration.common.types.log4j_nons;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * This element establishes an object renderer.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "renderer")
public class Renderer {

    /**
     * No whitespace adapter is applied here, so any spaces around the attribute value stay in this
     * string.
     */
    @XmlAttribute(name = "renderedClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderedClass;
    @XmlAttribute(name = "renderingClass", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String renderingClass;

    public String getRenderedClass() {
        return renderedClass;
    }

    public void setRenderedClass(String value) {
        this.renderedClass = value;
    }

    public String getRenderingClass() {
        return renderingClass;
    }

    public void setRenderingClass(String value) {
        this.renderingClass = value;
    }

}
