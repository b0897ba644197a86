package com.zallador.platform.registry.acdl;

/**
 * The constants are lookup keys passed to Resources.getMessage with this class's class loader.
 * They are not message text.
 */
public final class Messages {

		private Messages() {

		}
		
	// messages for OGILARW
	/**
	 * param - 
	 * key Warning message after handling of an successful notification failed with an exception 
	 */
	public static final String WARNING_NOTIFICATION_OPERATION_FAILED = "OGILARW0008";
	/**
	 * param - 
	 * key Warning message, could not find a value for specified property name.
	 */
	public static final String WARNING_FIND_VALUE_FOR_PROPERTY = "OGILARW0009";
	/**
	 * param - 
	 * key Exception message: no configuration can be created since no transformer can be found
	 */
	public static final String WARNING_NO_SUCH_TRANSFORMER = "OGILARW0021";
	/**
	 * param - 
	 * key Exception message: failed to instantiate the specified transformer
	 */
	public static final String WARNING_CANNOT_INSTANTIFY_TRANSFORMER = "OGILARW0022";
	
	// messages for OGILARE
	/**
	 * param 
	 * @param - Error message of Error getting the first binary file for a composite
	 */
	public static final String ERROR_GETTING_BINARY_ASSET = "OGILARE0034";
}
