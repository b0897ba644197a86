package com.zallador.platform.management.polling;

/**
 * Lifecycle contract for a poller that is started and stopped on demand.
 */
public interface Poller {

	/**
	 * Start polling.
	 */
	void startPolling();

	/**
	 * Stop polling.
	 */
	void stopPolling();

}
