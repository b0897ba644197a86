package com.zallador.platform.registry.spi;

/**
 * Message class for logging and exceptions.
 */
public final class Messages {

	/**
	 * Error message when adding a file to the asset searcher fails because it was not possible to parse it.
	 */
	public static final String ERROR_PARSING_FILE = "[OGILARE0038]";

	/**
	 * Error message logged when trying to lock or unlock the directory but it has been locked by another indexer.
	 */
	public static final String ERROR_LOCKED_DIRECTORY_BY_OTHER_INDEXER = "[OGILARE0039]";

	/**
	 * Error message logged when a dependencies index update fails.
	 */
	public static final String WARNING_FAILED_TO_UPDATE = "[OGILARW0010]";

	/**
	 * Holds only constants, so instances are never needed. The bracketed codes are keys passed to
	 * Resources.getMessage.
	 */
	private Messages() {
		// empty
	}
}
