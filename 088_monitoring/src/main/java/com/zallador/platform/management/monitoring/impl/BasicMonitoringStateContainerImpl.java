package com.zallador.platform.management.monitoring.impl;

import com.zallador.platform.management.common.monitoring.BasicMonitoringState;
import com.zallador.platform.management.common.monitoring.BasicMonitoringStateContainer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Container of {@link BasicMonitoringState basicMonitoringState} instances.
 * 
 */
public class BasicMonitoringStateContainerImpl implements BasicMonitoringStateContainer {

	/**
	 * A list, so duplicates and insertion order are kept.
	 */
	private Collection<BasicMonitoringState> states = new ArrayList<>();

	/**
	 * default constructor
	 */
	public BasicMonitoringStateContainerImpl() {
		super();
	}

	/**
	 * @return
	 * the collection of basicMonitoringState
	 * 
	 */
	@Override
	public Collection<BasicMonitoringState> getBasicMonitoringStates() {
		// Returns the live collection; changes made through it change this container.
		return states;
	}

	/**
	 * Add a {@link BasicMonitoringState} instance to the current
	 * {@link BasicMonitoringStateContainerImpl container} instance.
	 * 
	 * @param state
	 *            the {@link BasicMonitoringState} instance to be added.
	 */
	public void addBasicMonitoringState(BasicMonitoringState state) {
		// Null states are silently ignored.
		if (state != null) {
			this.states.add(state);
		}
	}

	/**
	 * Remove an instance of {@link BasicMonitoringState} from the current
	 * {@link BasicMonitoringStateContainerImpl container} instance.
	 * 
	 * @param state
	 *            the {@link BasicMonitoringState} instance to be removed
	 * @return true if and only if the removal was successful
	 */
	public boolean removeBasicMonitoringState(BasicMonitoringState state) {
		// Removes only the first element equal to the given state.
		return this.states.remove(state);
	}

}
