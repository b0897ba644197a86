package com.zallador.platform.repository.git;

/**
 * Message IDs for the git repository component.
 * <p>
 * An error ID has 11 characters in total starting with OGILARE followed by a four digit number.
 * <p>
 * A warning ID has 11 characters in total starting with OGILARW followed by a four digit number.
 *
 */
public final class Messages {

	// ##### ERROR IDs
	public static final String ERROR_BRANCH_MISSING = "OGILARE0045";

	// ##### WARNING IDs
	public static final String WARNING_OVERWRITING_CONFIGURATION = "OGILARW0011";
	public static final String WARNING_GIT_API_EXCEPTION_ON_CLONING = "OGILARW0012";
	public static final String WARNING_TRANSPORT_COMMAND_FAILED = "OGILARW0013";
	/**
	 * GitLfsHandler passes the literal strings "OGILARW0014" and "OGILARW0015" to
	 * Resources.getMessage rather than these constants, so changing a value here does not change
	 * those calls.
	 */
	public static final String WARNING_WRONG_OBJECT_RETURNED = "OGILARW0014";
	public static final String WARNING_NO_DOWNLOAD_ACTION_IN_OBJECT = "OGILARW0015";
	/**
	 * Numbers need not be contiguous, but each ID must keep the seven-letter prefix and four
	 * digits.
	 */
	public static final String WARNING_GIT_COMMAND_FAILED = "OGILARW0020";

	private Messages() {
	}

}
