package com.zallador.platform.management.common.exceptions;

/**
 * Exception type for an invalid configuration instance
 */
public class InvalidConfigurationInstanceException extends PlatformManagerException {
	private static final long serialVersionUID = 1L;

	/**
	 * Exception type for an invalid configuration instance
	 *
	 * @param configurationInstanceId Configuration instance id
	 */
	public InvalidConfigurationInstanceException(String configurationInstanceId) {
		// The id is the only substitution of SPMCOME0020; this class, not the caller, owns the
		// message.
		super("SPMCOME0020", new String[]{configurationInstanceId}, InvalidConfigurationInstanceException.class);
	}

}
