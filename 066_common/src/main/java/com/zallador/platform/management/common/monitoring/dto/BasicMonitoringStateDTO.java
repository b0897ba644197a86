/*
 * Carries one component's monitoring state (its id, status, optional runtime state and time stamp)
 * as a basicMonitoringState XML element, filled through setters and read through the interface
 * getters. Equality and hashing use the component id alone, so two DTOs for the same component
 * with different statuses count as equal in sets and maps.
 */
package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * BasicMonitoringStateDTO is used to transfer basic monitoring state values via XML.
 * 
 */
@XmlRootElement(name = "basicMonitoringState")
public class BasicMonitoringStateDTO implements BasicMonitoringState {

	private static final long serialVersionUID = 1659002553902383394L;

	private String runtimeComponentId;
	private RuntimeStatus runtimeStatus;
	/**
	 * Stays null when the factory was given no runtime state, and the getter then returns null.
	 */
	private RuntimeStateDTO runtimeState;
	private Date timeStamp;

	@Override
	@XmlElement
	public String getRuntimeComponentId() {
		return this.runtimeComponentId;
	}

	@Override
	@XmlElement
	public RuntimeStatus getRuntimeStatus() {
		return this.runtimeStatus;
	}

    /* (non-Javadoc)
     * @see com.zallador.platform.management.common.monitoring.BasicMonitoringState#getRuntimeState()
     */
    @Override
    @XmlElement
    public RuntimeStateDTO getRuntimeState() {
        return runtimeState;
    }

	@Override
	@XmlElement
	public Date getTimeStamp() {
		if (this.timeStamp == null) {
			return null;
		}
		// Returns a fresh Date so a caller that mutates the result cannot change the stored stamp.
		return new Date(this.timeStamp.getTime());
	}

	/**
	 * Sets the runtime component id.
	 * 
	 * @param componentId
	 *            The runtime component id.
	 */
	public void setRuntimeComponentId(String componentId) {
		this.runtimeComponentId = componentId;
	}

	/**
	 * Sets the runtime status.
	 * 
	 * @param runtimeStatus
	 *            The status
	 */
	public void setRuntimeStatus(RuntimeStatus runtimeStatus) {
		this.runtimeStatus = runtimeStatus;
	}

	/**
	 * Sets the time stamp.
	 * 
	 * @param timeStamp
	 *            The time stamp
	 */
	public void setTimeStamp(Date timeStamp) {
		if (timeStamp != null) {
			// Copies the incoming Date for the same reason, so the caller's later changes to its
			// own instance are not seen here.
			this.timeStamp = new Date(timeStamp.getTime());
		} else {
			this.timeStamp = null;
		}
	}

    public void setRuntimeState(RuntimeStateDTO runtimeState) {
        this.runtimeState = runtimeState;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, matching equals; with a null id the result is 31 * 1 + 0 =
		// 31.
		result = prime * result + ((runtimeComponentId == null) ? 0 : runtimeComponentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Status, state and time stamp are not compared, so hashCode must stay in step with
		// whatever fields this method checks.
		BasicMonitoringStateDTO other = (BasicMonitoringStateDTO) obj;
		if (runtimeComponentId == null) {
			if (other.runtimeComponentId != null)
				return false;
		} else if (!runtimeComponentId.equals(other.runtimeComponentId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BasicMonitoringStateDTO [runtimeComponentId=" + runtimeComponentId + ", runtimeStatus=" + runtimeStatus + ", runtimeState=" + runtimeState
		        + ", timeStamp=" + timeStamp + "]";
	}

}
