/*
 * Signals that a runtime status is not among the statuses an operation accepts. It carries both
 * the accepted set and the actual status so callers can inspect them.
 */
package com.zallador.platform.management.common.exceptions;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RuntimeStatusException extends PlatformManagerException {
	private static final long serialVersionUID = -4258585795055599188L;
	/**
	 * This is a private copy, filled in the constructor, so later changes to the caller's
	 * collection do not affect it.
	 */
	private final Collection<RuntimeStatus> expectedRuntimeStatuses = new ArrayList<RuntimeStatus>();
	private final RuntimeStatus currentRuntimeStatus;
	
	public RuntimeStatusException(Collection<RuntimeStatus> expectedRuntimeStatuses, RuntimeStatus currentRuntimeStatus) {
		// The current status is the first message substitution and the expected collection's text
		// is the second. A null for either argument throws NullPointerException here.
		super("SPMCOME0018", new Object[] { currentRuntimeStatus.toString(), expectedRuntimeStatuses.toString() },
				RuntimeStatusException.class);
		this.expectedRuntimeStatuses.addAll(expectedRuntimeStatuses);
		this.currentRuntimeStatus = currentRuntimeStatus;
	}
	
	public Collection<RuntimeStatus> getExpectedRuntimeStatuses() {
		// Callers get a read-only view, so the stored copy cannot be changed from outside.
		return Collections.unmodifiableCollection(expectedRuntimeStatuses);
	}

	public RuntimeStatus getCurrentRuntimeStatus() {
		return currentRuntimeStatus;
	}
}
