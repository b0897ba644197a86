package com.zallador.platform.management.nirvana.administration.snoop;

/**
 * This interface defines the contract for peeking into channel queue to be implemented by <code>AdminQueuePeekerImpl</code>.
 *
 */
public interface QueuePeekerThread
{

	/**
	 * Starts the queue peeker by establishing the connection to the particular Nirvana channel
	 */
	void startThread();
		
	/**
	 * Stops the queue peeker by ceasing the connection to Nirvana
	 */
	void stopThread();

}
