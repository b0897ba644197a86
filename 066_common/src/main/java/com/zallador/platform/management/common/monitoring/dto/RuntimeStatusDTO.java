package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class serves for preparing and transferring the runtime status via XML.
 * 
 */
@XmlRootElement
public class RuntimeStatusDTO implements Serializable {

    private static final long serialVersionUID = 2372173569162323841L;

    /**
     * Null until set. JAXB then writes no runtimeStatus element, and the root element takes the
     * default name runtimeStatusDTO.
     */
    private RuntimeStatus runtimeStatus;

    /**
     * Returns the runtime status.
     * 
     * @return The runtime status
     */
    @XmlElement
    public RuntimeStatus getRuntimeStatus() {
        return runtimeStatus;
    }

    /**
     * Sets the runtime status.
     * 
     * @param status
     *            The runtime status to be set.
     */
    public void setRuntimeStatus(RuntimeStatus status) {
        this.runtimeStatus = status;
    }

    @Override
    public String toString() {
        return "RuntimeStatusDTO [runtimeStatus=" + runtimeStatus + "]";
    }

}
