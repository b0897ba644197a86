/*
 * Wraps a cause, taking its message from the cause's localized message when present.
 */
package com.zallador.platform.management.common.exceptions;

public class EncryptionException extends PlatformManagerException {
	private static final long serialVersionUID = 1L;

	public EncryptionException(Throwable cause) {
		super(cause);
	}
}
