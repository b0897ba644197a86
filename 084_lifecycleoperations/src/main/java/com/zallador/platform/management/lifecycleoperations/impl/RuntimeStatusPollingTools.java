package com.zallador.platform.management.lifecycleoperations.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.monitoring.BasicMonitoringService;
import com.zallador.platform.management.common.monitoring.RuntimeStatus;

import java.io.IOException;

/**
 * Static helpers only; never instantiated.
 */
final public class RuntimeStatusPollingTools {

	private RuntimeStatusPollingTools() {
		// never
	}

	/**
	 * Utility method so that any callers polling for a specific status can do so for a given number of milliseconds.
	 *
	 * @param	runtimeComponent		- the runtime component to get the status
	 * @param	timeout			- the timeout in milliseconds
	 * @param	sleepInterval			- the sleep interval in milliseconds
	 * @param	monitoringService		- the BasicMonitoringService to get the status of the runtime component
	 * @param	expectedStatus			- the status you expect it to reach
	 * @return	a PollingStatusResult for the given poll
	 */
	public static PollingStatusResult pollForStatus(RuntimeComponent runtimeComponent, long timeout, long sleepInterval, BasicMonitoringService monitoringService, RuntimeStatus expectedStatus) throws PlatformManagerException, IOException {
		// Elapsed time is the sum of sleep intervals, not clock time, so time spent in
		// getRuntimeStatus is not counted. The real wait can exceed the timeout.
		long currentTimeConsumed = 0;
		RuntimeStatus currentStatus = null;
	    // do-while checks at least once, even for timeout 0. With timeout 1000 and interval 300,
	    // the status is checked 4 times and the last sleep brings the count to 1200.
	    do {
			currentStatus = monitoringService.getRuntimeStatus(runtimeComponent.getId());
			// A null expected status can never match.
			if (currentStatus != null && currentStatus == expectedStatus) {
		    	return new PollingStatusResult(true, currentStatus);
	    	}
			sleep(sleepInterval);
			currentTimeConsumed += sleepInterval;
	    } while (currentTimeConsumed < timeout);
		// On timeout, returns the last status seen, which may be null.
		return new PollingStatusResult(false, currentStatus);
	}

	static public class PollingStatusResult {

		private boolean expectedStatusReturned;
		private RuntimeStatus returnedStatus;

		public boolean isExpectedStatusReturned() {
			return expectedStatusReturned;
		}

		public RuntimeStatus getReturnedStatus() {
			return returnedStatus;
		}

		/**
		 * Constructor
		 *
		 * @param expectedStatusReturned boolean indicating if the expected status was returned
		 * @param returnedStatus the {@link RuntimeStatus} returned
		 */
		public PollingStatusResult(boolean expectedStatusReturned, RuntimeStatus returnedStatus) {
			this.expectedStatusReturned = expectedStatusReturned;
			this.returnedStatus = returnedStatus;
		}
	}

	private static void sleep(long sleepInterval) throws PlatformManagerException {
		try {
			Thread.sleep(sleepInterval);
		} catch (InterruptedException e) {
			// An interrupt ends the poll with a PlatformManagerException.
			throw new PlatformManagerException(e);
		}
	}
}
