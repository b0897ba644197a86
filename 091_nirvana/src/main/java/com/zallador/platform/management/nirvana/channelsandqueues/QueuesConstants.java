package com.zallador.platform.management.nirvana.channelsandqueues;

/**
 * Type id and labels for the queues configuration. Interface fields are implicitly public static
 * final.
 */
public interface QueuesConstants {

	/**
	 * Constant for the Nirvana supported queues config type.
	 */
	String QUEUES_CONFIG_TYPE_ID = "UM-QUEUES";

	/**
	 * Constant for the Nirvana supported queues display name.
	 */
	String QUEUES_DISPLAY_NAME = "Queues";

	/**
	 * Constant for the Nirvana supported category for queues.
	 */
	String QUEUES_CATEGORY_NAME = "Universal Messaging Queues Configuration";

}
