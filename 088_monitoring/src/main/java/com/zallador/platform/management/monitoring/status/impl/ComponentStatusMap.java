/*
 * Holds the latest runtime status for each component ID in a concurrent map that pollers and
 * start/stop notifications write and status queries read; IDs with no entry read as UNKNOWN.
 */
package com.zallador.platform.management.monitoring.status.impl;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;

@Component(service = ComponentStatusMap.class)
public class ComponentStatusMap
{
	/**
	 * Map for holding the current runtime status of every runtime component.
	 */
	private Map<String, RuntimeStatus> map = new ConcurrentHashMap<>();

	public void put(final String runtimeComponentId, final RuntimeStatus status)
	{
		this.map.put(runtimeComponentId, status);
	}

	public void computeStarting(final String runtimeComponentId)
	{
		// If there is no entry, STARTING is stored; an offline status is replaced with STARTING;
		// an online status is kept, so a start notice never pulls a running component back.
		this.map.merge(runtimeComponentId, RuntimeStatus.STARTING, (existingStatus, newStatus) -> {
			if (!existingStatus.isOnline()) {
				return newStatus;
			}

			return existingStatus;
		});
	}

	public void computeStopping(final String runtimeComponentId)
	{
		// If there is no entry, or the status is anything other than STOPPED, STOPPING is stored;
		// STOPPED is kept unchanged.
		this.map.merge(runtimeComponentId, RuntimeStatus.STOPPING, (existingStatus, newStatus) -> {
			if (RuntimeStatus.STOPPED != existingStatus) {
				return newStatus;
			}

			return existingStatus;
		});
	}

	public RuntimeStatus get(final String runtimeComponentId)
	{
		return this.map.getOrDefault(runtimeComponentId, RuntimeStatus.UNKNOWN);
	}

	boolean isEmpty()
	{
		return this.map.isEmpty();
	}

	void clear()
	{
		this.map.clear();
	}
}
