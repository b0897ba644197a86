/*
 * Exception for a mismatched shared secret, whose one constructor passes the key, cause and class
 * straight to the base exception.
 */
package com.zallador.platform.management.common.exceptions;

public class WrongSharedSecretException extends PlatformManagerException {

	private static final long serialVersionUID = 1L;
	
	public WrongSharedSecretException(String key, Throwable cause, Class<?> clazz) {
		super(key, cause, clazz);
	}
}
