/*
 * Wraps a collection of monitoring state DTOs under a basicMonitoringStates XML root, writing each
 * entry as a repeated basicMonitoringState element.
 */
package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * BasicMonitoringStateContainerDTO serves for preparing and transferring monitoring state metrics via XML.
 * 
 */
@XmlRootElement(name = "basicMonitoringStates")
public class BasicMonitoringStateContainerDTO implements BasicMonitoringStateContainer, Serializable {
	
	private static final long serialVersionUID = -1985687724510928838L;
	private Collection<BasicMonitoringStateDTO> states;

	@Override
	@XmlElement(name = "basicMonitoringState")
	public Collection<BasicMonitoringStateDTO> getBasicMonitoringStates() {
	    return states;
    }

	/**
	 * Stores the caller's collection itself, not a copy, so later changes to that collection show
	 * through the getter; a null argument leaves the getter returning null.
	 */
	public void setBasicMonitoringStates(Collection<BasicMonitoringStateDTO> states) {
	    this.states = states;
    }
	
	
}
