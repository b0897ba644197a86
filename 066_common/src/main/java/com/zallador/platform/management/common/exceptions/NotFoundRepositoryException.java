/*
 * Signals a missing repository with a fixed default key, no substitutions and no cause, resolved
 * through this class.
 */
package com.zallador.platform.management.common.exceptions;

public class NotFoundRepositoryException extends PlatformManagerException {

	private static final long serialVersionUID = 3436145425134617668L;

	private static final String DEFAULT_ERROR_MESSAGE = "SPMCOME0047";

	public NotFoundRepositoryException() {
		super(DEFAULT_ERROR_MESSAGE, (Throwable) null, NotFoundRepositoryException.class);
	}

}
