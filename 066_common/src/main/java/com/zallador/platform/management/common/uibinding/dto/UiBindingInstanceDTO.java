/*
 * A UI binding instance: its properties map plus an AtomLink to its data. JAXB writes the
 * properties as an element. It writes the link through @XmlElementRef, so the link appears as the
 * Atom "link" element that AtomLink declares rather than under a property name.
 */
package com.zallador.platform.management.common.uibinding.dto;

import com.zallador.platform.management.common.uibinding.UiBindingInstance;
import com.zallador.platform.management.common.util.AtomLink;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;

/**
 * One UI binding instance: its display properties and the link to its data.
 */
public class UiBindingInstanceDTO implements UiBindingInstance {

    private Map<String, String> properties;
    private AtomLink atomLink;

    @Override
    @XmlElement
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @XmlElementRef
    public AtomLink getAtomLink() {
        return atomLink;
    }

    public void setAtomLink(AtomLink atomLink) {
        this.atomLink = atomLink;
    }
}
