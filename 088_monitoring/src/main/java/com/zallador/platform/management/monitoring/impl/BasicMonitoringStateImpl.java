package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.RuntimeState;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;
import com.zallador.platform.management.util.EqualityTools;
import com.zallador.platform.management.util.HashTools;

import java.util.Date;

/**
 * The Class BasicMonitoringState.
 *
 * Snapshot containing monitoring data about a {@link RuntimeComponent}
 */
public class BasicMonitoringStateImpl implements BasicMonitoringState {

    private static final long serialVersionUID = -3411562803246846048L;
    private final String runtimeComponentId;
    private final RuntimeStatus runtimeStatus;
    private final RuntimeState runtimeState;
    private final Date timeStamp;

    /**
     * Instantiates a new basic monitoring state without state information.
     * 
     * @param runtimeComponentId
     *            the runtime component id
     * @param runtimeStatus
     *            the runtime status
     */
    public BasicMonitoringStateImpl(String runtimeComponentId,
            RuntimeStatus runtimeStatus) {
        this.runtimeComponentId = runtimeComponentId;
        this.runtimeStatus = runtimeStatus;
        // This constructor always leaves the state null, so getRuntimeState returns null for such
        // snapshots.
        this.runtimeState = null;
        // The time stamp is the moment this snapshot object is built, not a time supplied by the
        // caller.
        this.timeStamp = new Date();
    }
    
    /**
     * Instantiates a new basic monitoring state.
     * 
     * @param runtimeComponentId
     *            the runtime component id
     * @param runtimeStatus
     *            the runtime status
     * @param runtimeState
     *            immutable {@link RuntimeState} that represents the current runtime state
     */
    public BasicMonitoringStateImpl(String runtimeComponentId,
            RuntimeStatus runtimeStatus, RuntimeState runtimeState) {
        this.runtimeComponentId = runtimeComponentId;
        this.runtimeStatus = runtimeStatus;
        this.runtimeState = runtimeState;
        this.timeStamp = new Date();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.platform.management.common.monitoring.BasicMonitoringState#getRuntimeComponentId()
     */
    @Override
    public String getRuntimeComponentId() {
        return this.runtimeComponentId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.platform.management.common.monitoring.BasicMonitoringState#getRuntimeStatus()
     */
    @Override
    public RuntimeStatus getRuntimeStatus() {
        return this.runtimeStatus;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // State and time stamp are left out of the text.
        return String.format(
                "BasicMonitoringState [runtimeComponentId=%s, runtimeStatus=%s]",
                this.runtimeComponentId, this.runtimeStatus);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash uses only the component id, matching equals, so snapshots of one component with
        // different status, state or time hash the same and a set keeps just one of them per
        // component.
        return HashTools.getHashCode(this.runtimeComponentId);

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        // The class check runs first so the cast is only reached for exactly this class; subclass
        // instances are never equal to this one.
        return EqualityTools.isSameClass(this, other)
                && (EqualityTools.isSameObject(this, other) || isLogicallyEqual((BasicMonitoringStateImpl) other));
    }

    private boolean isLogicallyEqual(BasicMonitoringStateImpl other) {
        return EqualityTools.nullAgnosticEquals(this.runtimeComponentId,
                other.runtimeComponentId);
    }

	/* (non-Javadoc)
	 * @see com.zallador.platform.management.common.monitoring.BasicMonitoringState#getRuntimeState()
	 */
	@Override
	public RuntimeState getRuntimeState() {
		return this.runtimeState;
	}
	
	/**
	 * Gets the {@link Date} on which the information was actual.
	 *
	 * @return the time stamp
	 */
	public Date getTimeStamp() {
		// A copy is returned so callers cannot change the stored Date.
		return new Date(this.timeStamp.getTime());
	}
}
