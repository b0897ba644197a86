/*
 * Signals a bad request, either with a caller-given message key and parameters, or with a default
 * key whose message bundle is looked up through this class.
 */
package com.zallador.platform.management.common.exceptions;

public class BadRequestException extends PlatformManagerException {

	private static final long serialVersionUID = 8436748785999839903L;

	private static final String DEFAULT_ERROR_MESSAGE = "SPMCOME0030";

	public BadRequestException(String messageKey, String[] params, Object thrower) {
		super(messageKey, params, thrower);
	}

	public BadRequestException(String messageKey, String[] params, Class<?> clazz) {
		super(messageKey, params, clazz);
	}

	public BadRequestException(Throwable cause) {
		super(DEFAULT_ERROR_MESSAGE, cause, BadRequestException.class);
	}

	/**
	 * The cast picks the superclass constructor that takes a cause, since a bare null would also
	 * match the substitutions-array one; no cause is recorded.
	 */
	public BadRequestException() {
		super(DEFAULT_ERROR_MESSAGE, (Throwable)null, BadRequestException.class);
	}

	public BadRequestException(String messageKey, Class<?> clazz) {
    super(messageKey, clazz);
  }
}
