package com.zallador.platform.repository.git;

import com.zallador.platform.repository.RepositoryException;

/**
 * Thrown to indicate exceptions that occurred during the execution of a by JGit provided command.
 * 
 */
public class GitException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with detail message.
	 *
	 * @param message
	 *            detail message
	 */
	public GitException(String message) {
		// Message and cause are handed to RepositoryException unchanged; this class adds no state
		// of its own.
		super(message);
	}

	/**
	 * Constructs a new exception with the specified cause.
	 *
	 * @param cause
	 *            the exception cause
	 */
	public GitException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new exception with detail message and cause.
	 *
	 * @param message
	 *            detail message
	 * @param cause
	 *            the exception cause
	 */
	public GitException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
