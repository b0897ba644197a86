/*
 * Signals unacceptable content using a caller-given key, or a default key resolved through this
 * class when wrapping a cause or none.
 */
package com.zallador.platform.management.common.exceptions;

public class NotAcceptableContentException extends PlatformManagerException {

	private static final long serialVersionUID = -6007106367608092451L;

	private static final String DEFAULT_ERROR_MESSAGE = "SPMCOME0031";

	public NotAcceptableContentException(String messageKey, String[] params, Object thrower) {
		super(messageKey, params, thrower);
	}
	public NotAcceptableContentException(Throwable cause) {
		super(DEFAULT_ERROR_MESSAGE, cause, NotAcceptableContentException.class);
	}

	/**
	 * The cast selects the superclass constructor that takes a cause over the substitutions one.
	 */
	public NotAcceptableContentException() {
		super(DEFAULT_ERROR_MESSAGE, (Throwable)null, NotAcceptableContentException.class);
	}
}
