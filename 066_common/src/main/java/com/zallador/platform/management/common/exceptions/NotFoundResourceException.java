/*
 * Signals a missing resource, either with a caller-given key, substitutions and cause, or with a
 * default key resolved through this class.
 */
package com.zallador.platform.management.common.exceptions;

public class NotFoundResourceException extends PlatformManagerException {

	private static final long serialVersionUID = 399131927505420892L;
	
	private static final String DEFAULT_ERROR_MESSAGE = "SPMCOME0029";
	
	/**
	 * The bundle comes from the thrower's runtime class; the next overload uses a given Class
	 * directly, and an argument typed as Class selects that one.
	 */
	public NotFoundResourceException(String key, Object[] msgSubstitutions, Throwable cause, Object thrower) {
		super(key, msgSubstitutions, cause, thrower);
	}


	public NotFoundResourceException(String key, Object[] msgSubstitutions, Throwable cause, Class<?> clazz) {
		super(key, msgSubstitutions, cause, clazz);
	}

	
	public NotFoundResourceException(String messageKey, String[] params, Object thrower) {
		super(messageKey, params, thrower);
	}
	
	public NotFoundResourceException(Throwable cause) {
		super(DEFAULT_ERROR_MESSAGE, cause, NotFoundResourceException.class );
	}

	public NotFoundResourceException(){
		super(DEFAULT_ERROR_MESSAGE, (Throwable) null, NotFoundResourceException.class);
	}
	
}
