/*
 * Holds a collection of UI binding instance DTOs for XML binding with JAXB, which reads and writes
 * it through the getter and setter pair. The root element is uiBinding, and the getter's
 * annotations nest each entry as a uiBindingInstance element inside one uiBindingInstances wrapper
 * element.
 */
package com.zallador.platform.management.common.uibinding.dto;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Collection of instances.
 */
@XmlRootElement(name = "uiBinding")
public class UiBindingInstanceListDTO {

    /** The instances. */
    private Collection<UiBindingInstanceDTO> uiBindingInstances;

    /**
     * Gets the uiBindingInstances.
     * 
     * @return the instances
     */
    @XmlElementWrapper(name = "uiBindingInstances")
    @XmlElement(name = "uiBindingInstance")
    public Collection<UiBindingInstanceDTO> getUiBindingInstances() {
        // Returns the stored collection itself, not a copy, so a caller's changes show in this
        // object; it is null until the setter has run.
        return uiBindingInstances;
    }

    /**
     * Sets the uiBindingInstances.
     * 
     * @param uiBindingInstances
     * the instances to set
     */
    public void setUiBindingInstances(Collection<UiBindingInstanceDTO> uiBindingInstances) {
        if (this.uiBindingInstances == null) {
            this.uiBindingInstances = new ArrayList<UiBindingInstanceDTO>();
        }
        this.uiBindingInstances = uiBindingInstances;
    }

}
