/*
 * Exception for an unsupported node version. It takes either a message key chosen by the caller,
 * or a fixed default key with or without a cause.
 */
package com.zallador.platform.management.common.exceptions;

public class UnsupportedNodeVersionException extends PlatformManagerException {

	private static final long serialVersionUID = 1014L;
	private static final String DEFAULT_ERROR_MESSAGE = "SPMCOME0043";

	public UnsupportedNodeVersionException(String messageKey, Object thrower) {
		super(messageKey, thrower);
	}

	public UnsupportedNodeVersionException(Throwable cause) {
		super(DEFAULT_ERROR_MESSAGE, cause, UnsupportedNodeVersionException.class);
	}

	public UnsupportedNodeVersionException() {
		// The cast selects the base constructor that takes a Throwable, because a bare null would
		// also match the one taking an Object array.
		super(DEFAULT_ERROR_MESSAGE, (Throwable) null, UnsupportedNodeVersionException.class);
	}
}
